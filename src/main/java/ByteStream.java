import java.math.BigInteger;

/**
 * Byte buffer over an array with one read/write position; PacketBuffer extends it. Multi-byte
 * values are big-endian unless the name says LE. Callers name the same read in several ways, so
 * many methods below are one-line forms of a few plain reads. The check arguments are unused.
 * Transformed bytes on the wire: A (Added) is the value plus 128, C (Negated, Inverted) its
 * negation, S (Shifted) 128 less the value; the transformed shorts carry A on their low byte.
 * Smarts take one byte below 128 and two bytes (high bit set) above; signed smarts are offset by
 * 64 and 16384. Strings are Windows-1252 bytes ended by a 0 byte.
 */
class ByteStream {
	static int slotIndex;
	byte[] data;
	int position;
	// Counters set to 0 by SpriteTile.resetWorldState.
	static int A;
	static int B;
	static int C;
	static int D;
	static int E;
	static int F;
	static int G;
	static int H;
	static int I;
	static int J;
	static int K;
	static int L;
	static int M;
	static int N;
	static int O;
	static int P;
	static int Q;
	static int R;
	static int S;
	static int U;
	static int V;
	static int W;
	static int X;
	static int Y;
	static int Z;
	static int ab;
	static int bb_2;
	static int cb;
	static int db;
	static int eb;
	static int fb;
	static int gb;
	static int hb;
	static int ib;
	static int j;
	static int jb;
	static int k;
	static int kb;
	static int l;
	static int lb;
	static int mb;
	static int n;
	static int nb;
	static int o;
	static int ob;
	static int p;
	static int pb;
	static int qb;
	static int r;
	static int rb;
	static int s;
	static int sb;
	static int t;
	static int tb;
	static int u;
	static int ub;
	static int v;
	static int vb;
	static int w;
	static int wb;
	static int x;
	static int xb;
	static int y;
	static int yb;
	static int z;

	ByteStream(int capacity) {
		this.data = new byte[capacity];
		this.position = 0;
	}

	ByteStream(byte[] data) {
		this.data = data;
		this.position = 0;
	}

	// plain reads

	private int u8() {
		return this.data[this.position++] & 255;
	}

	private int u16() {
		this.position += 2;
		return (this.data[this.position - 2] & 255) << 8 | this.data[this.position - 1] & 255;
	}

	private int s16() {
		return (short) u16();
	}

	private int u24() {
		this.position += 3;
		return (this.data[this.position - 3] & 255) << 16 | (this.data[this.position - 2] & 255) << 8 | this.data[this.position - 1] & 255;
	}

	private int s32() {
		this.position += 4;
		return (this.data[this.position - 4] & 255) << 24 | (this.data[this.position - 3] & 255) << 16 | (this.data[this.position - 2] & 255) << 8 | this.data[this.position - 1] & 255;
	}

	private int le16() {
		this.position += 2;
		return this.data[this.position - 2] & 255 | (this.data[this.position - 1] & 255) << 8;
	}

	private int smart() {
		return (this.data[this.position] & 255) < 128 ? u8() : u16() - 32768;
	}

	private int signedSmart() {
		return (this.data[this.position] & 255) < 128 ? u8() - 64 : u16() - 49152;
	}

	private String text() {
		StringBuilder out = new StringBuilder();
		for(int b; (b = u8()) != 0; ) {
			char c = b >= 128 && b < 160 ? Cp1252Cache.cp1252Chars[b - 128] : (char) b;
			out.append(c == 0 ? '?' : c);
		}
		return out.toString();
	}

	// The short names SpriteTile's settings and tile readers call.

	final int h(byte check) {
		return u8();
	}

	final byte d(boolean check) {
		return this.data[this.position++];
	}

	final int c(byte check) {
		return u16();
	}

	final int k(int check) {
		return u16();
	}

	final int u(int check) {
		return s32();
	}

	final String f(byte check) {
		return text();
	}

	final int readUnsignedByte(byte check) {
		return u8();
	}

	final int readUnsignedByte(boolean check) {
		return u8();
	}

	final int readUByte(byte check) {
		return u8();
	}

	final int readUByte(int check) {
		return u8();
	}

	final int readByte(byte check) {
		return u8();
	}

	final int readByte(int check) {
		return u8();
	}

	final int readOp(byte check) {
		return u8();
	}

	int readOpcode(byte check) {
		return u8();
	}

	final int readUnsigned(byte check) {
		return u16();
	}

	final int readFlagByte(int check) {
		return u8();
	}

	final int readFlag(byte check) {
		return u8();
	}

	final int readFlags(byte check) {
		return u8();
	}

	final int readValueChecked(byte check) {
		return u8();
	}

