/**
 * Script helpers of the interpreter, and the ping request that GlVertexBuffer keeps between
 * frames.
 */
final class Cursor {
	static PingRequest request;

	/** Joins count strings of stack from start, in push order. */
	static final String joinStrings(int check, int count, int start, String[] stack) {
		StringBuffer buffer = new StringBuffer();
		for (int index = start; index < start + count; index++) {
			buffer.append(stack[index]);
		}
		return buffer.toString();
	}

	/**
	 * The script with id, or with variant when id has none and variant isn't -1, marked with the
	 * kind it runs for.
	 */
	static final WidgetPanel loadWidget(int id, ScriptToken token, int variant, int check) {
		WidgetPanel script = Cp1252Cache.loadOrDecode(-122, id);
		if (script == null && variant != -1) {
			script = Cp1252Cache.loadOrDecode(-122, variant);
		}
		if (script != null) {
			script.target = token;
		}
		return script;
	}
}
