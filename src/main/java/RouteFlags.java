/** While set, music requests neither start nor stop a track (AsyncOutputBuffer.requestRoute). */
final class RouteFlags {
	static boolean blocked;
}
