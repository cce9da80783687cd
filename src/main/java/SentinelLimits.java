/** Aspect limits of the game view (see AssetCache.drawPanel): below mode the height is cut, above sentinelLimit the width. */
final class SentinelLimits {
	static short mode;
	static short sentinelLimit;
}
