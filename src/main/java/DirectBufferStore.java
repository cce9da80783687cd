/*
 * Copies bytes into and out of a direct ByteBuffer. decodeInto allocates a buffer exactly
 * data.length long and fills it. After that, readBlock copies out the whole buffer and readBytes
 * copies length bytes from offset. Until decodeInto runs, the buffer field is null.
 */
import java.nio.ByteBuffer;

final class DirectBufferStore extends AbstractPacketCodec {
	private ByteBuffer buffer;

	final byte[] readBlock(int check) {
	
		if (check != 13949)
			decodeInto((byte[]) null, 85);
		byte[] bytes = new byte[buffer.capacity()];
		buffer.position(0);
		buffer.get(bytes);
		return bytes;
	}

	final void decodeInto(byte[] data, int check) {
	
		buffer = ByteBuffer.allocateDirect(data.length);
		buffer.position(0);
		buffer.put(data);
		if (check != 4)
			readBytes(-58, 44, 55);
	}

	final byte[] readBytes(int check, int offset, int length) {
	
		byte[] bytes = new byte[length];
		buffer.position(offset);
		buffer.get(bytes, 0, length);
		if (check != 4)
			buffer = (ByteBuffer) null;
		return bytes;
	}
}
