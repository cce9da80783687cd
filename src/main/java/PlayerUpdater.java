/**
 * The player update packet (RangeTracker.slotCache), read by MemoryCleaner.poll from
 * StaticCaches.modelCache: a bit block over the players in view (PlayerList), then one over the
 * other slots (Rasterizer.lookup), then the update blocks of the slots the first queued.
 * Each list is walked twice, first the slots that were not skipped last time
 * (PathCounters.values bit 0 clear), then the others. A slot starts with one bit: 1 is an update
 * (MapSceneLoader.decodeTile for a player in view; for one away a bit more, 1 he comes into view
 * and 0 a new region, as TransformDecoder reads them), 0 skips it and the count of slots after it that
 * AbstractPacketCodec.readVarLength gives. The lists are then made again from the slots that
 * still hold a player.
 */
final class PlayerUpdater {
	static final void decode(PacketBuffer in) {
		ClientConfig.pendingCount = 0;
		in.startBitAccess(8);
		for (int pass = 0; pass < 2; pass++) {
			int skip = 0;
			for (int i = 0; i < PlayerList.count; i++) {
				int slot = PlayerList.indices[i];
				if ((PathCounters.values[slot] & 1) != pass) {
					continue;
				}
				if (skip > 0) {
					skip--;
					PathCounters.values[slot] |= 2;
				} else if (in.getBits(0, 1) == 0) {
					skip = AbstractPacketCodec.readVarLength(in, 7);
					PathCounters.values[slot] |= 2;
				} else {
					MapSceneLoader.decodeTile(2, in, slot);
				}
			}
		}
		in.alignToByte(-97);
		in.startBitAccess(8);
		for (int pass = 0; pass < 2; pass++) {
			int skip = 0;
			for (int i = 0; i < LocationSpawn.frameCounter; i++) {
				int slot = Rasterizer.lookup[i];
				if ((PathCounters.values[slot] & 1) != pass) {
					continue;
				}
				if (skip > 0) {
					skip--;
					PathCounters.values[slot] |= 2;
				} else if (in.getBits(0, 1) == 0) {
					skip = AbstractPacketCodec.readVarLength(in, 7);
					PathCounters.values[slot] |= 2;
				} else if (in.getBits(0, 1) == 1) {
					TransformDecoder.addPlayer(slot, in);
				} else {
					TransformDecoder.decodeTransform(slot, in, 2);
				}
			}
		}
		in.alignToByte(-97);
		CacheUtil.readEntries(in, 1);
		PlayerList.count = 0;
		LocationSpawn.frameCounter = 0;
		for (int slot = 0; slot < 2048; slot++) {
			PathCounters.values[slot] >>= 1;
			if (PlayerList.players[slot] != null) {
				PlayerList.indices[PlayerList.count++] = slot;
			} else {
				Rasterizer.lookup[LocationSpawn.frameCounter++] = slot;
			}
		}
	}
}
