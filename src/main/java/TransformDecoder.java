/**
 * The region update of a player who just left view (MapSceneLoader.decodeTile). Bit layout: an
 * 18-bit field split into 2, 8 and 8 bits, plane and region x and y as in SceneHelper.decodeEntities.
 */
final class TransformDecoder {
	static final void decodeTransform(int slot, PacketBuffer buffer, int check) {
		int encoded = buffer.getBits(0, 18);
		ActorRecord record = ObjectEntry.records[slot];
		record.packedPosition = ((encoded >> 16) << 28) + ((255 & encoded >> 8) << 14) + (encoded & 255);
	}
}
