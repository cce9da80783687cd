/*
 * Buffers an InputStream through a ring buffer that a daemon worker thread, started in the
 * constructor, fills. run waits while the ring is full, reads as much as fits before the read
 * position and advances writePos; readInto copies out buffered bytes, advances readPos and calls
 * notifyAll to wake the worker. A read failure or end of stream is stored in error and rethrown to
 * readers once the buffered bytes run out, and waitForWorker sets an error to stop the worker and
 * then joins it.
 */
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

final class StreamBuffer2 implements Runnable {
	/** The component that holds the one being dragged (PlayerInput keeps the drag inside it). */
	static ObjectDefinition dragParent;
	private InputStream source;
	private int capacity;
	static int waitCalls = 0;
	private byte[] ringBuffer;
	private int writePos;
	private IOException error;
	private int readPos = 0;
	static int checkCalls = 0;
	private Thread worker;
	static TypeFactory bufferPool = new TypeFactory(3, -1);
	// mouse motion: a size byte, then the samples (GlVertexBuffer.processFrame)
	static TypeFactory motionPacket = new TypeFactory(4, -1);
	static LoginFlags sharedHandle = null;
	static IntCache tablePool = new IntCache(70, 1);
	static int availableCalls = 0;
	static int[] scratchTable = new int[4096];
	static int runCalls = 0;
	static int readCalls = 0;
	static byte[][] tableBanks;
	static ObjectDefinition cachedEntry = null;
	static int initCalls = 0;

	final void waitForWorker(int check) {
		synchronized (this) {
			// A stored error is what makes run return; notifyAll wakes the worker if it is waiting
			// for space, so join can finish.
			if (error == null) error = new IOException("");
			notifyAll();
		}
		waitCalls++;
		try {
			if (check != -14641) checkFlags(-14, 90, 29);
			worker.join();
		} catch (InterruptedException ie) {
		}
	}

	public static void clearStatics(byte check) {
		tableBanks = null;
		sharedHandle = null;
		cachedEntry = null;
		bufferPool = null;
		scratchTable = null;
		if (check <= 81) {
			clearStatics((byte) 39);
		}
		tablePool = null;
	}

	public final void run() {
		boolean flowFlag = client.controlFlag != 0;
		++runCalls;
		for (;;) {
			int avail;
			synchronized (this) {
				for (;;) {
					if (error != null) {
						return;
					}
					// free space up to the read position, keeping one byte so full and empty differ
					if (readPos != 0 || flowFlag) {
						if (writePos >= readPos) {
							// With the writer at or ahead of the reader it fills only to the array
							// end; e.g. capacity 11, readPos 3, writePos 8 gives 3, writePos wraps
							// to 0, and the next pass gives 3 - 0 - 1 = 2.
							avail = capacity - writePos;
							if (flowFlag) {
								avail = readPos + -writePos + -1;
							}
						} else {
							avail = readPos + -writePos + -1;
						}
					} else avail = capacity - writePos + -1;

					// Means avail > 0; with no room the worker waits for the notifyAll in
					// readInto.
					if (~avail < -1) break;
					try {
						this.wait();
					} catch (InterruptedException e) {
						if (!flowFlag) continue;
						break;
					}
				}
			}
			try {
				int read = source.read(ringBuffer, writePos, avail);
				// End of stream is stored as an EOFException so readers see it like any other
				// failure.
				if (read == -1) throw new EOFException();
				synchronized (this) {
					writePos = (writePos - -read) % capacity;
				}
			} catch (IOException e) {
				synchronized (this) {
					error = e;
				}
				return;
			}
		}
	}

	final void initSource(int check) {
		if (check < 89)
			return;
		readCalls += 1;
		source = new NullInputStream();
	}

	static final boolean checkFlags(int flags, int unused, int check) {
		checkCalls += 1;
		if (check != 0) {
			checkFlags(0, 72, 84);
		}
		// True when flags & 24 is nonzero, or when both 512 and 32 are set; e.g. 544 gives true
		// and 512 alone false.
		return ~(flags & 24) != -1 | (flags & 544) == 544;
	}

	final int readInto(int check, int offset, int length, byte[] buf) throws IOException {
		boolean flowFlag = client.controlFlag != 0;
		initCalls += 1;
		// Rejects a negative length or offset and a range that runs past the end of buf.
		if (~length > -1 || ~offset > -1 || ~(length - -offset) < ~buf.length) {
			throw new IOException();
		}
		synchronized (this) {
			int i;
			if (readPos <= writePos) {
				i = writePos + -readPos;
				if (flowFlag) {
					i = writePos + (capacity - readPos);
				}
			} else i = writePos + (capacity - readPos);

			// At most the buffered count is returned, so a call may give fewer bytes than asked,
			// or 0 when nothing is buffered and no error is stored.
			if (~length < ~i) {
				length = i;
			}
			if (length == 0 && error != null) throw new IOException(error.toString());
			// A run that crosses the array end is copied in two parts; e.g. capacity 11, readPos
			// 9, length 4 copies 2 bytes from 9 then 2 from 0, and readPos becomes 2.
			if (readPos - -length <= capacity) {
				ArrayUtil2.copy(ringBuffer, readPos, buf, offset, length);
				if (flowFlag) {
					i = capacity - readPos;
					ArrayUtil2.copy(ringBuffer, readPos, buf, offset, i);
					ArrayUtil2.copy(ringBuffer, 0, buf, offset + i, -i + length);
				}
			} else {
				i = capacity - readPos;
				ArrayUtil2.copy(ringBuffer, readPos, buf, offset, i);
				ArrayUtil2.copy(ringBuffer, 0, buf, offset + i, length + -i);
			}
			readPos = (readPos + length) % capacity;
			if (check > -110) {
				checkFlags(116, 84, 80);
			}
			this.notifyAll();
		}
		return length;
	}

	final boolean available(boolean check, int count) throws IOException {
		++availableCalls;
		if (!check) checkFlags(92, -103, -30);
		// count must be from 1 to capacity - 1; true once that many bytes are buffered, otherwise
		// the stored error is thrown or false returned.
		if (~count >= -1 || count >= capacity) throw new IOException();
		synchronized (this) {
			int i;
			if (~readPos < ~writePos) {
				i = writePos + capacity - readPos;
				if (client.controlFlag != 0) {
					i = writePos + -readPos;
				}
			} else i = writePos + -readPos;

			if (~count >= ~i) return true;
			else if (error != null) throw new IOException(error.toString());
			else return false;
		}
	}

	/** The bytes buffered so far; the stored error is thrown once none are left. */
	final int buffered() throws IOException {
		synchronized (this) {
			int count = writePos >= readPos ? writePos - readPos : writePos + capacity - readPos;
			if (count == 0 && error != null) throw new IOException(error.toString());
			return count;
		}
	}

	StreamBuffer2(InputStream stream, int size) {
		writePos = 0;
		// One spare byte keeps a full ring distinct from an empty one, so size bytes can be
		// buffered.
		capacity = size - -1;
		source = stream;
		ringBuffer = new byte[capacity];
		worker = new Thread(this);
		worker.setDaemon(true);
		worker.start();
	}
}
