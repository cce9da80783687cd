/**
 * Blends two input rows pixel by pixel using the mode number set by decode (mode 6 until decode
 * changes it), either one channel at a time in sampleRow or three parallel channels in sampleRows.
 * Each result is written into a cache row, and only when that cache reports itself dirty. Values
 * act as 12-bit fixed point with 4096 as one, since every product is shifted right by 12 or 11
 * (shift counts are masked to their low five bits). The static helpers load the tile beside a
 * wall, step camera scale or alpha, drop the shared IntCache and validate each listed player's
 * position, and each bumps its own call counter.
 */
final class LightingState extends BaseTerrain {
	/** Whether the scene being built is lit (RenderState.hasLighting or Preferences.lightingDetail; StaticElementLoader.loadStatics). */
	static boolean enabled;

	/**
	 * Call counters: decode raises updateCount, sampleRow blendCount, processModelQueue
	 * flushCount, sampleRows combineCount, and every resetCameraState call raises resetCount, even
	 * one that then returns early.
	 */
	static int updateCount;
	static int blendCount;
	static int flushCount;
	static int combineCount;
	static int resetCount;
	/**
	 * Set to -52, 110 or 116 only when a guard or arg passed to resetCameraState, clearBuffer or
	 * processModelQueue differs from the value those methods check for.
	 */
	static int pendingState;
	/**
	 * Selects the switch case in both sampleRow and sampleRows; values outside 1 to 12 hit the
	 * empty default, so the cached row comes back unchanged.
	 */
	private int	mode	= 6;
	static IntCache	buffer	= new IntCache(103, 5);

	/**
	 * wallShape must be exactly one of the eight single-bit values; each one loads the
	 * neighbouring tile in its direction on the same plane.
	 */
	static final void setClosestLightsWall(DefinitionStore store, int wallShape,
			int plane, int absLX, int absLY) {
		if (wallShape == 1 && absLX > 0) {
			WaveSynth.loadLocItems(store, plane, absLX - 1, absLY);
		} else if (wallShape == 4 && absLX <= MapSize.width) {
			WaveSynth.loadLocItems(store, plane, absLX + 1, absLY);
		} else if (wallShape == 8 && absLY > 0) {
			WaveSynth.loadLocItems(store, plane, absLX, absLY - 1);
		} else if (wallShape == 2 && absLY <= ObjectDefinition2.sceneLength) {
			WaveSynth.loadLocItems(store, plane, absLX, absLY + 1);
		} else if (wallShape == 16 && absLX > 0 && absLY <= ObjectDefinition2.sceneLength) {
			WaveSynth.loadLocItems(store, plane, absLX - 1, absLY + 1);
		} else if (wallShape == 32 && absLX <= MapSize.width && absLY <= ObjectDefinition2.sceneLength) {
			WaveSynth.loadLocItems(store, plane, absLX + 1, absLY + 1);
		} else if (wallShape == 128 && absLX > 0 && absLY > 0) {
			WaveSynth.loadLocItems(store, plane, absLX - 1, absLY - 1);
		} else if (wallShape == 64 && absLX <= MapSize.width && absLY > 0) {
			WaveSynth.loadLocItems(store, plane, absLX + 1, absLY - 1);
		} else {
			throw new RuntimeException("Unsupported wall shape " + wallShape
					+ " in world2.setclosestlights_wall");
		}
	}

