/** The screen point that SceneObject projects a scene position to: x, y and depth, or -1s when off the map. */
final class ProjectionBuffer {
	static int[] scratch = new int[3];
}
