/**
 * A shared node list (SharedState.sharedBuffer, ColorBlurFilter.buffer); nothing reads its nodes yet.
 */
final class NodeCollection {
}
