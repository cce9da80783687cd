/** The u of the last sphere-mapped texture coordinate (GlVertexBuffer). */
final class TexCoords {
	static float lastU;
}
