/**
 * The draw order of each loaded interface once a script has moved one of its components: a copy
 * of the interface's component array, drawn in place of it.
 */
final class ComponentOrder {
	static ObjectDefinition[][] orders;
}
