/*
 * Wraps a Direct3D vertex buffer whose capacity only grows. bindLocation records the stream id and
 * byte count, and reallocates only when the request exceeds what is held. uploadData binds and
 * then copies a Source through the buffer. mapBuffer and flushMapped pair a lock of the whole
 * allocation with its unlock, tracked by the locked flag, and the mapped memory is the device's
 * shared lockBuffer.
 */
import jaclib.memory.Buffer;
import jaclib.memory.Source;

import jagdx.IDirect3DVertexBuffer;
import jagdx.te;

final class DirectVertexBuffer implements VertexBuffer2 {
	private int allocatedCount;
	IDirect3DVertexBuffer vertexBuffer;
	private boolean locked = false;
	private byte streamId;
	private int requestedCount;
	private boolean dynamic;
	private GraphicsDevice device;

	public final boolean bindLocation(int size, int stride, int uniqueId) {
		streamId = (byte) size;
		requestedCount = stride;
		if (uniqueId != -26802)
			return true;
		// Same as allocatedCount < requestedCount, so a buffer of 1000 given a request of 600 is
		// kept, and only 600 is stored as the count to write.
		if (~allocatedCount > ~requestedCount) {
			int v3 = 8;
			if (dynamic) {
				v3 |= 0x200;
			}
			if (vertexBuffer != null)
				vertexBuffer.a((byte) -40);
			vertexBuffer = device.d3dDevice.a(requestedCount, v3, 0,
					!dynamic ? 1 : 0, vertexBuffer);
			allocatedCount = requestedCount;
		}
		return vertexBuffer != null;
	}

	/**
	 * Any argument above -13 also clears dynamic, which removes the 0x200 creation flag and the
	 * 8192 lock and write flags from later calls.
	 */
	final int getStreamId(int out) {
		if (out > -13)
			dynamic = false;
		return streamId;
	}

	public final boolean flushMapped(boolean a) {
		if (!locked || !te.a(2005530599, vertexBuffer.Unlock()))
			return !a;
		locked = false;
		return true;
	}

	public final void releaseBuffer(byte arg0) {
		if (vertexBuffer != null) {
			vertexBuffer.a((byte) -21);
			vertexBuffer = null;
		}
		// Only 33 zeroes the counts, so the next bindLocation reallocates for any positive
		// request.
		if (arg0 != 33)
			return;
		requestedCount = 0;
		allocatedCount = 0;
	}

	public final boolean uploadData(Source os, int stride, int count, int case3) {
		// The stride becomes the stream id and count becomes the number of bytes written from
		// offset 0.
		if (bindLocation(stride, count, -26802))
			return vertexBuffer.a(os, 0, 0, requestedCount, !dynamic ? 0 : 8192);
		if (case3 <= 7)
			return false;
		return false;
	}

	public final int getSize(byte arg0) {
		if (arg0 != 54)
			return -7;
		return requestedCount;
	}

	public final Buffer mapBuffer(boolean readOnly, byte mode) {
		if (null == vertexBuffer)
			return null;
		// The 8192 lock flag is used only for dynamic buffers.
		readOnly &= dynamic;
		// Mode 67 gives 2005530532 + 67 = 2005530599, the same first argument flushMapped passes
		// to te.a.
		if (locked || !te.a(2005530532 + mode, vertexBuffer.Lock(0, allocatedCount,
				readOnly ? 8192 : 0, device.lockBuffer))) {
			if (mode != 67)
				dynamic = true;
			return null;
		}
		locked = true;
		return device.lockBuffer;
	}

	DirectVertexBuffer(GraphicsDevice device, boolean dynamic) {
		this.device = device;
		this.dynamic = dynamic;
	}
}