	/**
	 * Fetches the output row first and fills it from inputs 0 and 1 only if the mono cache is
	 * dirty, so a clean row is returned as already cached.
	 */
	final int[] sampleRow(byte guard, int row) {
		boolean bool = client.controlFlag != 0;
		blendCount++;
		int[] outputBuffer = monoRows.getRow(row, (byte) 26);
		// only evaluated for its possible division by zero
		int guardCheck = -26 / ((56 - guard) / 41);
		if (monoRows.dirty) {
			int[] bufferA = getMonoInput(0, -1090477337, row);
			int[] bufferB = getMonoInput(1, -1090477337, row);
			// with the flag set every loop runs at least once and falls
			// through to the next mode; mode 12 then starts at mode 1
			switch (bool && mode == 12 ? 1 : mode) {
			case 1: {
				for (int i = 0; (bool && i == 0) || i < TextureSize.width; i++) {
					outputBuffer[i] = bufferA[i] + bufferB[i];
				}
				if (!bool) {
					break;
				}
			}
			case 2: {
				for (int i = 0; (bool && i == 0) || i < TextureSize.width; i++) {
					outputBuffer[i] = bufferA[i] - bufferB[i];
				}
				if (!bool) {
					break;
				}
			}
			case 3: {
				for (int i = 0; (bool && i == 0) || i < TextureSize.width; i++) {
					// Multiply: 2048 * 2048 >> 12 = 1024, so a half times a half gives a quarter.
					outputBuffer[i] = bufferA[i] * bufferB[i] >> 351621836;
				}
				if (!bool) {
					break;
				}
			}
			case 4: {
				for (int i = 0; (bool && i == 0) || i < TextureSize.width; i++) {
					if (bufferB[i] == 0) {
						// A zero divisor yields 4096 instead of throwing.
						outputBuffer[i] = 4096;
					} else {
						// A is shifted up by 12 before the divide to keep the quotient in fixed
						// point, e.g. 1024 << 12 / 2048 = 2048.
						outputBuffer[i] = (bufferA[i] << 736752140)
								/ bufferB[i];
					}
				}
				if (!bool) {
					break;
				}
			}
			case 5: {
				for (int i = 0; (bool && i == 0) || i < TextureSize.width; i++) {
					// Screen: with both inputs at 2048, 4096 - (2048 * 2048 >> 12) = 3072.
					outputBuffer[i] = 4096 - ((4096 - bufferB[i])
							* (4096 - bufferA[i]) >> -176764532);
				}
				if (!bool) {
					break;
				}
			}
			case 6: {
				for (int i = 0; (bool && i == 0) || i < TextureSize.width; i++) {
					// The second input picks the branch; both branches shift by 11, doubling the
					// product, so B 1024 and A 2048 give 1024 * 2048 >> 11 = 1024.
					if (bufferB[i] >= 2048) {
						outputBuffer[i] = 4096
								- ((4096 - bufferB[i])
										* (4096 - bufferA[i]) >> 1977825835);
					} else {
						outputBuffer[i] = bufferB[i] * bufferA[i] >> 2109084875;
					}
				}
				if (!bool) {
					break;
				}
			}
			case 7: {
				for (int i = 0; (bool && i == 0) || i < TextureSize.width; i++) {
					// A at 4096 would make the divisor zero, so the result is clamped to 4096.
					if (bufferA[i] == 4096) {
						outputBuffer[i] = 4096;
					} else {
						outputBuffer[i] = (bufferB[i] << 1716580044)
								/ (4096 - bufferA[i]);
					}
				}
				if (!bool) {
					break;
				}
			}
			case 8: {
				for (int i = 0; (bool && i == 0) || i < TextureSize.width; i++) {
					// A zero divisor here gives 0 instead of throwing.
					if (bufferA[i] == 0) {
						outputBuffer[i] = 0;
					} else {
						outputBuffer[i] = 4096 - ((4096 - bufferB[i] << -364040308)
								/ bufferA[i]);
					}
				}
				if (!bool) {
					break;
				}
			}
			case 9: {
				for (int i = 0; (bool && i == 0) || i < TextureSize.width; i++) {
					outputBuffer[i] = bufferB[i] > bufferA[i] ? bufferA[i]
							: bufferB[i];
				}
				if (!bool) {
					break;
				}
			}
			case 10: {
				for (int i = 0; (bool && i == 0) || i < TextureSize.width; i++) {
					outputBuffer[i] = bufferB[i] < bufferA[i] ? bufferA[i]
							: bufferB[i];
				}
				if (!bool) {
					break;
				}
			}
			case 11: {
				for (int i = 0; (bool && i == 0) || i < TextureSize.width; i++) {
					outputBuffer[i] = bufferA[i] <= bufferB[i] ? bufferB[i]
							- bufferA[i]
							: bufferA[i] - bufferB[i];
				}
				if (!bool) {
					break;
				}
			}
			case 12: {
				for (int i = 0; (bool && i == 0) || i < TextureSize.width; i++) {
					// The shift is 11, so two inputs of 2048 give 4096 - 2048 = 2048.
					outputBuffer[i] = bufferA[i] + bufferB[i]
							- (bufferA[i] * bufferB[i] >> -1557364309);
				}
				break;
			}
			default:
			}
		}
		return outputBuffer;
	}

	/**
	 * Opcode 0 reads the mode byte. Opcode 1 reads the monochrome flag while client.controlFlag is
	 * 0, and reads the mode byte instead when the flag is set. Every other opcode is ignored,
	 * though updateCount still rises.
	 */
	final void decode(int guard, int opcode, ByteStream stream) {
		if (guard != 4095) {
			this.sampleRow((byte) 97, 101);
		}
		updateCount++;
		if (~opcode != -1) {
			if (opcode != 1) {
				return;
			}
			if (client.controlFlag == 0) {
				// monochrome becomes true only when the byte read is 1.
				monochrome = ~stream.readByte((byte) -91) == -2;
				return;
			}
		}
		mode = stream.readByte((byte) -102);
	}

