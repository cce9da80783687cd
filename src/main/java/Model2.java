/**
 * A model that ModelLoader5.obtainModel hands out, reused from ModelPool when one is free.
 */
final class Model2 extends CacheNode2 {
	// Dropped when the model goes back to the pool (WidgetUtil.resetWidget).
	Object cachedData;
}
