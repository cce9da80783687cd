/*
 * Wraps a FileHandle with a logical cursor, a read window and a pending write buffer, so that
 * small reads and writes avoid touching the underlying file. Writes that fit are gathered in
 * pageBuffer while they stay contiguous. flushPending pushes them to the handle when a
 * non-contiguous or overflowing write arrives, or when sync is called. Reads are served from the
 * pending buffer, the window (refilled by fillWindow) or the handle directly, and any newer
 * pending bytes are then laid over the result. remotePosition tracks the handle's own cursor so
 * that most seeks can be skipped; static helpers also create nodes in ValueResolver.levelData and
 * pass released caches to io.pool.
 */
import java.io.EOFException;
import java.io.File;
import java.io.IOException;

/**
 * File wrapper with a read window and a pending write buffer in front of the underlying file.
 */
final class CacheFile {
    /** The ignored names as the server displays them, by index (ScaleFilter.labels). */
    static String[] names = new String[100];

    /**
     * Offset where the handle's cursor is believed to be. It is set to -1 after an IOException, so
     * it matches no valid offset and the next access must seek.
     */
    private long remotePosition;
    private FileHandle file;
    /**
     * File offset of window[0]; -1 while the window holds nothing. windowLength counts the valid
     * bytes in window.
     */
    private long windowStart;
    private int windowLength;
    private byte[] window;
    /**
     * Logical cursor used by read and write; seek changes only this value and leaves the handle
     * alone.
     */
    private long position;
    /**
     * Known file length, raised whenever data reaching past it is written to the handle.
     */
    private long length;
    private int bufferedLength;
    private byte[] pageBuffer;
    /**
     * File offset of pageBuffer[0], or -1 when no write is pending. bufferedLength is how many
     * bytes of pageBuffer hold pending data.
     */
    private long pageStart;
    /**
     * Largest end offset ever written through this object. It starts at the file length and is
     * raised by every write call, even one that returns early.
     */
    private long highWater;
    static String[] cacheNames = new String[100];
    static int readCount;
    static int writeCount;
    static int fillCount;
    static int flushCalls;
    static int writeAllCount;
    static int fileAccessCount;
    static int seekCount;
    static int highWaterCalls;
    static int ignoredStaticCount;
    static int syncCount;
    static int[] scratch = new int[14];
    static short mode = 1;

