/**
 * Queues the sound of one frame of a sequence. A sequence's frame sounds (TileDefinition.subtiles,
 * opcode 13) hold per frame a packed word: the sound id above bit 8, then the range in tiles in
 * bits 4 to 7 and the loop count in the low three bits, as the area-sound packet packs them. The
 * local player's own sounds play without position; any other entity's are positioned at its tile
 * (callers pass the fine z before the fine x, as MobileEntity does).
 */
final class SpriteQueue {
	static int queueCount;

	static final void queueSprite(int frame, int z, byte check, boolean local, int x, TileDefinition sequence, int plane) {
		queueCount++;
		if (sequence == null || sequence.subtiles == null || frame < 0 || frame >= sequence.subtiles.length
				|| sequence.subtiles[frame] == null) {
			return;
		}
		int sound = sequence.subtiles[frame][0];
		int id = sound >> 8;
		int loops = sound & 7;
		int range = (sound & 0xf0) >> 4;
		if (local) {
			EventDispatch.queueEvent(id, false, 0, false, 255, loops);
			return;
		}
		EffectQueue.enqueue(255, (x >> 9 << 16) + (plane << 24) + (z >> 9 << 8) + range, loops, -20, id, false, 0);
	}
}
