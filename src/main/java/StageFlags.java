/**
 * Stage of that request; 1 once it is written.
 */
final class StageFlags {
	static int mode;
}
