/**
 * Mixes colours, tests tile visibility, and decodes an opcode stream into static arrays held by
 * other classes, such as the six envelope samples that ScaleFilter.initMap later reads. Instances
 * only carry three strings; everything else is static state. Each static method bumps its own call
 * counter, and clearCache drops the shared lookup and sprites.
 */
final class ConfigRecord {

	String name;
	static int blendCount = 0;
	static float brightness;
	static ColorTexture sprites;
	String description;
	String label;
	static IntCache lookup = new IntCache(66, -1);
	static int visibilityCount = 0;
	static int parseCount = 0;
	static boolean loaded = false;

	ConfigRecord(String description, String name, String label) {
		this.description = description;
		this.name = name;
		this.label = label;
	}

	final static int blendColor(int colorB, int check, int colorA, int alpha) {
		// Any check above -64 returns 60 without blending.
		if(check > -64) {
			return 60;
		} else {
			blendCount++;
			// Red and blue are scaled together in one multiply and green in another, and the masks
			// keep only the bits that land one byte above each channel. Both shift counts reduce
			// to 8 in Java, so each term is divided by 256.
			colorA = (colorA & 0xff00ff) * alpha & ~0xff00ff | (colorA & 0xff00) * alpha & 0xff0000;
			colorA >>>= 315018664;
			// Example: alpha 255 gives inverse 0, so only colorA (scaled by 255/256) remains;
			// alpha 0 leaves only colorB scaled the same way.
			int inverse = -alpha + 255;
			int blended = (colorB & 0xff00ff) * inverse & ~0xff00ff | (colorB & 0xff00) * inverse & 0xff0000;
			blended >>>= 1039120904;
			return colorA + blended;
		}
	}

	final static boolean isVisibleAt(int plane, int x, int y, int value, int check) {
		visibilityCount++;
		// Bit 2 on plane 0 makes (x, y) visible on every plane, before the requested plane is
		// looked at.
		if ((NodeList2.tileData[0][x][y] & 2) != 0) {
			return true;
		} else if (~(NodeList2.tileData[plane][x][y] & 16) != -1) {
			return false;
		} else if (value == TileLookup.valueAt(-100, plane, x, y)) {
			return true;
		} else {
			if (check != -16623) {
				clearCache(73);
			}
			return false;
		}
	}

	final static void parseConfig(byte[] data, byte check) {
		boolean flagged = client.controlFlag != 0;
		parseCount++;
		if(check != 1) {
			isVisibleAt(122, 80, 99, -37, -97);
		}

		ByteStream stream = new ByteStream(data);

		while(true) {
			// Opcode 0 ends the stream. Opcodes 4, 5 and 1 carry payloads, and any other opcode is
			// skipped without reading further bytes.
			int opcode = stream.readUnsignedByte((byte) -104);
			if(opcode == 0) {
				return;
			}

			int count;
			int index;
			if(opcode == 4) {
				count = stream.readUnsignedByte((byte) -115);
				// Opcode 4 is a count byte followed by that many unsigned shorts.
				TileDrawer.flagBuffer = new int[count];
				index = 0;

				// when flagged, the body runs once before the bound is checked
				for (int skipCheck = !flagged ? 0 : 1; skipCheck != 0 || index < count; index++) {
					skipCheck = 0;
					TileDrawer.flagBuffer[index] = stream.readUnsignedShort((byte) -118);
					// ~v == -65536 holds only for v == 65535, which is stored as -1.
					if(~TileDrawer.flagBuffer[index] == -65536) {
						TileDrawer.flagBuffer[index] = -1;
					}
				}
				continue;
			}

			if(opcode == 5) {
				count = stream.readUnsignedByte((byte) -87);
				// Opcode 5 fills Texture.idList the same way that opcode 4 fills the flag buffer.
				Texture.idList = new int[count];
				index = 0;

				for (int skipCheck = !flagged ? 0 : 1; skipCheck != 0 || count > index; index++) {
					skipCheck = 0;
					Texture.idList[index] = stream.readUnsignedShort((byte) -120);
					if(Texture.idList[index] == 65535) {
						Texture.idList[index] = -1;
					}
				}
				// when flagged, the samples are read as well
				if(!flagged) {
					continue;
				}
			} else if(opcode != 1) {
				// Only opcode 1, or opcode 5 when flagged, reaches the sample read below.
				continue;
			}

			// A fresh array is built each time, so a later opcode 1 replaces any earlier samples.
			AudioEnvelope.samples = new int[6];
			AudioEnvelope.samples[0] = stream.readUnsignedShort((byte) -125);
			AudioEnvelope.samples[1] = stream.readUnsignedShort((byte) -125);
			AudioEnvelope.samples[2] = stream.readUnsignedShort((byte) -113);
			AudioEnvelope.samples[3] = stream.readUnsignedShort((byte) -126);
			AudioEnvelope.samples[4] = stream.readUnsignedShort((byte) -117);
			AudioEnvelope.samples[5] = stream.readUnsignedShort((byte) -118);
		}
	}

	public static void clearCache(int check) {
		ConfigRecord.lookup = null;
		ConfigRecord.sprites = null;
		// A check below 76 recurses once with 112, which does not recurse again.
		if (check < 76) {
			clearCache(112);
		}
	}
}
