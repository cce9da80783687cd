/**
 * The window status packet that ends the loading (ObjectDefinition4.refreshComponents): window mode
 * (byte), canvas width and height (shorts), one more byte. The opcode is this client's choice: no
 * file of the first commit names it.
 */
final class LayoutState {
	static TypeFactory current = new TypeFactory(6, 6);
}
