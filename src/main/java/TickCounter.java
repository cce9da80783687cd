/** Game ticks counted by GlVertexBuffer.processFrame. */
final class TickCounter {
	static int ticks;
}
