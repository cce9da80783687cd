/** The frame config that ObjectDefinition3.resetCollisionMaps puts in every cell of TileGrid.cells (made by ScaleFilter.initMap). */
final class TileDefaults {
	static FrameConfig empty;
}
