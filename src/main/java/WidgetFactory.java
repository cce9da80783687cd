/** The luminance pixel layout (GL 6409), beside CacheIndex.alphaFormat and the others; and a server packet type of TextureLoader.getLookupTable whose opcode and size no code names. */
final class WidgetFactory {
	static FaultSentinel queue = new FaultSentinel(1);
	static IntCache spriteTable;
}
