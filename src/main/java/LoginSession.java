/*
 * Groups login and terrain-sampling helpers around an inclusive clamp range. sampleRow and
 * sampleRows clamp freshly computed input rows into lowerBound..upperBound, and decode reads one
 * of these bounds or the monochrome flag from a ByteStream per call. sendLogin builds a login
 * block in its own buffer, RSA-encrypts it, then writes a header and that block to Output.stream.
 * The static helpers rebuild the gamma table, gather up to four distinct SynthTone outputs from
 * packed region cells and fill -1 runs in a byte image.
 */
import java.security.SecureRandom;

final class LoginSession extends BaseTerrain {

	public static void resetStream(byte divisor) {
		currentStream = null;
		int unused = 74 % ((74 - divisor) / 42);
		cachedName = null;
	}

	static int loginAttempts;
	/**
	 * lowerBound and upperBound start at 0 and 4096 until decode kinds 0 and 1 replace them with
	 * unsigned shorts.
	 */
	private int upperBound = 4096;
	static ResourceStream currentStream;
	static int gammaUpdates;
	static int configureCount;
	static String cachedName = null;
	// The name of the clan channel the player is in, or null.
	static String current;
	static int createCount;
	static int clampCount;
	private int lowerBound = 0;
	static int readCount;
	static int decodeCount;
	static int copyCount;
	/**
	 * Supplies the random short and random ints written into the login block before it is
	 * RSA-encrypted.
	 */
	private static final SecureRandom loginRandom = new SecureRandom();

	public LoginSession() {
		super(1, false);
	}

	static final void configureDisplay(GroupCache group, int width, int height, int depth, boolean condition, int magic) {
		configureCount++;
		CameraScroller.currentScene = group;
		GroupCache.hasPendingWork = condition;
		HostMode.mode = width;
		FrameConfig.scale = depth;
		if (magic != 8956) {
			collectItems(null, 33, -9, 9, 2, -116);
		}
		ImageCache.disposeCount = 1;
		PixelBlitter.offset = 10000;
		StatTracker.height = height;
	}

	/**
	 * A start equal to source.length gives an empty array; a start past the end makes the size
	 * negative and throws.
	 */
	static final byte[] copyArray(int start, byte[] source) {
		copyCount++;
		int length = source.length - start;
		byte[] copy = new byte[length];
		ArrayUtil2.copy(source, start, copy, 0, length);
		return copy;
	}

	final int[] sampleRow(byte seed, int length) {
		// bf is true when client.branchFlag is non-zero; the traces below follow the path taken
		// when it is zero.
		boolean bf = client.branchFlag != 0;
		int unused = 92 % ((seed - 56) / 41);
		decodeCount++;
		// The row is recomputed only when monoRows.dirty is set; otherwise the cached contents are
		// returned as they are.
		int[] result = monoRows.getRow(length, (byte) 26);
		if (monoRows.dirty) {
			int[] raw = getMonoInput(0, -1090477337, length);
			int index = 0;
			int loop = bf ? 0 : 1;
			for (;;) {
				if (loop != 0) {
					// ~width >= ~index means width <= index, so entries 0..TextureSize.width-1 are
					// clamped; with the default bounds a raw 5000 becomes 4096 and a raw -3
					// becomes 0.
					if (~TextureSize.width >= ~index) {
						return result;
					}
					loop = 0;
					continue;
				}
				int value = raw[index];
				if (~value > ~lowerBound) {
					result[index] = lowerBound;
					if (!bf) {
						index++;
						loop = 1;
						continue;
					}
				}
				if (value <= upperBound) {
					result[index] = value;
					if (bf) result[index] = upperBound;
				} else {
					result[index] = upperBound;
				}
				index++;
				loop = 1;
			}
		}
		return result;
	}

	static final TextureLoader createPixelBuffer(byte seed, int[] offsets, RenderContext context, int width, int[] counts, int height) {
		boolean bf = client.branchFlag != 0;
		createCount++;
		// Bytes start at 0; each row gets counts[row] bytes set to -1 from offsets[row] into that
		// row, e.g. width 4, offsets[1] 1 and counts[1] 2 set bs[5] and bs[6], and a longer run
		// spills into the next row.
		byte[] bs = new byte[height * width];
		int unused = -92 / ((-93 - seed) / 33);
		int row = 0;
		boolean outer = bf ? false : true;
		for (;;) {
			if (outer) {
				if (~height >= ~row) {
					return new TextureLoader(context, width, height, bs);
				}
				outer = false;
				continue;
			}
			int index = offsets[row] + width * row;
			int col = 0;
			boolean inner = bf ? false : true;
			for (;;) {
				if (inner) {
					if (~col <= ~counts[row]) {
						row++;
						outer = true;
						break;
					}
					inner = false;
					continue;
				}
				bs[index++] = -1;
				col++;
				inner = true;
			}
		}
	}

