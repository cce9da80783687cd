/**
 * Blends texture rows from three inputs, with input 2 as a weight from 0 to 4096 that mixes input
 * 0 (at 4096) with input 1 (at 0). sampleRow does this for a single-value row and sampleRows for
 * three-plane colour rows. Both take the cached row for level and recompute its TextureSize.width
 * entries only while the cache reports dirty. decode reads one flag byte for slot 0 of id 4095,
 * and refreshAll resets the shared scene caches.
 */
final class TerrainBlender extends BaseTerrain {

	// Mixes the first two inputs using the third as a 0..4096 weight.
	final int[] sampleRow(byte arg0, int level) {
		int tick = client.flowFlag;
		blendCount++;
		int[] tiles = monoRows.getRow(level, (byte)26);
		if(monoRows.dirty) {
			int[] tiles0 = this.getMonoInput(0, -1090477337, level);
			int[] tiles1 = this.getMonoInput(1, -1090477337, level);
			int[] tiles2 = this.getMonoInput(2, -1090477337, level);
			int index = 0;
			boolean checkBound = tick == 0;

			while(true) {
				if(checkBound) {
					if(~TextureSize.width >= ~index) {
						break;
					}

					checkBound = false;
				}
				else {
					// The weighted mix shifts right by 12, since the shift count keeps its low
					// five bits: input 0 = 4096, input 1 = 0 and weight 1024 give 1024. At weights
					// 0 and 4096 the formula yields the same input the shortcuts copy.
					int weight = tiles2[index];
					blend: {
						if(weight == 4096) {
							tiles[index] = tiles0[index];
							if(tick == 0) {
								break blend;
							}
						}

						if(weight == 0) {
							tiles[index] = tiles1[index];
							if(tick != 0) {
								tiles[index] = tiles1[index] * (4096 - weight) + weight * tiles0[index] >> -1799947892;
							}
						}
						else {
							tiles[index] = tiles1[index] * (4096 - weight) + weight * tiles0[index] >> -1799947892;
						}
					}

					++index;
					checkBound = true;
				}
			}
		}

		// Throws ArithmeticException when arg0 is from 16 to 96.
		int pad = -104 / ((56 - arg0) / 41);
		return tiles;
	}

	public TerrainBlender() {
		super(3, false);
	}

	static final void refreshAll(byte arg0) {
		SceneObject2.entryCache.clear(-1);
		frameBlends++;
		PaletteHolder.sceneManager.reset(-14886);
		if(arg0 >= -74) {
			checkLinked(-104);
		}

		SceneState2.manager.reset(-14886);
	}

	final void decode(int id, int slot, ByteStream stream) {
		if(id != 4095) {
			return;
		}

		sampleCount++;
		if(slot == 0) {
			// monochrome is set only when the byte read is 1 (~b == -2).
			this.monochrome = ~stream.readByte((byte)-73) == -2;
		}
	}

	// Mixes the two colour inputs plane by plane using the third input as a 0..4096 weight.
	final int[][] sampleRows(int level, byte arg1) {
		int tick = client.flowFlag;
		paletteCount++;
		int[][] res = colorCache.getRows(true, level);
		// Throws ArithmeticException for arg1 from -78 to 14.
		int pad = -124 % ((-32 - arg1) / 47);
		if(colorCache.dirty) {
			int[] tiles0 = this.getMonoInput(2, -1090477337, level);
			int[][] tiles1 = this.getColorInput(0, 49, level);
			int[][] tiles2 = this.getColorInput(1, 110, level);
			int[] out0 = res[0];
			int[] out1 = res[1];
			int[] out2 = res[2];
			int[] out3 = tiles1[0];
			int[] out4 = tiles1[1];
			int[] out5 = tiles1[2];
			int[] out6 = tiles2[0];
			int[] out7 = tiles2[1];
			int[] out8 = tiles2[2];
			int index = 0;
			boolean checkBound = tick == 0;

			while(true) {
				if(checkBound) {
					if(index >= TextureSize.width) {
						return res;
					}

					checkBound = false;
				}
				else {
					int tile = tiles0[index];
					blend: {
						if(tile == 4096) {
							out0[index] = out3[index];
							out1[index] = out4[index];
							out2[index] = out5[index];
							if(tick == 0) {
								break blend;
							}
						}

						if(tile == 0) {
							out0[index] = out6[index];
							out1[index] = out7[index];
							out2[index] = out8[index];
							if(tick == 0) {
								break blend;
							}
						}

						// Each plane uses the same weight and the same shift right by 12 as
						// sampleRow.
						int inverse = 4096 - tile;
						out0[index] = out6[index] * inverse + out3[index] * tile >> -1679003092;
						out1[index] = tile * out4[index] + inverse * out7[index] >> -1585538580;
						out2[index] = tile * out5[index] + out8[index] * inverse >> 653409548;
					}

					++index;
					checkBound = true;
				}
			}
		}

		return res;
	}

	static final boolean checkLinked(int arg0) {
		visibilityChecks++;
		// Only when MusicFader.state is 0 and arg0 is -1799947892 does hasPending decide; every
		// other case returns true.
		if(~MusicFader.state != -1) {
			return true;
		}
		else if(arg0 != -1799947892) {
			return true;
		}
		else {
			return SoundMixer.cachedSource.hasPending((byte)99);
		}
	}

	static int paletteCount = 0;
	static int blendCount = 0;
	static int frameBlends = 0;
	static int sampleCount = 0;
	static int refreshCount = 0;
	static int visibilityChecks = 0;
}
