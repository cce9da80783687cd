// A server packet type of TextureLoader.getLookupTable whose opcode and size no code names.
final class Blender {
	static IntCache intCache;
}
