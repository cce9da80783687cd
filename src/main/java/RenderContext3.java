// Server packet types of TextureLoader.getLookupTable whose opcodes and sizes no code names.
final class RenderContext3 {
	static IntCache intCache;
	static IntCache altIntCache;

	// Wall decoration shapes 4 to 8, which share type 4's models.
	static final boolean isDecorationType(boolean check, int type) {
		return type >= 4 && type <= 8;
	}
}
