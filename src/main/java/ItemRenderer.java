/**
 * Attaches the loc standing on a tile to a player for a while (NodeLink.handleWidgetEvent's
 * attach-loc zone packet). The player draws the loc's model (ActorEntity.clipBox) from startCycle
 * to endCycle, at the centre of the loc's footprint, and its bounds take in the tiles
 * x + firstOffset .. x + thirdOffset by z + secondOffset .. z + fourthOffset.
 */
final class ItemRenderer {
	static final void render(int playerIndex, int startCycle, int thirdOffset, int x, int plane, int firstOffset, int secondOffset, int endCycle, byte check, int shape, int fourthOffset, int objectId, int rotation, int z) {
		ActorEntity player;
		if (playerIndex == ResourceCache.activeIndex)
			player = MipmapGenerator.lastTexture;
		else
			player = PlayerList.players[playerIndex];
		if (player == null)
			return;
		ObjectDefinition4 definition = NpcRefs.npcTypes.get(objectId, (byte) 71);
		int sizeX = definition.sizeX;
		int sizeZ = definition.sizeY;
		// Odd rotations swap the two dimensions.
		if ((rotation & 1) == 1) {
			sizeX = definition.sizeY;
			sizeZ = definition.sizeX;
		}
		NodeResolver loc = new NodeResolver();
		loc.plane = plane;
		loc.tileX = x;
		loc.tileZ = z;
		loc.typeIndex = shape;
		loc.limit = GameClock.cycle + startCycle;
		loc.expiry = GameClock.cycle + endCycle;
		loc.boxX = x * 512 + sizeX * 256;
		loc.boxZ = z * 512 + sizeZ * 256;
		loc.boxY = SceneRenderer2.sampleHeight(loc.boxX, -1, plane, loc.boxZ);
		// MobileEntity.incrementUpdate widens the tile bounds to these: angleA and offsetA along x,
		// tileY and chunkIndex along z.
		loc.angleA = x + firstOffset;
		loc.tileY = z + secondOffset;
		loc.offsetA = x + thirdOffset;
		loc.chunkIndex = z + fourthOffset;
		player.clipBox = loc;
	}
}
