/**
 * Metrics of the map marker font, which wrap marker texts into lines.
 */
final class TextLayout {
	static LoginFlags wrapper;
}
