/**
 * A script event: the listener's arguments (script id first) with the component, the pointer,
 * the key and the menu op that fired it. ScriptInterpreter.loadScript fills the argument
 * sentinels from these fields.
 */
final class ActionEvent2 extends CacheNode2 {
	/** When set, animation frames always blend with the next frame, whatever the sequence says. */
	static boolean alwaysBlend;
	Object[] arguments;
	ObjectDefinition source;
	ObjectDefinition target;
	int mouseX;
	int mouseY;
	int opIndex;
	int keyCode;
	int keyChar;
	String opBase;
	int scriptDepth;
}
