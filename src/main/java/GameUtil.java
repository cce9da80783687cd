/**
 * Static helpers for encoding text to bytes, copying a short array and building tile masks, plus
 * instances that only carry a name and a level. The mask builder walks each tone not yet marked in
 * MaskState.built, turns the row runs stored in its samples into a size-by-size grid of flags, and
 * hands that grid with the tone's clip to a widget. Instances copy the level into three fields,
 * and their toString always throws.
 */
final class GameUtil {

	static int seed = 1339;
	static int toStringCount;
	static long[] longBuffer = new long[100];
	static float scale;
	int level;
	String name;
	static int arrayCount;
	static int flags;
	static int encodeCount;
	static Class cachedClass;

	/**
	 * Both branches set longBuffer to null, so check has no effect.
	 */
	public static void clearBuffer(int check) {
		if (check < 19)
			longBuffer = null;
		else
			longBuffer = null;
	}

	public final String toString() {
		toStringCount++;
		// Any string conversion of an instance, including string concatenation, ends in
		// IllegalStateException after the counter is bumped.
		throw new IllegalStateException();
	}

	// Writes the text as UTF-8 into the buffer and returns the number of bytes written
	final static int encodeUtf8(byte[] buffer, byte check, int offset, String text) {
		int flowFlag = client.controlFlag;
		encodeCount++;
		int length = text.length();
		int position = offset;
		int index = 0;
		// A check of 102 or less returns 123 without writing anything.
		if (check <= 102)
			return 123;
		// ~index > ~length is index < length. One, two or three bytes are written per char
		// depending on its range, so buffer needs up to three bytes per char from offset.
		for (; ~index > ~length; index++) {
			char ch = text.charAt(index);
			if (ch <= '\u007f') {
				buffer[position++] = (byte) ch;
				if (flowFlag == 0)
					continue;
			}
			if (ch > '\u07ff') {
				// Java masks int shift counts to five bits, so this shift acts as >> 12 and the
				// two below act as >> 6.
				buffer[position++] = (byte) TileSlot2.combineFlags(ch >> 1123960428, 224);
				buffer[position++] = (byte) TileSlot2.combineFlags(ViewportUpdater.bitAnd(ch, 4093) >> -952104218, 128);
				buffer[position++] = (byte) TileSlot2.combineFlags(128, ViewportUpdater.bitAnd(ch, 63));
				if (flowFlag == 0)
					continue;
			}
			buffer[position++] = (byte) TileSlot2.combineFlags(ch >> -231902522, 192);
			buffer[position++] = (byte) TileSlot2.combineFlags(128, ViewportUpdater.bitAnd(ch, 63));
		}
		// Bytes written; for example "Aé" gives 1 + 2 = 3 when client.controlFlag is 0.
		return -offset + position;
	}

	final static short[] copyShortArray(int check, int length, short[] source) {
		if (check != 17064)
			longBuffer = null;
		arrayCount++;
		// A new array of exactly length shorts, filled from index 0 of source by
		// ArrayUtil2.copyShorts.
		short[] result = new short[length];
		ArrayUtil2.copyShorts(source, 0, result, 0, length);
		return result;
	}

