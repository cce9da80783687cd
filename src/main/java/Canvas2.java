// A server packet type of TextureLoader.getLookupTable whose opcode and size no code names.
final class Canvas2 {
	/** The component under the pointer this frame; the game tick clears it. */
	static ObjectDefinition hoveredWidget;
	static IntCache intCache;
}
