/**
 * A model that ModelLoader5.obtainModel hands out, reused from ModelPool when one is free.
 */
final class Model2 extends CacheNode2 {
}
