// Server packet types of TextureLoader.getLookupTable whose opcodes and sizes no code names.
final class CacheSlots {
	static IntCache intCache;
	static IntCache altIntCache;
}