    final void write(int offset, int count, byte[] data, int guard) throws IOException {
        int debugFlag = client.flowFlag;
        writeCount++;
        try {
            // Equivalent to position + count > highWater, since ~a < ~b holds exactly when a > b.
            if (~(position - -count) < ~highWater)
                highWater = count + position;
            // Means pageStart != -1 and the new write starts before the pending data or after its
            // end. Such a write cannot extend the buffer contiguously, so the pending bytes are
            // flushed first.
            if (~pageStart != 0 && (~pageStart < ~position || position > pageStart + bufferedLength))
                flushPending((byte) -23);

            if (guard <= 123)
                return;

            // The write starts inside the pending buffer but runs past pageBuffer's capacity. The
            // buffer is filled to the end, flushed whole, and the rest of the write is handled
            // below as a fresh write.
            if (pageStart != -1 && pageBuffer.length + pageStart < (long) count + position) {
                int length = (int) (-position + pageBuffer.length + pageStart);
                ArrayUtil2.copy(data, offset, pageBuffer, (int) (-pageStart + position), length);
                count -= length;
                offset += length;
                position += length;
                bufferedLength = pageBuffer.length;
                flushPending((byte) -23);
            }

            // Taken when count exceeds pageBuffer.length; otherwise a positive count is buffered
            // in the else branch.
            if (~pageBuffer.length > ~count) {
                // too large to buffer: write straight through and update the overlapping part of the read window
                if (~remotePosition != ~position) {
                    file.seek(position, 0);
                    remotePosition = position;
                }
                file.write(data, offset, -20626, count);
                remotePosition += count;
                if (length < remotePosition)
                    length = remotePosition;

                // Bytes just written may also sit in the read window, so the overlapping range is
                // copied into window to keep later reads current. With flowFlag zero, the start is
                // position if it lies inside the window, else windowStart if the write covers it.
                long overlapStart = -1L;
                if (~windowStart >= ~position && ~(windowStart + windowLength) < ~position)
                    overlapStart = position;
                else if (windowStart >= position && ~(position - -(long) count) < ~windowStart)
                    if (debugFlag != 0)
                        overlapStart = position;
                    else
                        overlapStart = windowStart;
                // The end is the write end if it falls inside the window, else the window end.
                // Example: window [100,200), write at 150 of 100 bytes gives overlap [150,200),
                // copying data[offset..offset+50) to window[50..100).
                long overlapEnd = -1L;
                if (~windowStart > ~(count + position) && (long) count + position <= (long) windowLength + windowStart)
                    overlapEnd = count + position;
                else if ((long) windowLength + windowStart > position && ~(windowLength + windowStart) >= ~(count + position))
                    if (debugFlag != 0)
                        overlapEnd = (long) count + position;
                    else
                        overlapEnd = (long) windowLength + windowStart;
                if (overlapStart > -1L && overlapStart < overlapEnd) {
                    int offset2 = (int) (offset + (overlapStart - position));
                    int dstOffset = (int) (overlapStart - windowStart);
                    int length = (int) (-overlapStart + overlapEnd);
                    ArrayUtil2.copy(data, offset2, window, dstOffset, length);
                }
                position += count;
            } else if (~count < -1) {
                // First byte of a new pending run: the buffer is anchored at the current position.
                if (pageStart == -1L)
                    pageStart = position;
                ArrayUtil2.copy(data, offset, pageBuffer, (int) (-pageStart + position), count);
                position += count;
                // bufferedLength only grows, so rewriting earlier bytes inside the buffer keeps
                // the longer extent.
                if (~(position - pageStart) < (long) ~bufferedLength)
                    bufferedLength = (int) (position - pageStart);
            }
        } catch (IOException e) {
            // The handle's cursor is unknown after a failed write, so later calls are made to
            // seek.
            remotePosition = -1L;
            throw e;
        }
    }

    /**
     * Returns the highest end offset written so far.
     */
    final long getHighWater(int guard) {
        if (guard != 100)
            getHighWater(70);
        highWaterCalls++;
        return highWater;
    }

    final void seek(byte guard, long pos) throws IOException {
        if (guard >= -93)
            scratch = null;
        seekCount++;
        // A negative offset is rejected with the file's path in the message; any non-negative
        // offset, even past the end, is accepted.
        if (pos < 0L)
            throw new IOException((new StringBuffer()).append("Invalid seek to ").append(pos).append(" in file ").append(getFile(true)).toString());
        else {
            position = pos;
            return;
        }
    }

    public static void clearStatics(int guard) {
        int unused = 40 % ((-78 - guard) / 35);
        scratch = null;
        cacheNames = null;
    }

    private final File getFile(boolean guard) {
        // Counts the call and resolves the File through the handle.
        fileAccessCount++;
        if (!guard)
            mode = -122;
        return file.getFile((byte) 26);
    }

    final void read(int guard, byte[] buf) throws IOException {
        // Reads exactly buf.length bytes from the current position, throwing EOFException if the
        // file ends first. Guard 109 passes the main read's guard check.
        read(buf.length, buf, 109, 0);
        writeAllCount++;
        if (guard >= -7)
            windowStart = -114L;
    }

    static final void ensureTiles(int maxLevel, int x, int y) {
        // Whether the level-0 entry at (x, y) already has a parent is decided once, before any
        // node is created. Every ChainNode the loop creates at a null level then gets typeByte
        // incremented.
        boolean hasTile = false;
        if (ValueResolver.levelData[0][x][y] != null && ValueResolver.levelData[0][x][y].parent != null)
            hasTile = true;
        for (int level = maxLevel; level >= 0; level--)
            if (ValueResolver.levelData[level][x][y] == null) {
                ValueResolver.levelData[level][x][y] = new ChainNode(level, x, y);
                if (hasTile)
                    ((ChainNode) (ValueResolver.levelData[level][x][y])).typeByte++;
            }
    }

