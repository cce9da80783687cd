// Stand-in for the native-memory library's memory block: its bytes are a java.nio ByteBuffer.
package jaclib.memory;

import java.nio.ByteBuffer;

public class Buffer {
	/** Length of the block in bytes. */
	public int d;
	/** The block's bytes, null while nothing backs it. */
	protected ByteBuffer bytes;
}
