/** The tile that ResourceCache6.initConnection makes PathNode.lastTile. */
final class StoredTile {
	static TileEntry value;
}
