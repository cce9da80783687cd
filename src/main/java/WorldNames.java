/**
 * Names the server suggested in its reply 21 to the last request of TerrainRegion.pollNetwork.
 */
final class WorldNames {
	static String[] names;
}