	final void decode(int limit, int kind, ByteStream buffer) {
		boolean bf = client.branchFlag != 0;
		if (limit != 4095) {
			collectItems(null, 3, -30, -63, -24, 47);
		}
		int mode = kind;
		// 0 reads the lower bound, 1 the upper bound, 2 the flag byte
		if (mode != 0 && mode != 1) {
			if (mode != 2) {
				readCount++;
				return;
			}
			if (!bf) {
				// monochrome becomes true only when the byte read is 1, since ~b == -2 means b ==
				// 1.
				monochrome = ~buffer.readUnsignedByte((byte) -94) == -2;
				readCount++;
				return;
			}
		}
		if (mode != 1) {
			lowerBound = buffer.readUnsignedShort((byte) -120);
			if (!bf) {
				readCount++;
				return;
			}
		}
		upperBound = buffer.readUnsignedShort((byte) -122);
		if (bf) monochrome = ~buffer.readUnsignedByte((byte) -94) == -2;
		readCount++;
	}

	static final void applyGamma(double gamma, byte threshold) {
		boolean bf = client.branchFlag != 0;
		if (threshold <= 84) {
			return;
		}
		gammaUpdates++;
		// sentinelValue holds the last gamma applied, so repeating it skips the rebuild;
		// thresholds of 84 or less return before counting.
		if (gamma == LandscapeGrid.sentinelValue) {
			return;
		}
		int value = 0;
		boolean loop = bf ? false : true;
		for (;;) {
			if (loop) {
				if (~value <= -257) {
					LandscapeGrid.sentinelValue = gamma;
					return;
				}
				loop = false;
				continue;
			}
			// Each entry is 255*(value/255)^gamma truncated, e.g. gamma 0.5 maps 64 to 127.
			int scaled = (int) (255.0 * Math.pow(value / 255.0, gamma));
			ColorTable2.colorTable[value] = scaled <= 255 ? scaled : 255;
			value++;
			loop = true;
		}
	}

	static final void collectItems(DefinitionStore store, int plane, int startX, int startZ, int endX, int endZ) {
		// Requires a non-null store whose clipStart has at least four slots; x and z run over
		// inclusive ranges.
		store.clipEnd = 0;
		for (int x = startX; x <= endX; x++) {
			for (int z = startZ; z <= endZ; z++) {
				long packed = ImageCache.regionData[plane][x][z];
				long shift = 0;
				// up to four 16-bit ids are packed into each cell
				while (shift <= 48) {
					int id = (int) (packed >>> (int) shift & 0xffffL);
					// The masked id is never negative, so a zero id ends the cell; ids index
					// ThreadUtil.tones from 1, e.g. packed 0x30001 yields ids 1 and 3 then stops.
					if (id <= 0) break;
					SynthTone synth = ThreadUtil.tones[id - 1];
					boolean dup = false;
					for (int k = 0; k < store.clipEnd; k++) {
						// Duplicates are found by reference comparison, so equal but distinct
						// outputs are both kept.
						if (store.clipStart[k] == synth.output) {
							dup = true;
							break;
						}
					}
					if (dup) {
						shift += 16;
						continue;
					}
					store.clipStart[store.clipEnd++] = synth.output;
					if (store.clipEnd == 4) {
						return;
					}
					shift += 16;
				}
			}
		}
		for (int slot = store.clipEnd; slot < 4; slot++) {
			store.clipStart[slot] = null;
		}
	}

