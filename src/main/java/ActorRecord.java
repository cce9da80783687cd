/**
 * What is kept of a player slot while its actor is away: position packed as plane << 28, x << 14
 * and y, its direction, its target and whether it is hidden.
 */
final class ActorRecord {
	int packedPosition;
	int direction;
	int targetId;
	boolean hidden;
}
