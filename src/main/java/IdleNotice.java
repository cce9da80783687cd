/**
 * Outgoing: the empty packet that keeps a quiet connection alive.
 */
final class IdleNotice {
	static TypeFactory packet = new TypeFactory(79, 0);
}
