/** Depth margin that TileGrid2.updateTile widens a particle tile's projected depth span by. */
final class NoiseMath {
	static int margin;
}
