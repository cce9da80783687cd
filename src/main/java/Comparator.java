// A server packet type of TextureLoader.getLookupTable whose opcode and size no code names.
final class Comparator {
	static IntCache intCache;
	// The background of the plain loading screen (OverlayHandler), by ByteStream.slotIndex.
	static java.awt.Color[] orders = { java.awt.Color.black, java.awt.Color.black };
}