	/**
	 * Runs its body at most once until RenderState.paused is cleared elsewhere, because it sets
	 * paused itself.
	 */
	static final void resetCameraState(int arg) {
		resetCount++;
		if (RenderState.paused) {
			return;
		}
		if (Preferences.instance.snapScale) {
			// Subtracts 17 and clears the low four bits, e.g. 100 becomes 83, then 80.
			SpriteDefinition.scale = ((int) SpriteDefinition.scale - 17) & ~0xf;
		} else {
			// Moves alpha halfway toward -12, e.g. 0 becomes -6 and then -9 on the next unpaused
			// call.
			PixelSource.alpha += (-12.0f - PixelSource.alpha) / 2.0f;
			if (client.controlFlag != 0) {
				SpriteDefinition.scale = ((int) SpriteDefinition.scale - 17) & ~0xf;
			}
		}
		RenderState.paused = true;
		ViewFlags.changed = true;
		if (arg != 1) {
			pendingState = -52;
		}
	}

	/**
	 * Drops the shared IntCache reference; anything that reads buffer afterwards sees null.
	 */
	public static void clearBuffer(int arg) {
		buffer = null;
		if (arg != 0) {
			pendingState = 110;
		}
	}

	/**
	 * Walks the first PlayerList.count entries of PlayerList.indices, skipping slots whose player
	 * is null. With the control flag set, entry 0 is read even when the count is 0.
	 */
	static final void processModelQueue(byte guard) {
		boolean bool = client.controlFlag != 0;
		flushCount++;
		int terrainHeight = PlayerList.count;
		int[] modelQueue = PlayerList.indices;
		// with the flag set the first entry is handled before the bound check
		for (int i = 0; (bool && i == 0) || i < terrainHeight; i++) {
			ActorEntity movable = PlayerList.players[modelQueue[i]];
			if (movable != null) {
				MovementUtil.validatePlayerPosition(
						movable.getScale(-25747), -28385, movable);
			}
		}
		if (guard != -94) {
			pendingState = 116;
		}
	}

