final class BitUtil {
	// TileRenderer3's name for RsaKeys.highestSetBitMask.
	static final int highestSetBitMask(int v, byte b) {
		return RsaKeys.highestSetBitMask(v, b);
	}

	static final int and(int value, int mask) {
		return value & mask;
	}

	// TileSlot2.combineFlags, under the name TerrainRegion uses.
	static final int combineFlags(int value, int flags) {
		return TileSlot2.combineFlags(value, flags);
	}
}
