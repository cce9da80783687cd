import jaclib.memory.Buffer;
import jaclib.memory.Source;

/**
 * A vertex buffer of the hardware toolkits (GlVertexBuffer for OpenGL, DirectVertexBuffer for
 * Direct3D): sized by stride and byte count, mapped or filled from a source, and flushed.
 */
interface VertexBuffer2 extends GlBufferHandle {
	boolean bindLocation(int stride, int size, int guard);

	boolean uploadData(Source source, int stride, int size, int guard);

	Buffer mapBuffer(boolean discard, byte guard);

	boolean flushMapped(boolean enabled);

	void releaseBuffer(byte guard);
}
