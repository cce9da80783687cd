/**
 * Rescales texture samples: each colour channel and each mono value becomes baseScale + value *
 * scale / 4096, written into cached rows that are refilled only when dirty. decode reads
 * baseScale, maxScale and the monochrome flag. finish, when its check is below -51, then sets
 * scale to maxScale - baseScale, so decoded bounds take effect only through finish. Static helpers
 * copy byte arrays, reset texture and input state, and build the map grid from the envelope
 * samples that ConfigRecord.parseConfig stores.
 */
final class ScaleFilter extends BaseTerrain {

	static int scaleCount = 0;
	static String[] labels;
	static int columnScaleCount = 0;
	static int version = 2;
	static int filterCount = 0;
 	static int loadCount = 0;
	static int copyCount = 0;
	private int maxScale;
	static int resetCount = 0;
	static int recomputeCount = 0;
	static int mapCount = 0;
	private int scale;
	static float ratio;
	static int pendingFlag = 0;
	private int baseScale;
	static int pendingTotal = 0;

	static {
		labels = new String[100];
	}

	public ScaleFilter() {
		super(1, false);
		// The defaults already satisfy scale = maxScale - baseScale: 3072 - 1024 = 2048.
		this.baseScale = 1024;
		this.maxScale = 3072;
		this.scale = 2048;
	}

	@Override
	final int[][] sampleRows(int row, byte check) {
		boolean flagged = client.controlFlag != 0;
		scaleCount++;
		int[][] output = colorCache.getRows(true, row);
		int unused = 104 / ((-32 - check) / 47);
		if (colorCache.dirty) {
			int[][] input = this.getColorInput(0, 125, row);
			int[] source0 = input[0];
			int[] source1 = input[1];
			int[] source2 = input[2];
			int[] target0 = output[0];
			int[] target1 = output[1];
			int[] target2 = output[2];
			// when flagged, the body runs once before the bound is checked
			for (int x = 0, skipCheck = flagged ? 1 : 0; skipCheck != 0 || x < TextureSize.width; x++) {
				skipCheck = 0;
				// All three shift counts reduce to 12 in Java, so each product is divided by 4096,
				// and baseScale - -(...) equals baseScale + (...). Example: a sample of 4096 with
				// scale 2048 gives 2048 + 1024 = 3072.
				target0[x] = this.baseScale - -(source0[x] * this.scale >> 1626015052);
				target1[x] = (this.scale * source1[x] >> 238993388) + this.baseScale;
				target2[x] = this.baseScale - -(source2[x] * this.scale >> -1593477236);
			}
		}

		return output;
	}

	final static byte[] copyBytes(byte[] source, int length, int check) {
		copyCount++;
		// Allocates length bytes and copies from index 0 of source into index 0 of the copy;
		// reset(false) runs first when check >= -26.
		byte[] copy = new byte[length];
		if(check >= -26) {
			reset(false);
		}

		ArrayUtil2.copyBytes(source, 0, copy, 0, length);
		return copy;
	}

	@Override
	final int[] sampleRow(byte check, int row) {
		boolean flagged = client.controlFlag != 0;
		columnScaleCount++;
		int[] output = monoRows.getRow(row, (byte) 26);
		if(monoRows.dirty) {
			int[] input = this.getMonoInput(0, -1090477337, row);
			for (int x = 0, skipCheck = flagged ? 1 : 0; skipCheck != 0 || x < TextureSize.width; x++) {
				skipCheck = 0;
				// Mono rows use the same mapping: an input of 2048 with scale 2048 gives 512 +
				// 1024 = 1536.
				output[x] = this.baseScale + (input[x] * this.scale >> 876649740);
			}
		}

		int unused = -60 / ((check - 56) / 41);
		return output;
	}

	final static void resetTextureState(byte check, int tick) {
		resetCount++;
		ModelBuilder2.tickCount = tick;
		Input.selectedIndex = -1;
		Input.selectedIndex = -1;
		if(check >= -28) {
			labels = null;
		}

		ArrayCopier.refresh(-1);
	}

	final void finish(byte check) {
		recomputeCount++;
		if(check < -51) {
			// Example: after decode reads baseScale 512 and maxScale 4096, scale becomes 3584.
			this.scale = this.maxScale + -this.baseScale;
		}

	}

	public static void reset(boolean keepRatio) {
		if(!keepRatio) {
			ratio = -0.2976981F;
		}

		labels = null;
	}

	final static void initMap(int columns, Canvas3 canvas, int check, int rows) {
		ChatMessageSender.canvas = canvas;
		mapCount++;
		// The grid is replaced on each call, so all earlier cells are dropped.
		TileGrid.cells = new FrameConfig[columns][rows];
		// Samples exist only after parseConfig has seen opcode 1, or opcode 5 while flagged. They
		// are passed in the order 0, 5, 2, 1, 3, 4, with 0 as the second argument.
		if(AudioEnvelope.samples != null) {
			ActorUpdater.activeTable = ShiftTable.build(AudioEnvelope.samples[0], 0, AudioEnvelope.samples[5], AudioEnvelope.samples[2], AudioEnvelope.samples[1], AudioEnvelope.samples[3], AudioEnvelope.samples[4]);
		}

		TileDefaults.empty = new FrameConfig();
		if(1626015052 != check) {
			initMap(-2, (Canvas3) null, -48, 92);
		}

		ObjectDefinition3.resetCollisionMaps(false);
	}

	@Override
	final void decode(int check, int opcode, ByteStream stream) {
		boolean flagged = client.controlFlag != 0;
		{
			// when flagged, the cases fall through to the ones below
			switch(opcode) {
				case 2:
					if(!flagged) {
						this.monochrome = stream.readUnsignedByte((byte) -69) == 1;
						break;
					}
				case 0:
					this.baseScale = stream.readUnsignedShort((byte) -125);
					if(!flagged) {
						break;
					}
				case 1:
					this.maxScale = stream.readUnsignedShort((byte) -122);
					if(flagged) {
						this.monochrome = stream.readUnsignedByte((byte) -69) == 1;
					}
			}

			// Any check other than 4095 sets pendingFlag to -33.
			if(check != 4095) {
				pendingFlag = -33;
			}

			filterCount++;
		}
	}
}