	final int[][] sampleRows(int group, byte salt) {
		boolean bf = client.branchFlag != 0;
		clampCount++;
		int unused = -50 % ((-32 - salt) / 47);
		// The three rows come from colorCache, are recomputed only when colorCache.dirty is set,
		// and each channel is clamped separately.
		int[][] result = colorCache.getRows(true, group);
		if (colorCache.dirty) {
			int[][] raw = getColorInput(0, 102, group);
			int[] rawA = raw[0];
			int[] rawB = raw[1];
			int[] rawC = raw[2];
			int[] outA = result[0];
			int[] outB = result[1];
			int[] outC = result[2];
			int index = 0;
			boolean loop = bf ? false : true;
			for (;;) {
				if (loop) {
					if (index >= TextureSize.width) {
						return result;
					}
					loop = false;
					continue;
				}
				int valueA = rawA[index];
				int valueB = rawB[index];
				int valueC = rawC[index];
				if (valueA < lowerBound) {
					outA[index] = lowerBound;
				}
				if (valueA >= lowerBound || bf) {
					// ~valueA < ~upperBound means valueA > upperBound; with bounds 0..4096 a
					// triple (-5, 100, 9000) becomes (0, 100, 4096).
					if (~valueA < ~upperBound) {
						outA[index] = upperBound;
						if (bf) outA[index] = valueA;
					} else {
						outA[index] = valueA;
					}
				}
				if (valueB >= lowerBound) {
					if (upperBound >= valueB) {
						outB[index] = valueB;
					}
					if (upperBound < valueB || bf) {
						outB[index] = upperBound;
						if (bf) outB[index] = lowerBound;
					}
				} else {
					outB[index] = lowerBound;
				}
				if (~valueC <= ~lowerBound) {
					if (upperBound >= valueC) {
						outC[index] = valueC;
					}
					if (upperBound < valueC || bf) {
						outC[index] = upperBound;
						if (bf) outC[index] = lowerBound;
					}
				} else {
					outC[index] = lowerBound;
				}
				index++;
				loop = true;
			}
		}
		return result;
	}

	static final void sendLogin(byte magic, long key, String name, boolean reconnect) {
		loginAttempts++;
		// A reconnect with an empty Blender.savedName sets HslColor.state to 39 and sends nothing.
		if (reconnect) {
			GameState.reset(false);
			if (Blender.savedName.equals("")) {
				HslColor.state = 39;
				return;
			}
		}
		// The block is built and encrypted before Output.stream is touched, so the early returns
		// below leave the output stream as it was.
		ByteStream buffer = new ByteStream(576);
		buffer.writeByte((byte) -82, 10);
		buffer.writeShort(loginRandom.nextInt(65535), 1502242504);
		buffer.writeLong(key, -22205);
		// The short is ModelSlot.number for a fresh login or ResponseCodes.current for a
		// reconnect; the long after the name likewise picks ModelInstance.lastTimestamp or
		// NativeBuffer.savedKey.
		buffer.writeShort(!reconnect ? ModelSlot.number : ResponseCodes.current, magic ^ 0x598a66a0);
		buffer.writeString(name, magic - 221);
		if (magic != 104) {
			applyGamma(0.31933063498172404, (byte) -99);
		}
		buffer.writeLong(reconnect ? NativeBuffer.savedKey : ModelInstance.lastTimestamp, -22205);
		if (!reconnect) {
			buffer.writeInt(magic - 105, loginRandom.nextInt(99999999));
			buffer.writeInt(-1, loginRandom.nextInt(99999999));
			buffer.writeInt(-1, loginRandom.nextInt(99999999));
			buffer.writeInt(magic - 105, loginRandom.nextInt(99999999));
		}
		// a reconnect sends the stored name and numeric label
		if (reconnect || client.branchFlag != 0) {
			buffer.writeLong(NameCodec.encode(Blender.savedName, 28484), magic - 22309);
			// A NodeList.label that does not parse as a long sets state 39 and aborts before the
			// header is written.
			try {
				buffer.writeLong(Long.parseLong(NodeList.label), -22205);
			} catch (Exception ex) {
				HslColor.state = 39;
				return;
			}
		}
		buffer.writeInt(-1, loginRandom.nextInt(99999999));
		buffer.encryptRsa(RsaKeyHolder.modulus, RsaKeys.publicExponent, -109);
		// The header restarts Output.stream at position 0, then writes the login or reconnect
		// packet id and a length of the encrypted block plus 28 ahead of the block.
		Output.stream.position = 0;
		Output.stream.writeByte((byte) -82, reconnect ? LoginPackets.reconnect.id : LoginPackets.login.id);
		Output.stream.writeShort(28 + buffer.position, 1502242504);
		Output.stream.writeShort(613, magic + 1502242400);
		Output.stream.writeByte((byte) -82, DialogManager.dialogId);
		Output.stream.writeByte((byte) -82, SpriteTile.cachedHandler.value);
		SceneHelper.readHeader((ByteStream) Output.stream, 28380);
		Output.stream.writeBytes(buffer.position, 0, 29986, buffer.data);
		HslColor.state = -3;
		WorldListTimer.ticks = 0;
		WorldListFetch.stage = 1;
		WorldListSocket.attempts = 0;
	}
}
