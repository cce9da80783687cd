/**
 * The update of a player out of view (PlayerUpdater). His region when he just left view
 * (MapSceneLoader.decodeTile) or moved away: an 18-bit field split into 2, 8 and 8 bits, plane and
 * region x and y as in SceneHelper.decodeEntities. Or he comes into view (addPlayer).
 */
final class TransformDecoder {
	static final void decodeTransform(int slot, PacketBuffer buffer, int check) {
		int encoded = buffer.getBits(0, 18);
		ActorRecord record = ObjectEntry.records[slot];
		record.packedPosition = ((encoded >> 16) << 28) + ((255 & encoded >> 8) << 14) + (encoded & 255);
	}

	/**
	 * A player comes into view, in this project's layout (the files hold none): as the in-view
	 * update, a bit that queues his update block (his look, CacheUtil.readEntries), then his tile
	 * in the region of his record, x and y of 6 bits each. His actor is made for the slot as the
	 * local player's (SceneHelper.decodeEntities), with the record's plane, direction, hidden
	 * and target, and the look last read for the slot until the block brings his own.
	 */
	static final void addPlayer(int slot, PacketBuffer buffer) {
		if (buffer.getBits(0, 1) == 1) {
			CacheEntry2.buffer[ClientConfig.pendingCount++] = slot;
		}
		ActorRecord record = ObjectEntry.records[slot];
		int x = (record.packedPosition >> 14 & 255) << 6 | buffer.getBits(0, 6);
		int y = (record.packedPosition & 255) << 6 | buffer.getBits(0, 6);
		ActorEntity actor = PlayerList.players[slot] = new ActorEntity();
		// the menu's entries of a player carry his slot (ResourceLoader.sendPlayerMessage)
		actor.senderId = slot;
		if (ModelDecoder.entries[slot] != null) {
			actor.decodeUpdate(0x2f, ModelDecoder.entries[slot]);
		}
		actor.layerType = (byte) (record.packedPosition >> 28);
		actor.targetYaw = record.direction;
		actor.walker.setPosition((byte) -122, record.direction);
		actor.hidden = record.hidden;
		actor.targetId = record.targetId;
		actor.setPosition((byte) -87, x - WorldOrigin.baseX, y - ModelDecoder.releaseCount);
	}
}
