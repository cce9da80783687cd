/** Change records of client variables. (Not java.util.Map: files that need that import it by name.) */
final class Map {
	/** How many walks ImageDecoder.writeOutput sent from the minimap (flag 1). */
	static int altCount;
	/** The last 32 client string variables that changed, a ring indexed by GlTexture2.frameCounter. */
	static int[] changedIds = new int[32];
}
