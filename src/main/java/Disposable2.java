import jaclib.memory.Buffer;

/**
 * An index buffer of the hardware toolkits (IndexBuffer for OpenGL, DynamicIndexBuffer for
 * Direct3D): sized in indices of its format, mapped to be written and flushed to be drawn.
 */
interface Disposable2 extends GlBufferHandle {
	TextureFormat getIndexBuffer(byte guard);

	void resize(int count, int guard);

	Buffer mapBuffer(boolean discard, byte guard);

	boolean flushMapped(boolean enabled);

	void releaseBuffer(byte guard);
}
