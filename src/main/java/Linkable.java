/**
 * A queued input event; StatTracker is the one kind.
 */
abstract class Linkable extends CacheNode2 {
}
