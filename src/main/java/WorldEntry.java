/**
 * One world of the lobby's world list. Its index (RouteState) is its ping, -1 until the ping
 * loop (GlVertexBuffer.resolveEntries) has measured it, its title its host, and its flags
 * MapSceneLoader's.
 */
final class WorldEntry extends RouteState {
	int id;
	int country;
	int population;
	String activity;
	String host;

	final Country getLocation(int check) {
		return WorldList.countries[country];
	}
}
