/** Set to centre the world map on the jump target or the area's origin even when the player is in view. */
final class MapFlags {
	static boolean recentre;
}