	/**
	 * Same blend table as sampleRow, applied to the three parallel arrays of each row, with input
	 * 0 as the b arrays and input 1 as the c arrays, so operand order matches the mono version.
	 */
	final int[][] sampleRows(int row, byte guard) {
		boolean bool = client.controlFlag != 0;
		combineCount++;
		int[][] out = colorCache.getRows(true, row);
		// only evaluated for its possible division by zero
		int guardCheck = 112 % ((guard - -32) / 47);
		if (colorCache.dirty) {
			int[][] tripleA = getColorInput(0, 43, row);
			int[][] tripleB = getColorInput(1, 61, row);
			int[] aA = out[0];
			int[] aS = out[1];
			int[] aL = out[2];
			int[] bA = tripleA[0];
			int[] bS = tripleA[1];
			int[] bL = tripleA[2];
			int[] cA = tripleB[0];
			int[] cS = tripleB[1];
			int[] cL = tripleB[2];
			// with the flag set every loop runs at least once and falls
			// through to the next mode; mode 12 then starts at mode 1
			switch (bool && mode == 12 ? 1 : mode) {
			case 1: {
				for (int i = 0; (bool && i == 0) || i < TextureSize.width; i++) {
					aA[i] = cA[i] + bA[i];
					aS[i] = bS[i] + cS[i];
					aL[i] = bL[i] + cL[i];
				}
				if (!bool) {
					break;
				}
			}
			case 2: {
				for (int i = 0; (bool && i == 0) || i < TextureSize.width; i++) {
					aA[i] = bA[i] - cA[i];
					aS[i] = bS[i] - cS[i];
					aL[i] = bL[i] - cL[i];
				}
				if (!bool) {
					break;
				}
			}
			case 3: {
				for (int i = 0; (bool && i == 0) || i < TextureSize.width; i++) {
					aA[i] = cA[i] * bA[i] >> 346252716;
					aS[i] = cS[i] * bS[i] >> -541688436;
					aL[i] = bL[i] * cL[i] >> 1776215884;
				}
				if (!bool) {
					break;
				}
			}
			case 4: {
				for (int i = 0; (bool && i == 0) || i < TextureSize.width; i++) {
					aA[i] = cA[i] != 0 ? (bA[i] << 2002031148) / cA[i] : 4096;
					aS[i] = cS[i] == 0 ? 4096 : (bS[i] << -859538964) / cS[i];
					aL[i] = cL[i] == 0 ? 4096 : (bL[i] << -432852596) / cL[i];
				}
				if (!bool) {
					break;
				}
			}
			case 5: {
				for (int i = 0; (bool && i == 0) || i < TextureSize.width; i++) {
					aA[i] = 4096 - ((4096 - bA[i]) * (4096 - cA[i]) >> -1834875604);
					aS[i] = 4096 - ((4096 - cS[i]) * (4096 - bS[i]) >> -762973588);
					aL[i] = 4096 - ((4096 - cL[i]) * (4096 - bL[i]) >> 1722426700);
				}
				if (!bool) {
					break;
				}
			}
			case 6: {
				for (int i = 0; (bool && i == 0) || i < TextureSize.width; i++) {
					// As in sampleRow, the second input decides for each channel independently
					// whether the screen-style or the multiply branch applies.
					if (cA[i] >= 2048) {
						aA[i] = -((-cA[i] + 4096) * (4096 - bA[i]) >> 1250961419) + 4096;
					} else {
						aA[i] = bA[i] * cA[i] >> 1247552043;
					}
					if (cS[i] < 2048) {
						aS[i] = bS[i] * cS[i] >> -551571573;
					} else {
						aS[i] = -((4096 - bS[i]) * (4096 - cS[i]) >> 290879531) + 4096;
					}
					if (cL[i] < 2048) {
						aL[i] = cL[i] * bL[i] >> -1302670485;
					} else {
						aL[i] = -((4096 - bL[i]) * (4096 - cL[i]) >> -560998581) + 4096;
					}
				}
				if (!bool) {
					break;
				}
			}
			case 7: {
				for (int i = 0; (bool && i == 0) || i < TextureSize.width; i++) {
					if (bA[i] != 4096) {
						aA[i] = (cA[i] << 1543152716) / (4096 - bA[i]);
					} else {
						aA[i] = 4096;
					}
					if (bS[i] != 4096) {
						aS[i] = (cS[i] << -1454632756) / (-bS[i] + 4096);
					} else {
						aS[i] = 4096;
					}
					if (bL[i] != 4096) {
						aL[i] = (cL[i] << 1256622828) / (-bL[i] + 4096);
					} else {
						aL[i] = 4096;
					}
				}
				if (!bool) {
					break;
				}
			}
			case 8: {
				for (int i = 0; (bool && i == 0) || i < TextureSize.width; i++) {
					if (bA[i] == 0) {
						aA[i] = 0;
					} else {
						aA[i] = -(((-cA[i] + 4096) << -1628717172)
								/ bA[i]) + 4096;
					}
					if (bS[i] == 0) {
						aS[i] = 0;
					} else {
						aS[i] = -(((-cS[i] + 4096) << -1967025684)
								/ bS[i]) + 4096;
					}
					if (bL[i] != 0) {
						aL[i] = 4096 - ((4096 + -cL[i]) << -388452148)
								/ bL[i];
					} else {
						aL[i] = 0;
					}
				}
				if (!bool) {
					break;
				}
			}
			case 9: {
				for (int i = 0; (bool && i == 0) || i < TextureSize.width; i++) {
					aA[i] = bA[i] < cA[i] ? bA[i] : cA[i];
					aS[i] = cS[i] > bS[i] ? bS[i] : cS[i];
					aL[i] = cL[i] <= bL[i] ? cL[i] : bL[i];
				}
				if (!bool) {
					break;
				}
			}
			case 10: {
				for (int i = 0; (bool && i == 0) || i < TextureSize.width; i++) {
					aA[i] = bA[i] <= cA[i] ? cA[i] : bA[i];
					aS[i] = cS[i] >= bS[i] ? cS[i] : bS[i];
					aL[i] = cL[i] >= bL[i] ? cL[i] : bL[i];
				}
				if (!bool) {
					break;
				}
			}
			case 11: {
				for (int i = 0; (bool && i == 0) || i < TextureSize.width; i++) {
					aA[i] = cA[i] >= bA[i] ? cA[i] - bA[i] : bA[i] - cA[i];
					aS[i] = bS[i] > cS[i] ? bS[i] - cS[i] : cS[i] - bS[i];
					aL[i] = bL[i] > cL[i] ? bL[i] - cL[i] : cL[i] - bL[i];
				}
				if (!bool) {
					break;
				}
			}
			case 12: {
				for (int i = 0; (bool && i == 0) || i < TextureSize.width; i++) {
					aA[i] = -(cA[i] * bA[i] >> 1303474923) + (bA[i] + cA[i]);
					aS[i] = -(bS[i] * cS[i] >> 1393612043) + (bS[i] - -cS[i]);
					aL[i] = cL[i] + (bL[i] - (cL[i] * bL[i] >> -1793299989));
				}
				break;
			}
			// Unknown modes leave all three output arrays as fetched from the color cache.
			default:
			}
		}
		return out;
	}

	public LightingState() {
		super(2, false);
	}
}
