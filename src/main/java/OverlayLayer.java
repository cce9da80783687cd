/** Tiles of the one-plane overlay (underwater) scene, [0][x][y]. */
final class OverlayLayer {
	static ChainNode[][][] tileGrid;
}
