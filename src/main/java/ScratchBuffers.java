/** Per-tile short grid of the overlay scene. */
final class ScratchBuffers {
	static short[][] scratchShorts;
}
