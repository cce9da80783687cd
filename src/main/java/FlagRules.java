/** One of the server's per-item flag bits (TerrainShader's flag test, beside bit 18): bit 0x4000. */
final class FlagRules {
	static final boolean matches(int id, int check, int flags) {
		return (flags & 0x4000) != 0;
	}
}
