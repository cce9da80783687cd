// Stand-in for the native-memory library's heap: one direct java.nio ByteBuffer handed out in blocks.
package jaclib.memory.heap;

import java.lang.ref.Cleaner;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.TreeMap;

public final class NativeHeap {
	private static final Cleaner cleaner = Cleaner.create();
	private ByteBuffer memory;
	/** Free blocks, offset to length. */
	private final TreeMap<Integer, Integer> free = new TreeMap<Integer, Integer>();

	public NativeHeap(int size) {
		memory = ByteBuffer.allocateDirect(size);
		if (size > 0)
			free.put(0, size);
	}

	/**
	 * Takes size bytes from the first free block that holds them, zeroed when clear is set. The
	 * block comes back to the heap once the returned buffer is unreachable.
	 */
	public synchronized NativeHeapBuffer a(int size, boolean clear) {
		if (memory == null)
			throw new IllegalStateException("heap released");
		Map.Entry<Integer, Integer> fit = null;
		for (Map.Entry<Integer, Integer> block : free.entrySet())
			if (block.getValue() >= size) {
				fit = block;
				break;
			}
		if (fit == null)
			throw new OutOfMemoryError("native heap full");
		int offset = fit.getKey();
		int length = fit.getValue();
		free.remove(offset);
		if (length > size)
			free.put(offset + size, length - size);
		ByteBuffer block = memory.slice(offset, size);
		if (clear)
			block.put(0, new byte[size]);
		NativeHeapBuffer buffer = new NativeHeapBuffer(block, offset);
		cleaner.register(buffer, () -> release(offset, size));
		return buffer;
	}

	/** Gives up the heap: nothing more can be taken from it. */
	public synchronized void b() {
		memory = null;
		free.clear();
	}

	private synchronized void release(int offset, int size) {
		if (memory == null || size == 0)
			return;
		Integer next = free.remove(offset + size);
		if (next != null)
			size += next;
		Map.Entry<Integer, Integer> previous = free.floorEntry(offset);
		if (previous != null && previous.getKey() + previous.getValue() == offset) {
			offset = previous.getKey();
			size += previous.getValue();
		}
		free.put(offset, size);
	}
}
