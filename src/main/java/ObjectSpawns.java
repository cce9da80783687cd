/**
 * The area sounds of locs (LocationSpawn.spawn files them here; NPCs' go to
 * TerrainRenderer2.stateHolder, players' to TileSlot2.pool).
 */
final class ObjectSpawns {
	static ActorUpdater pending = new ActorUpdater();
}