	// NodeLink's one call passes the (byte) -31 of readUByteS and readUByteShifted, the same read.
	final int readTiny(byte check) {
		return readUByteS(check);
	}

	final int readSmall(int check) {
		return u8();
	}

	final int readTri(int check) {
		return u8();
	}

	final int readByteValue(byte check) {
		return u8();
	}

	final int getUnsignedByte(byte check) {
		return u8();
	}

	final byte readByte(boolean check) {
		return this.data[this.position++];
	}

	final byte readSigned(boolean check) {
		return this.data[this.position++];
	}

	final byte readSignedByte(boolean check) {
		return this.data[this.position++];
	}

	// NodeLink's offsets pass the 11923 of readByteShifted, the same read.
	final byte readByteValue(int check) {
		return readByteShifted(check);
	}

	final int readSignedByte(int check) {
		return this.data[this.position++];
	}

	final int readUnsignedShort(byte check) {
		return u16();
	}

	final int readUnsignedShort(int check) {
		return u16();
	}

	final int readUShort(byte check) {
		return u16();
	}

	final int readUShort(boolean check) {
		return u16();
	}

	final int readShort(byte check) {
		return u16();
	}

	final int readInt16(boolean check) {
		return u16();
	}

	final int readWord(int check) {
		return u16();
	}

	final int readId(byte check) {
		return u16();
	}

	final int readExtra(int check) {
		return u16();
	}

	final int readValue(byte check) {
		return u16();
	}

	final int readShortValue(byte check) {
		return u16();
	}

	final int getShort(byte check) {
		return u16();
	}

	final int readShort(int check) {
		return s16();
	}

	final int readShort(boolean check) {
		return s16();
	}

	final int readSignedShort(int check) {
		return s16();
	}

	final int readBits(int check) {
		return s16();
	}

	final int readField(int check) {
		return s16();
	}

	final int readComponent(int check) {
		return s16();
	}

	final int readSized(int check) {
		return s16();
	}

	final int readValue(int check) {
		return s16();
	}

	final int readMedium(int check) {
		return u24();
	}

	final int readUnsignedMedium(int check) {
		return u24();
	}

	final int readKey(int check) {
		return u24();
	}

	final int readInt(byte check) {
		return s32();
	}

	final int readInt(int check) {
		return s32();
	}

	final int readInt32(int check) {
		return s32();
	}

	final int readIntRaw(boolean check) {
		return s32();
	}

	final int getVarint(int check) {
		return s32();
	}

	final long readLong(int check) {
		long high = s32() & 0xffffffffL;
		return high << 32 | s32() & 0xffffffffL;
	}

	final int readSmart(byte check) {
		return u8();
	}

	final int readUnsignedValue(int check) {
		return smart();
	}

	final int readSmart(int check) {
		return signedSmart();
	}

	final int readSignedValue(int check) {
		return signedSmart();
	}

	/** A smart of 32767 adds that much and reads on, so any size fits. */
	final int readExtendedSmart(int check) {
		int total = 0;
		int value;
		while((value = smart()) == 32767) {
			total += 32767;
		}
		return total + value;
	}

	// TileKey reads with it the loc stream that TileDrawer reads with readExtendedSmart.
	final int readLargeSmart(int check) {
		return readExtendedSmart(check);
	}

	/** Seven bits a byte, high bits first; a set top bit means more follow. */
	final int readVarInt(int check) {
		int value = 0;
		int b;
		do {
			b = u8();
			value = value << 7 | b & 127;
		} while(b >= 128);
		return value;
	}

	final int readCompactInt(int check) {
		return readVarInt(check);
	}

	final String readString(boolean check) {
		return text();
	}

	final String readString(byte check) {
		return text();
	}

	final String readText(boolean check) {
		return text();
	}

	final String readCString(byte check) {
		return text();
	}

	/** A lone 0 byte stands for no string. */
	final String readNullableString(int check) {
		if(this.data[this.position] == 0) {
			this.position++;
			return null;
		}
		return text();
	}

	final void skipEntry(boolean check) {
		text();
	}

	final void readBytes(int check, int offset, int length, byte[] dest) {
		System.arraycopy(this.data, this.position, dest, offset, length);
		this.position += length;
	}

	final void readBytes(int check, byte[] dest, int length, int offset) {
		readBytes(check, offset, length, dest);
	}

	// reads of transformed bytes (see the class comment)

	final int readUByteA(int check) {
		return u8() - 128 & 255;
	}

	final int readUByteAdded(int check) {
		return u8() - 128 & 255;
	}

	// Signed: EntityUpdater reads with it an offset and a tint that the player's update reads
	// as signed bytes.
	final int readUByteC(int check) {
		return (byte) -u8();
	}

