/** Render options, and the world map tile y under the pointer. */
final class RenderOptions {
	/** The map tile y under the pointer on the world map (5208). */
	static int mapMouseY = -1;
	/** Whether walls of solidity -1 count as solid for the occluder bits (TileDrawer.placeLocation); no file sets it. */
	static boolean solidWalls;
	/** Ground tiles are built without their overlay and underlay colours (LandscapeGrid); no file sets it. */
	static boolean flatColours;
}
