// Stand-in for the native-memory library's writer: writes values into a Buffer at a moving position.
package jaclib.memory;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class Stream {
	private final ByteBuffer bigEndian;
	private final ByteBuffer littleEndian;
	private int position;

	public Stream(Buffer buffer) {
		bigEndian = buffer.bytes.duplicate().order(ByteOrder.BIG_ENDIAN);
		littleEndian = buffer.bytes.duplicate().order(ByteOrder.LITTLE_ENDIAN);
	}

	/** True when this machine stores numbers little-endian, so the little-endian writers give its own order. */
	public static boolean a() {
		return ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN;
	}

	/** Float, big-endian. */
	public void a(float value) {
		bigEndian.putFloat(position, value);
		position += 4;
	}

	/** Float, little-endian. */
	public void b(float value) {
		littleEndian.putFloat(position, value);
		position += 4;
	}

	/** 32-bit int, big-endian. */
	public void a(int value) {
		bigEndian.putInt(position, value);
		position += 4;
	}

	/** 32-bit int, little-endian. */
	public void d(int value) {
		littleEndian.putInt(position, value);
		position += 4;
	}

	/** Low 16 bits, big-endian. */
	public void b(int value) {
		bigEndian.putShort(position, (short) value);
		position += 2;
	}

	/** Low 16 bits, little-endian. */
	public void f(int value) {
		littleEndian.putShort(position, (short) value);
		position += 2;
	}

	/** Four colour bytes in red, green, blue, alpha order. */
	public void a(byte red, byte green, byte blue, byte alpha) {
		c(red);
		c(green);
		c(blue);
		c(alpha);
	}

	/** Four colour bytes in blue, green, red, alpha order. */
	public void b(byte red, byte green, byte blue, byte alpha) {
		c(blue);
		c(green);
		c(red);
		c(alpha);
	}

	/** Low 8 bits. */
	public void c(int value) {
		bigEndian.put(position++, (byte) value);
	}

	/** Moves the write position to a byte offset. */
	public void e(int position) {
		this.position = position;
	}

	/** The write position, i.e. the bytes written when writing started at 0. */
	public int b() {
		return position;
	}

	/** Ends the writing. Every value already went straight into the buffer, so nothing is left to flush. */
	public void c() {
	}
}
