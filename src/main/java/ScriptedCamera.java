/** The path set the scripted camera position follows (5502). */
final class ScriptedCamera {
	static int positionSet;
}