    final void read(int length, byte[] buf, int guard, int offset) throws IOException {
        int debugFlag = client.flowFlag;
        readCount++;
        try {
            // Rejects a request that overruns buf; the exception value is the number of bytes past
            // the end.
            if (~buf.length > ~(length + offset))
                throw new ArrayIndexOutOfBoundsException(-buf.length + (length + offset));
            if (guard <= 103)
                ensureTiles(-31, 17, -43);
            // Fast path: the whole request lies inside the pending write data, so nothing is read
            // from the file.
            if (pageStart != -1L && position >= pageStart && ~(position + length) >= ~(pageStart + bufferedLength)) {
                ArrayUtil2.copy(pageBuffer, (int) (-pageStart + position), buf, offset, length);
                position += length;
                return;
            } else {
                long requestedStart = position;
                int requestedLength = length;
                int requestedOffset = offset;
                // The cursor lies inside the window: copy as much as the window still holds past
                // position, capped at length.
                if (windowStart <= position && ~(windowLength + windowStart) < ~position) {
                    int remainingFromWindow = (int) ((long) windowLength - -windowStart - position);
                    if (remainingFromWindow > length)
                        remainingFromWindow = length;
                    ArrayUtil2.copy(window, (int) (position - windowStart), buf, offset, remainingFromWindow);
                    length -= remainingFromWindow;
                    position += remainingFromWindow;
                    offset += remainingFromWindow;
                }
                fill: {
                    // What remains is larger than the whole window. With flowFlag zero the loop
                    // alternates a check that stops once length reaches 0 with a handle read that
                    // stops on -1, then skips the window fill. A short file leaves length
                    // positive.
                    if (window.length < length) {
                        // larger than the window: read directly from the file
                        file.seek(position, 0);
                        remotePosition = position;
                        boolean checkRemaining = debugFlag == 0;
                        while (true) {
                            if (checkRemaining) {
                                if (~length >= -1)
                                    break;
                            } else {
                                int read = file.read(buf, (byte) -10, offset, length);
                                if (read == -1)
                                    break;
                                offset += read;
                                position += read;
                                length -= read;
                                remotePosition += read;
                            }
                            checkRemaining = !checkRemaining;
                        }
                        if (debugFlag == 0)
                            break fill;
                    }
                    // Otherwise reload the window at position and copy up to windowLength bytes;
                    // fewer arrive at end of file.
                    if (length > 0) {
                        fillWindow(8);
                        int copyLen = length;
                        if (copyLen > windowLength)
                            copyLen = windowLength;
                        ArrayUtil2.copy(window, 0, buf, offset, copyLen);
                        length -= copyLen;
                        offset += copyLen;
                        position += copyLen;
                    }
                }
                if (pageStart != -1L) {
                    // Pending data may begin beyond what the file holds. The gap between the
                    // cursor and pageStart is filled with zeros, but never past the end of the
                    // request (pad is a target index into buf).
                    if (position < pageStart && ~length < -1) {
                        // zero-fill the gap up to the start of the pending write buffer
                        int pad = (int) (pageStart - position) + offset;
                        boolean checkEnd = true;
                        if (~pad < ~(length + offset)) {
                            pad = offset + length;
                            checkEnd = debugFlag == 0;
                        }
                        while (true) {
                            if (checkEnd) {
                                if (pad <= offset)
                                    break;
                            } else {
                                buf[offset++] = 0;
                                length--;
                                position++;
                            }
                            checkEnd = !checkEnd;
                        }
                    }
                    // Pending bytes are newer than the file, so their overlap with the original
                    // request [requestedStart, requestedStart+requestedLength) is copied over
                    // whatever the window or handle supplied.
                    long overlapStart = -1L;
                    boolean startsInRequest = requestedStart <= pageStart && ~pageStart > ~(requestedStart + requestedLength);
                    if (startsInRequest)
                        overlapStart = pageStart;
                    if ((!startsInRequest || debugFlag != 0) && ~pageStart >= ~requestedStart && (long) bufferedLength + pageStart > requestedStart)
                        overlapStart = requestedStart;
                    // Example: file length 100, pending [100,120), read of 30 at 90. The window
                    // gives 10 bytes, overlap [100,120) is copied to buf offset+10, and position
                    // moves to 120 with length 0.
                    long overlapEnd = -1L;
                    if (~(pageStart + bufferedLength) < ~requestedStart && ~(pageStart + bufferedLength) >= ~(requestedLength + requestedStart))
                        overlapEnd = pageStart + bufferedLength;
                    else if (pageStart < requestedStart - -requestedLength && pageStart - -bufferedLength >= requestedLength + requestedStart)
                        if (debugFlag != 0)
                            overlapEnd = (long) bufferedLength + pageStart;
                        else
                            overlapEnd = requestedLength + requestedStart;
                    if (overlapStart > -1L && overlapEnd > overlapStart) {
                        int srcStart = (int) (overlapStart - pageStart);
                        int dstStart = (int) (-requestedStart + overlapStart);
                        int copyLen = (int) (-overlapStart + overlapEnd);
                        ArrayUtil2.copy(pageBuffer, srcStart, buf, requestedOffset - -dstStart, copyLen);
                        // If the overlap reaches beyond what was read from the file, the cursor
                        // jumps to its end and those bytes no longer count as missing.
                        if (~overlapEnd < ~position) {
                            length = (int) (length - (-position + overlapEnd));
                            position = overlapEnd;
                        }
                    }
                }
            }
        } catch (IOException e) {
            remotePosition = -1L;
            throw e;
        }
        // Bytes neither the file nor the pending buffer could supply mean the read ran past the
        // data.
        if (length > 0)
            throw new EOFException();
        else
            return;
    }

