/**
 * Adds a line to the chat history.
 */
final class HuffmanCodec {

	static final void searchItems(int type, boolean filter, String text, int code, String sender, boolean arg5, int arg6) {
		String name = sender == null ? "" : sender;
		ObjectDefinition2.addEntry(name, type, name, text, 0, -64, "");
	}

	/** A script set whether the component casts a shadow (type 7 changes). */
	static final void sendMessage(int check, int id) {
		ClipBoundsY.cancel(id, 7);
	}
}
