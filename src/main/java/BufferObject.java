/**
 * A vertex buffer of the GL toolkit: its data, the stride between vertices and the offset of
 * the first one.
 */
interface BufferObject {
	void write(int length, byte[] data, int stride, byte guard);

	int getBase(int guard);

	long getOffset(byte guard);
}
