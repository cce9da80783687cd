// Stand-in for the native-memory library's heap block: a slice of its NativeHeap's ByteBuffer.
package jaclib.memory.heap;

import jaclib.memory.Buffer;
import jaclib.memory.Source;

import java.nio.ByteBuffer;

public final class NativeHeapBuffer extends Buffer implements Source {
	private final int offset;

	NativeHeapBuffer(ByteBuffer block, int offset) {
		bytes = block;
		d = block.capacity();
		this.offset = offset;
	}

	/** The block's address inside its heap. */
	public long getAddress() {
		return offset;
	}
}
