/** End of the drawn tile window, exclusive; its start is ClassHelper.pendingCount, ClassHelper.timeout. */
final class SceneLimits {
	static int maxTileX;
	static int maxTileZ;
}
