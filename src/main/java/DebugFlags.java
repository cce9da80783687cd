// A server packet type of TextureLoader.getLookupTable whose opcode and size no code names.
final class DebugFlags {
	static IntCache intCache;
	/** Screen bounds of the map markers drawn this frame (MenuWidget.drawMenuTooltip). */
	static ActorUpdater boundsList = new ActorUpdater();
	/** Whether a bad group or file index throws instead of reading as absent (GroupCache). */
	static boolean strictChecks;
}