	final int readUByteNegated(int check) {
		return -u8() & 255;
	}

	final int readUByteInverted(int check) {
		return -u8() & 255;
	}

	final int readUByteS(byte check) {
		return 128 - u8() & 255;
	}

	final int readUByteShifted(byte check) {
		return 128 - u8() & 255;
	}

	final byte readByteA(boolean check) {
		return (byte) (u8() - 128);
	}

	final byte readByteC(byte check) {
		return (byte) -u8();
	}

	final byte readByteNegated(boolean check) {
		return (byte) -u8();
	}

	final byte readByteS(int check) {
		return (byte) (128 - u8());
	}

	final byte readByteShifted(int check) {
		return (byte) (128 - u8());
	}

	final int readUShortA(boolean check) {
		return u8() << 8 | u8() - 128 & 255;
	}

	final int readUShortAdded(byte check) {
		return readUShortA(false);
	}

	final int readUShortShifted(int check) {
		return readUShortA(false);
	}

	final int readShortA(int check) {
		return (short) readUShortA(false);
	}

	final int readUShortLE(boolean check) {
		return le16();
	}

	final int readShortLE(boolean check) {
		return (short) le16();
	}

	final int readUShortLE(int check) {
		return le16();
	}

	final int readUShortLEA(byte check) {
		return u8() - 128 & 255 | u8() << 8;
	}

	final int readUShortLEShifted(int check) {
		return readUShortLEA((byte) 0);
	}

	/** Middle-endian: the second byte is the highest, then the first, the fourth, the third. */
	final int readIntME(int check) {
		return le16() << 16 | le16();
	}

	// writes

	final void writeByte(byte check, int value) {
		this.data[this.position++] = (byte) value;
	}

	final void putByte(byte check, int value) {
		writeByte(check, value);
	}

	// ObjectDefinition4.refreshComponents' names for writeByte and writeShort.
	final void attach(byte check, int value) {
		writeByte(check, value);
	}

	final void register(int value, int check) {
		writeShort(value, check);
	}

	final void writeShort(int value, int check) {
		this.data[this.position++] = (byte) (value >> 8);
		this.data[this.position++] = (byte) value;
	}

	final void putShort(int value, int check) {
		writeShort(value, check);
	}

	final void writeShortBE(int value, int check) {
		writeShort(value, check);
	}

	final void writeShortLE(int value, int check) {
		this.data[this.position++] = (byte) value;
		this.data[this.position++] = (byte) (value >> 8);
	}

	final void writeShortReversed(int value, int check) {
		writeShortLE(value, check);
	}

	final void writeShortSwapped(int value, int check) {
		writeShortLE(value, check);
	}

	final void putMedium(int value, int check) {
		this.data[this.position++] = (byte) (value >> 16);
		writeShort(value, check);
	}

	final void writeInt(int check, int value) {
		writeShort(value >> 16, check);
		writeShort(value, check);
	}

	// Floats as their IEEE bits, big-endian or little-endian (vertex data in the host's order).
	final void writeFloat(int check, float value) {
		writeInt(check, Float.floatToRawIntBits(value));
	}

	final void writeFloatLE(float value, int check) {
		int bits = Float.floatToRawIntBits(value);
		this.data[this.position++] = (byte) bits;
		this.data[this.position++] = (byte) (bits >> 8);
		this.data[this.position++] = (byte) (bits >> 16);
		this.data[this.position++] = (byte) (bits >> 24);
	}

	final void putFloat(int check, float value) {
		writeFloat(check, value);
	}

	final void putFloatLE(float value, int check) {
		writeFloatLE(value, check);
	}

	final void putInt(int check, int value) {
		writeInt(check, value);
	}

	final void putVarint(int check, int value) {
		writeInt(check, value);
	}

	final void writeLong(long value, int check) {
		writeInt(check, (int) (value >> 32));
		writeInt(check, (int) value);
	}

	/** Fills the 4 bytes reserved before the last length bytes with that length. */
	final void writeLengthInt(int length, int check) {
		this.position -= length + 4;
		writeInt(check, length);
		this.position += length;
	}

	/** The MIDI form of readVarInt. */
	final void writeVarInt(byte check, int value) {
		for(int shift = 28; shift > 0; shift -= 7) {
			if(value >>> shift != 0) {
				writeByte(check, value >>> shift | 128);
			}
		}
		writeByte(check, value & 127);
	}

	final void writeString(String text, int check) {
		for(int index = 0; index < text.length(); index++) {
			this.data[this.position++] = LocationSpawn.toCp1252Byte(text.charAt(index), 2174);
		}
		this.data[this.position++] = 0;
	}