    static final void releaseAll(boolean guard) {
        ignoredStaticCount++;
        // Each listed cache's release result is handed to io.pool.add with -1, followed by the
        // TickQueue and SharedCache results.
        io.pool.add(-1, ElementSource.cache.release(guard));
        io.pool.add(-1, Depot.cache.release(true));
        io.pool.add(-1, Archive.cache.release(true));
        io.pool.add(-1, Vault.cache.release(guard));
        io.pool.add(-1, Reserve.cache.release(true));
        io.pool.add(-1, Repository.cache.release(true));
        io.pool.add(-1, Catalog.cache.release(true));
        io.pool.add(-1, Ledger.cache.release(true));
        io.pool.add(-1, Register.cache.release(true));
        io.pool.add(-1, Inventory.cache.release(true));
        io.pool.add(-1, Warehouse.cache.release(true));
        io.pool.add(-1, Stockpile.cache.release(true));
        io.pool.add(-1, Storehouse.cache.release(true));
        io.pool.add(-1, Cellar.cache.release(true));
        io.pool.add(-1, Cabinet.cache.release(guard));
        io.pool.add(-1, Locker.cache.release(true));
        io.pool.add(-1, Chest.cache.release(true));
        io.pool.add(-1, Hoard.cache.release(true));
        io.pool.add(-1, Stash.cache.release(guard));
        io.pool.add(-1, Chest.spareCache.release(guard));
        io.pool.add(-1, Shelf.cache.release(true));
        io.pool.add(-1, Rack.cache.release(true));
        io.pool.add(-1, Crate.cache.release(guard));
        io.pool.add(-1, Bin.cache.release(true));
        io.pool.add(-1, Drawer.cache.release(true));
        io.pool.add(-1, Trunk.cache.release(guard));
        io.pool.add(-1, Coffer.cache.release(true));
        io.pool.add(-1, Bunker.cache.release(true));
        io.pool.add(-1, Silo.cache.release(guard));
        io.pool.add(-1, Hold.cache.release(true));
        io.pool.add(-1, Magazine.cache.release(true));
        io.pool.add(-1, Cabinet.spareCache.release(guard));
        io.pool.add(-1, TickQueue.getVersion((byte) 126));
        io.pool.add(-1, SharedCache.release(33985));
    }

