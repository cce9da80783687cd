/** The v of the last sphere-mapped texture coordinate (GlVertexBuffer; TexCoords.lastU is its u). */
final class SphericalMapping {
	static float lastV;
}
