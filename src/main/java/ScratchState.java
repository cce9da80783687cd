/** A third script kind that gets the pointer position (ScriptInterpreter.loadScript). */
final class ScratchState {
	static final ScriptToken scratchBuffer = new ScriptToken();
}
