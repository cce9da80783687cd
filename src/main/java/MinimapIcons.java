/**
 * The world-map static elements that the minimap shows, as StateHolder nodes holding their index
 * in WorldMap.markerData.
 */
final class MinimapIcons {
	static ActorUpdater queue = new ActorUpdater();
}
