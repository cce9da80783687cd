/** The U that SceneHelper2.computeSphereUv last computed. */
final class ProjectionU {
	static float value;
}
