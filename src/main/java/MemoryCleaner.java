final class MemoryCleaner {
	static TileDrawer sceneRef;
	static int[] buffer;
	static int callCountC;
	
	static{
		buffer = new int[0x3e8];;
	}
	
	public static void releaseResources(int arg0){
		sceneRef = null;
		if(arg0 != 1297579256)
			sceneRef = null;
		buffer = null;
	}
	
	/**
	 * Throws ArithmeticException for level 33..119. Scene data, the four emitter slots and both
	 * caches are released before System.gc, so the dropped objects can be collected.
	 */
	static final void flushAndCollect(byte level) {
	    int branch = client.branchFlag;
	    SceneData.clearSceneData();
	    callCountC++;
	    int unused = 60 / ((76 - level) / 44);
	
	    for (int index = 0; ~index > -5; index++)
	        SceneData.collisionMaps[index].reset(false);

	    PrimaryCache.clear(true);
	    SecondaryCache.purge(true);
	    System.gc();
	}
}
