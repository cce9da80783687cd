/** A game tile x for the world map to open on, -1 for none; y is MapJumpState.targetY. */
final class MapJump {
	static int targetX = -1;
}
