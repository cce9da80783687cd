/** The path set the scripted camera looks along (5502). */
final class CameraTargetPath {
	static int targetSet;
}
