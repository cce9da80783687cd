/**
 * The second of the three script event queues that the frame runs (GlVertexBuffer): after
 * FrameSet2.widgetEvents, before SoundTables.queue.
 */
final class WidgetEventQueue {
	static ActorUpdater events = new ActorUpdater();
}
