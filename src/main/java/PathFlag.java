// A server packet type of TextureLoader.getLookupTable whose opcode and size no code names.
final class PathFlag {
	// Walls and corners (bits 1 W, 2 N, 4 E, 8 S, 16 NW, 32 NE, 64 SE, 128 SW) on a tile's far side from
	// the camera, drawn before the tile's contents; indexed by TileGrid2.updateTile's 3x3 offset.
	static int[] sideMasks = new int[] {19, 55, 38, 155, 255, 110, 137, 205, 76};
	static IntCache intCache;
}
