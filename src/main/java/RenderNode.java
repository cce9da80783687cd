/**
 * Toolkit data a model adds to the ground under it (the model flag 0x40000), such as a shadow
 * mask; TileGrid2 stamps and clears it on the ground grids.
 */
abstract class RenderNode {
}
