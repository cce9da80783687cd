/** Scripted camera position: height above the ground. */
final class HitStats {
	static int hitCount;
}
