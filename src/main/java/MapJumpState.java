/** A game tile y for the world map to open on, -1 for none; x is MapJump.targetX. */
final class MapJumpState {
	static int targetY = -1;
}
