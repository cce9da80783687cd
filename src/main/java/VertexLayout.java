/**
 * A vertex format of the hardware toolkits: one element list per vertex stream.
 */
final class VertexLayout {
	ElementSource[] sources;

	VertexLayout(ElementSource[] sources) {
		this.sources = sources;
	}
}
