/*
 * Owns a jaclib NativeHeap of the requested size; flushHeap counts the call and invokes the heap's
 * b method, and releaseAll drops the static buffer pool and index buffer.
 */
import jaclib.memory.heap.NativeHeap;

final class NativeMemory extends TickQueue {

	static IntCache bufferPool = new IntCache(52, 0);
	static int sequence = 0;
	NativeHeap heap;

	public static void releaseAll(int i) {
		if (i <= 34) {
			releaseAll(24);
		}
		bufferPool = null;
		indexBuffer = null;
	}

	final void flushHeap(int i) {
		releaseCount++;
		int guard = -114 / ((-73 + i) / 49);
		heap.b();
	}

	NativeMemory(int size) {
		heap = new NativeHeap(size);
	}

	static int releaseCount = 0;
	static int spareCount = 0;
	static int reservedSize = 0;
	static int[] indexBuffer = new int[8];
}