    final void sync(int guard) throws IOException {
        syncCount++;
        // Pending bytes must reach the handle before it is flushed.
        flushPending((byte) -23);
        file.flush((byte) 106);
        if (guard != 0)
            getHighWater(43);
    }

    private final void flushPending(byte guard) throws IOException {
        int debugFlag = client.flowFlag;
        if (guard != -23)
            bufferedLength = -46;
        // Same as pageStart != -1: there is pending data to write.
        if (~pageStart != 0) {
            if (~remotePosition != ~pageStart) {
                // With the -23 that every caller here passes, this argument evaluates to 0, as in
                // the other seek calls.
                file.seek(pageStart, guard ^ 0xffffffe9);
                remotePosition = pageStart;
            }
            // With guard -23 the third argument is -20626, the same value write passes for its
            // direct writes.
            file.write(pageBuffer, 0, guard ^ 0x5087, bufferedLength);
            remotePosition += bufferedLength;
            if (~length > ~remotePosition)
                length = remotePosition;
            // keep the read window in step with the data just written
            long overlapStart = -1L;
            long overlapEnd = -1L;
            if (~windowStart >= ~pageStart && windowStart + windowLength > pageStart)
                overlapStart = pageStart;
            else if (pageStart <= windowStart && ~(pageStart - -bufferedLength) < ~windowStart)
                if (debugFlag != 0)
                    overlapStart = pageStart;
                else
                    overlapStart = windowStart;
            if (~windowStart > ~(pageStart + bufferedLength) && pageStart - -bufferedLength <= windowLength + windowStart)
                overlapEnd = pageStart + bufferedLength;
            else if (~(windowStart + windowLength) < ~pageStart && ~(bufferedLength + pageStart) <= ~(windowLength + windowStart))
                if (debugFlag != 0)
                    overlapEnd = (long) bufferedLength + pageStart;
                else
                    overlapEnd = windowStart - -windowLength;
            // Means overlapStart > -1 and overlapStart < overlapEnd.
            if (~overlapStart < 0L && ~overlapStart > ~overlapEnd) {
                int srcOffset = (int) (-pageStart + overlapStart);
                int dstOffset = (int) (overlapStart + -windowStart);
                int overlapLen = (int) (overlapEnd + -overlapStart);
                ArrayUtil2.copy(pageBuffer, srcOffset, window, dstOffset, overlapLen);
            }
            // Marks the buffer empty; the next buffered write re-anchors it at its own position.
            pageStart = -1L;
            bufferedLength = 0;
        }
        flushCalls++;
    }

    private final void fillWindow(int guard) throws IOException {
        int debugFlag = client.flowFlag;
        fillCount++;
        // The old window contents are dropped before reloading from the current position.
        windowLength = 0;
        if (position != remotePosition) {
            file.seek(position, 0);
            remotePosition = position;
        }
        windowStart = position;
        boolean checkSpace = debugFlag == 0;
        while (true) {
            if (checkSpace) {
                // Stops once the window is full; a read result of -1 (end of file) stops it
                // earlier, leaving windowLength short.
                if (~window.length >= ~windowLength)
                    break;
            } else {
                int maxTransfer = -windowLength + window.length;
                // Caps one transfer at 200000000 bytes.
                if (~maxTransfer < -200000001)
                    maxTransfer = 200000000;
                int transferred = file.read(window, (byte) -12, windowLength, maxTransfer);
                if (~transferred == 0)
                    break;
                windowLength += transferred;
                remotePosition += transferred;
            }
            checkSpace = !checkSpace;
        }
        int unused = -95 / ((guard - -70) / 52);
    }

    CacheFile(FileHandle file, int windowSize, int bufferSize)
            throws IOException {
        // -1 marks both the read window and the pending buffer as empty, so neither read path
        // matches before data is loaded.
        windowStart = -1L;
        pageStart = -1L;
        bufferedLength = 0;
        this.file = file;
        length = file.getLength(0);
        // The high-water mark starts at the existing file length, so later writes raise it only
        // when they go past that length.
        highWater = length;
        window = new byte[windowSize];
        pageBuffer = new byte[bufferSize];
        position = 0L;
    }
}
