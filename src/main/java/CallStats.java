/** Scripted camera look-at: the gap-proportional part of each turn step, per 1000. */
final class CallStats {
	static int callCountI;
}
