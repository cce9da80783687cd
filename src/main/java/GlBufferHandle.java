/**
 * A buffer of the hardware toolkits, vertices or indices: its size in bytes.
 */
interface GlBufferHandle {
	int getSize(byte guard);
}
