/** The archive that the Direct3D toolkit reads its shader sources from. */
final class ShaderSources {
	static GroupCache loader;
}
