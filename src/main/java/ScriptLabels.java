/** Script kinds whose first two int locals get the pointer position (ScriptInterpreter.loadScript). */
final class ScriptLabels {
	static final ScriptToken defaultLabel = new ScriptToken();
	static final ScriptToken emptyLabel = new ScriptToken();
}
