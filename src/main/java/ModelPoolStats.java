/**
 * Number of models waiting in ModelPool.
 */
final class ModelPoolStats {
	static int pooledCount;
}
