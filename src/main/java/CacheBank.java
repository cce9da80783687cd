// A server packet type of TextureLoader.getLookupTable whose opcode and size no code names.
final class CacheBank {
	static IntCache intCache;
}
