final class FrameSet2 {
	/** The first of the three script event queues that the frame runs (GlVertexBuffer). */
	static ActorUpdater widgetEvents = new ActorUpdater();
}
