final class ModelLoader5 extends CacheNode2 {

	int depth;

	Connection[] groups;

	int count;

	Connection[] connections;

	byte[][][] tileFlags;

	int[] heights;

	int[] vertexTypes;

	int[] colors;

	static NodeCache2 modelCache = new NodeCache2(128);

	static float scaleValue;

	static int allocCount;

	public static void clearCache(byte arg) {
		int quotient = 98 / ((arg - 11) / 51);
		modelCache = null;
	}

	/**
	 * Takes a model from the free pool, or creates a new one if the pool is empty.
	 */
	static final Model2 obtainModel(boolean arg) {
		// allocCount counts every request. pooledCount drops only when a model is reused from the
		// free list, never for a new Model2.
		allocCount++;
		Model2 model = (Model2) ModelPool.freeList.pollFirst((byte) -85);
		if (!arg)
			scaleValue = -2.5762117F;
		if (model != null) {
			ModelPoolStats.pooledCount--;
			return model;
		}
		return new Model2();
	}

	public ModelLoader5() {
	}
}
