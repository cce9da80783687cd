/**
 * Extends a byte stream with encrypted opcodes and bit-level reads. initCipher must run before any
 * opcode call: readOpcode subtracts the cipher's next word from each byte it reads, writeOpcode
 * adds one to the byte it writes, and readEncryptedBytes decrypts a run of bytes the same way. Bit
 * reads keep their own bitPosition. initBitAccess sets it from the byte position, readBits
 * advances it, and finishBitAccess moves the byte position on to the next whole byte. The static
 * drawScene walks the scene's tile grid, and static counters tally calls to the methods.
 */
final class PacketBuffer extends ByteStream {
	private IsaacRandom cipher;
	private int bitPosition;

	PacketBuffer(int capacity) {
		super(capacity);
	}

	PacketBuffer(byte[] data) {
		super(data);
	}

	// Other names that callers use for the bit access below.
	final void startBitAccess(int scale) {
		initBitAccess(scale);
	}

	final void setBytePosition(int scale) {
		initBitAccess(scale);
	}

	final void endBitAccess(int check) {
		finishBitAccess(check);
	}

	final void alignToByte(int check) {
		finishBitAccess(check);
	}

	final int bitsAvailable(int check, int byteCount) {
		return bitsRemaining(check, byteCount);
	}

	final int getBits(int value, int count) {
		return readBits(value, count);
	}

	final boolean nextOpcodeIsLarge(boolean enabled) {
		if(!enabled) {
			return false;
		} else {
			headerCheckCount++;
			return (this.data[this.position] - this.cipher.nextInt(false) & 255) >= 128;
		}
	}

	final void initBitAccess(int scale) {
		setPositionCount++;
		// With a scale of 8 and byte position 10, bit reading starts at bit 80.
		this.bitPosition = scale * this.position;
	}

	final void readEncryptedBytes(byte check, byte[] dest, int offset, int length) {
		// a non-zero client flag runs the body once before the first bound check
		boolean skipCheck = client.clientFlag != 0;

		for(int index = 0; skipCheck || index < length; ++index) {
			skipCheck = false;
			dest[offset + index] = (byte)(this.data[this.position++] + -this.cipher.nextWord((byte)-2));
		}

		if(check < 16) {
			this.initBitAccess(11);
		}

		readBytesCount++;
	}

	final int bitsRemaining(int check, int byteCount) {
		if(check != 8) {
			this.bitPosition = -28;
		}

		bitsLeftCount++;
		// Example: 20 bytes with bitPosition at 100 leave 60 bits.
		return -this.bitPosition + byteCount * 8;
	}

	final int readOpcode(byte check) {
		if(check > -6) {
			this.readBits(-15, -119);
		}

		readSmartCount++;
		int value = this.data[this.position++] - this.cipher.nextWord((byte)-2) & 255;
		// Java keeps only the low five bits of an int shift count, so this shifts by 8. A first
		// byte of 129 followed by 5 decodes to (1 << 8) + 5 = 261, while values under 128 use one
		// byte.
		return value < 128?value:((value - 128 << -816074808) - -(this.data[this.position++] + -this.cipher.nextWord((byte)-2) & 255));
	}

	final void writeOpcode(int check, int value) {
		if(check != -2079959225) {
			this.nextOpcodeIsLarge(true);
		}

		this.data[this.position++] = (byte)(this.cipher.nextWord((byte)-2) + value);
		writeByteCount++;
	}

	final void initCipher(int[] keys, byte check) {
		if(check >= 33) {
			this.cipher = new IsaacRandom(keys);
			setKeysCount++;
		}
	}

	final void finishBitAccess(int check) {
		alignCount++;
		// Rounds up to the next whole byte: bit 83 gives byte 11.
		this.position = (7 + this.bitPosition) / 8;
		if(check > -83) {
			this.bitPosition = 52;
		}

	}

	final int readBits(int value, int count) {
		boolean altFlow = client.clientFlag != 0;
		getBitsCount++;
		// A shift count keeps only its low five bits, so this is a shift by 3 and gives the byte
		// holding bitPosition. remaining is the number of bits left unread in that byte.
		int offset = this.bitPosition >> 550922723;
		int remaining = 8 - (this.bitPosition & 7);
		// a non-zero client flag runs the body once before the first bound check
		boolean skipCheck = altFlow;

		// Takes the rest of each byte, shifted left by the bits still needed, until what is left
		// of the request fits in one byte. That last byte is used whole when it is consumed
		// exactly, and is otherwise shifted right so only its leading bits are kept.
		for(this.bitPosition += count; skipCheck || count > remaining; remaining = 8) {
			skipCheck = false;
			value += (this.data[offset++] & BitTables.masks[remaining]) << -remaining + count;
			count -= remaining;
		}

		if(count == remaining) {
			value += this.data[offset] & BitTables.masks[remaining];
			if(!altFlow) {
				return value;
			}
		}

		return value + (this.data[offset] >> remaining + -count & BitTables.masks[count]);
	}

	static final void drawScene(Canvas3 canvas) {
		for(int plane = SceneBase.tileCount; plane < ActionController.resetTimer; ++plane) {
			for(int x = 0; x < MapSize.width; ++x) {
				for(int y = 0; y < ObjectDefinition2.sceneLength; ++y) {
					ChainNode tile = ValueResolver.levelData[plane][x][y];
					if(tile != null) {
						AbstractScene primary = tile.slot;
						AbstractScene secondary = tile.altSlot;
						// The secondary slot is drawn only when the primary is visible. It
						// receives the primary's region before both apply their state.
						if(primary != null && primary.isVisible(0)) {
							SceneDrawer.addEntity(canvas, primary, plane, x, y, 1, 1);
							if(secondary != null && secondary.isVisible(0)) {
								SceneDrawer.addEntity(canvas, secondary, plane, x, y, 1, 1);
								secondary.copyRegion(primary, 0, canvas, 0, -8763, 0, false);
								secondary.applyState(125);
							}

							primary.applyState(126);
						}

						for(LinkedNode node = tile.chainHead; node != null; node = node.next) {
							AnimationFrame frame = node.entity;
							if(frame != null && frame.isVisible(0)) {
								// The spans count tiles inclusively: for example, an origin of 2
								// and an offset of 4 give 3.
								SceneDrawer.addEntity(canvas, frame, plane, x, y, frame.offsetZ - frame.originY + 1, frame.spanX - frame.originX + 1);
								frame.applyState(122);
							}
						}

						AbstractScene extra = tile.extraRef;
						if(extra != null && extra.isVisible(0)) {
							WallDrawer.addWall(canvas, extra, plane, x, y);
							extra.applyState(124);
						}
					}
				}
			}
		}

	}

	static int setKeysCount = 0;
	static int setPositionCount = 0;
	static int writeByteCount = 0;
	static int alignCount = 0;
	static int getBitsCount = 0;
	static int headerCheckCount = 0;
	static int bitsLeftCount = 0;
	static int readSmartCount = 0;
	static int readBytesCount = 0;
}