	final void writeBytes(int length, int offset, int check, byte[] source) {
		System.arraycopy(source, offset, this.data, this.position, length);
		this.position += length;
	}

	final void putBytes(int length, int offset, int check, byte[] source) {
		writeBytes(length, offset, check, source);
	}

	// the names that the outgoing packets use for the writes above

	final void write(byte check, int value) {
		writeByte(check, value);
	}

	final void append(byte check, int value) {
		writeByte(check, value);
	}

	final void writeSize(byte check, int value) {
		writeByte(check, value);
	}

	final void writeLength(byte check, int value) {
		writeByte(check, value);
	}

	final void writeValue(byte check, int value) {
		writeByte(check, value);
	}

	// VertexBuffer's ignore packet: a size byte and a flag byte (the -82 check of writeByte).
	final void writeInt(byte check, int value) {
		writeByte(check, value);
	}

	final void setMode(int value, int check) {
		writeByte((byte) check, value);
	}

	final void startPacket(int check, int value) {
		writeByte((byte) check, value);
	}

	final void flush(int value, boolean check) {
		writeByte((byte) 0, value);
	}

	final void write(int check, int value) {
		writeShort(value, check);
	}

	final void writeIndex(int value, int check) {
		writeShort(value, check);
	}

	final void writeClass(int value, int check) {
		writeShort(value, check);
	}

	final void writeId(int value, int check) {
		writeShort(value, check);
	}

	final void setScale(int value, int check) {
		writeShort(value, check);
	}

	final void setSourceVarbitIndex(int value, int check) {
		writeShort(value, check);
	}

	final void setTargetVarbitIndex(int value, int check) {
		writeShort(value, check);
	}

	final void setSourceHeightClass(int value, int check) {
		writeShort(value, check);
	}

	final void setTargetHeightClass(int check, int value) {
		writeShort(value, check);
	}

	final void writeShortAlt(int check, int value) {
		writeShortLE(value, check);
	}

	final void writeShortAdd(int value, int check) {
		writeByte((byte) check, value >> 8);
		writeByte((byte) check, value + 128);
	}

	final void writeKey(int check, int value) {
		writeInt(check, value);
	}

	final void writeNameHash(int check, int value) {
		writeInt(check, value);
	}

	final void writeValue(int check, int value) {
		writeInt(check, value);
	}

	final void writeIntValue(int value, int check) {
		writeInt(check, value);
	}

	// HslColor.applySettings' name for writeInt: its caller passes the guard first, then the
	// component's id, which the option's packet carries
	final void setLimit(int check, int value) {
		writeInt(check, value);
	}

	final void setSourceModelKey(int check, int value) {
		writeInt(check, value);
	}

	final void setTargetModelKey(int check, int value) {
		writeInt(check, value);
	}

	final void writeIntAlt(byte check, int value) {
		writeShortLE(value, check);
		writeShortLE(value >> 16, check);
	}

	final void writeText(String text, int check) {
		writeString(text, check);
	}

	final void setText(String text, int check) {
		writeString(text, check);
	}

	/** Puts the size of the last size bytes into the byte before them. */
	final void writeSizeByte(int check, int size) {
		this.data[this.position - size - 1] = (byte) size;
	}

	final void writeLengthByte(int check, int size) {
		writeSizeByte(check, size);
	}

	// ciphers

	/** XTEA, 32 rounds, over the whole 8-byte blocks from start up to end. */
	final void decrypt(int start, int end, int[] key, boolean check) {
		int saved = this.position;
		this.position = start;
		for(int block = (end - start) / 8; block > 0; block--) {
			int v0 = s32();
			int v1 = s32();
			int sum = 0xc6ef3720;
			for(int round = 0; round < 32; round++) {
				v1 -= (v0 << 4 ^ v0 >>> 5) + v0 ^ sum + key[sum >>> 11 & 3];
				sum -= 0x9e3779b9;
				v0 -= (v1 << 4 ^ v1 >>> 5) + v1 ^ sum + key[sum & 3];
			}
			this.position -= 8;
			writeInt(0, v0);
			writeInt(0, v1);
		}
		this.position = saved;
	}

	/** Replaces the bytes written so far by their RSA block, led by its length byte. */
	final void encryptRsa(BigInteger modulus, BigInteger exponent, int check) {
		byte[] plain = new byte[this.position];
		System.arraycopy(this.data, 0, plain, 0, plain.length);
		byte[] encrypted = new BigInteger(plain).modPow(exponent, modulus).toByteArray();
		this.position = 0;
		writeByte((byte) 0, encrypted.length);
		writeBytes(encrypted.length, 0, 0, encrypted);
	}
}
