/**
 * A pooled model (WidgetUtil.resetWidget keeps up to 20). Its static reset is TerrainLightmap's name for
 * MapCleanup.reset, run before a dynamic region is read.
 */
final class Model5 {
	static final void reset(int check) {
		MapCleanup.reset(check);
	}
}
