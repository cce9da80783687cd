/** The V that SceneHelper2.computeSphereUv last computed (only with check -13776). */
final class ProjectionV {
	static float value;
}
