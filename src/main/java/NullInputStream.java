/*
 * An input stream that never yields data, plus static helpers that each bump their own counter.
 * read waits through ThreadUtil.sleep with 30000L and then returns -1, which marks end of stream.
 * The helpers swap in a fresh shared node collection, record a spare count and clear the scene
 * cache, show the default message and write a zero byte to the output stream, or gather the holder
 * objects into one array.
 */
import java.io.InputStream;

final class NullInputStream extends InputStream {
	static int initCount;
	static int readCount;
	static int listCount;
	static int closeCount;
	static int opCount;
	static int mode;

	static final void initBuffers(byte arg0) {
		initCount++;
		SharedState.sharedBuffer = new NodeCollection();
		if (arg0 < 121) {
			mode = 14;
		}
	}

	static final void configure(int arg0, int type) {
		Counters.spareCount = arg0;
		if (type != 30000)
			configure(30, -94);
		opCount++;
		FrameRenderer.sceneCache.clear(false);
	}

	static final void flushAll(byte arg0) {
		Statistics.spare++;
		int divisor = -41 / ((11 - arg0) / 32);
		closeCount++;
		ItemSlotRenderer.showMessage((byte) 118, Messages.defaultMessage);
		Output.stream.writeByte((byte) -82, 0);
	}

	@Override
	public final int read() {
		readCount++;
		ThreadUtil.sleep(-1, 30000L);
		return -1;
	}

	static final SizedHolder[] getHandles(byte arg0) {
		listCount++;
		if (arg0 != -59)
			mode = -117;
		return new SizedHolder[] { LandscapeGrid.patternTable, TypeHolder.typeId, PacketTypes.cacheJs, Bzip2Decoder.cacheTable,
				FaultSentinel.cachedBuffer, ModelLoader2.offsetTable, BufferPool.pool, Marker.code, ObjectEventTypes.type,
				ModelLoader.cache3, EntityDefinition.nodeCache, PlasmaTexture.bufferCache, ResourceCache6.holder, ObjectDefinition4.kindO,
				TextureImage.typeA, Caches.lookupCache };
	}
}
