// A server packet type of TextureLoader.getLookupTable whose opcode and size no code names.
final class WidgetLoader {
	static IntCache intCache;
}