	// Builds the per-tile mask for every tone that has not been processed yet
	final static void computeTileMask() {
		for (int i = 0; i < ObjectDefinition2.stateCount; i++) {
			if (!MaskState.built[i]) {
				SynthTone tone = ThreadUtil.tones[i];
				Clip clip = tone.output;
				int flags = tone.flags;
				// Gives the mask's extent in tiles: with radius 256 and a tileShift of 7, (512 >>
				// 7) + 1 gives a 5 by 5 mask.
				int radius = clip.getRadius(true) - Caches.spareA;
				int size = 1 + ((radius << 1) >> SceneConfig.tileShift);
				int offset = 0;
				int[] mask = new int[size * size];
				// Subtraction binds tighter than >>, so these are the tile column and rows of the
				// clip's low and high edges.
				int offsetUnits = (clip.getCenterX(0) - radius >> SceneConfig.tileShift);
				int minZ = clip.getCenterZ((byte) -120) - radius >> SceneConfig.tileShift;
				int maxZ = clip.getCenterZ((byte) -103) + radius >> SceneConfig.tileShift;
				// Rows before the scene are skipped by moving offset forward by the same amount;
				// offset indexes both the sample rows and the mask rows.
				if (minZ < 0) {
					offset -= minZ;
					minZ = 0;
				}
				if (maxZ >= ObjectDefinition2.sceneLength)
					maxZ = ObjectDefinition2.sceneLength - 1;
				for (int z = minZ; z <= maxZ; z++) {
					// Each sample is one row: the high byte is the first column relative to
					// offsetUnits and the low byte is the run length. For example, 0x0203 with
					// offsetUnits 10 covers columns 12 to 14.
					short value = tone.samples[offset];
					int index = offset * size + (value >>> 8);
					int minX = offsetUnits + (value >>> 8);
					int maxX = minX + (value & 0xff) - 1;
					// Columns left of the map are skipped in the mask too, keeping index aligned
					// with x.
					if (minX < 0) {
						index -= minX;
						minX = 0;
					}
					if (maxX >= MapSize.width)
						maxX = MapSize.width - 1;
					for (int x = minX; x <= maxX; x++) {
						int maskFlag = 1;
						Class localClass;
						try {
							// The class lookup is cached, so only the first cell pays for
							// Class.forName.
							localClass = cachedClass != null ? cachedClass : (cachedClass = Class.forName("SceneLoc"));
						} catch (ClassNotFoundException classnotfoundexception) {
							throw new NoClassDefFoundError(classnotfoundexception.getMessage());
						}
						SceneLoc map = (SceneLoc) WidgetFactory.findObject(flags, x, z, localClass);
						// The default flag is 1. A SceneLoc with a non-zero rotationIndex gets 2
						// to 5, depending on which horizontal neighbour lies in the run.
						if (map != null && map.rotationIndex != 0) {
							if (map.rotationIndex == 1) {
								int adjacentLeft = x - 1 < minX ? 0 : 1;
								int adjacentRight = x + 1 > maxX ? 0 : 1;

								// A missing left neighbour still counts if x lies strictly inside
								// the next row's run, and a missing right one looks at the
								// previous row. Left only gives 4 and right only gives 2; z - 1 >=
								// minZ keeps offset - 1 at or above the first row read.
								if (adjacentLeft == 0 && z + 1 <= maxZ) {
									short value2 = tone.samples[offset + 1];
									int xOffset = offsetUnits + (value2 >>> 8);
									if (x > xOffset && x < xOffset + (value2 & 0xff))
										adjacentLeft = 1;
									else
										adjacentLeft = 0;
								}
								if (adjacentRight == 0 && z - 1 >= minZ) {
									short value2 = tone.samples[offset - 1];
									int xOffset = offsetUnits + (value2 >>> 8);
									if (x > xOffset && x < xOffset + (value2 & 0xff))
										adjacentRight = 1;
									else
										adjacentRight = 0;
								}
								if (adjacentLeft != 0 && adjacentRight == 0)
									maskFlag = 4;
								else if (adjacentRight != 0 && adjacentLeft == 0)
									maskFlag = 2;
							} else {
								int adjacentLeft = x - 1 < minX ? 0 : 1;
								int adjacentRight = x + 1 > maxX ? 0 : 1;
								// Other rotations swap which row is consulted for each side and
								// give 3 or 5 instead.
								if (adjacentLeft == 0 && z - 1 >= minZ) {
									short value2 = tone.samples[offset - 1];
									int xOffset = offsetUnits + (value2 >>> 8);
									if (x > xOffset && x < xOffset + (value2 & 0xff))
										adjacentLeft = 1;
									else
										adjacentLeft = 0;
								}
								if (adjacentRight == 0 && z + 1 <= maxZ) {
									short value2 = tone.samples[offset + 1];
									int xOffset = offsetUnits + (value2 >>> 8);
									if (x > xOffset && x < xOffset + (value2 & 0xff))
										adjacentRight = 1;
									else
										adjacentRight = 0;
								}
								if (adjacentLeft != 0 && adjacentRight == 0)
									maskFlag = 3;
								else if (adjacentRight != 0 && adjacentLeft == 0)
									maskFlag = 5;
							}
						}
						mask[index++] = maskFlag;
					}
					offset++;
				}
				// Marking the tone makes later calls skip it.
				MaskState.built[i] = true;
				WidgetUtil.widgets[flags].fillBuffer(clip, mask);
			}
		}
	}

	// the game id under the names that the login (value) and the news (gameId) read it by
	int value;
	int gameId;

	/**
	 * level is copied into value and gameId too, so all three start equal but are separate fields
	 * afterwards.
	 */
	GameUtil(String name, int level) {
		this.name = name;
		this.level = level;
		this.value = level;
		this.gameId = level;
	}
}
