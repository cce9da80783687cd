/** Set to centre the world map on the jump target or the area's origin even when the player is in view. */
final class MapFlags {
	static boolean recentre;

	/** Flag test of ActorState.checkMask: a bit of type set in the upper half of mask. */
	static final boolean checkFlags(int mask, int type, int check) {
		return (mask >> 16 & type) != 0;
	}
}
