/*
 * Holds one Direct3D index buffer for a GraphicsDevice and tracks its size, format and lock state.
 * resize works out the byte size from the format's element size and only reallocates when that
 * size is larger than the current allocation, so storage grows but does not shrink until
 * releaseBuffer resets both sizes to zero. Writing goes through mapBuffer, which locks the whole
 * allocation into the device's shared lockBuffer, and then flushMapped, which unlocks it; the
 * locked flag stops a second lock until the unlock succeeds.
 */
import jaclib.memory.Buffer;

import jagdx.IDirect3DIndexBuffer;
import jagdx.te;

final class DynamicIndexBuffer implements Disposable2 {
	
	IDirect3DIndexBuffer	indexBuffer;
	private boolean			dynamic;
	private int				byteSize;
	private TextureFormat	format;
	private GraphicsDevice	device;
	private int				allocatedSize;
	private boolean			locked = false;
	
	public final TextureFormat getIndexBuffer(byte marker) {
		if (marker > -33) {
			this.mapBuffer(false, (byte) -35);
		}
		return this.format;
	}
	
	public final int getSize(byte marker) {
		if (marker != 54) {
			this.getIndexBuffer((byte) -12);
		}
		return this.byteSize;
	}
	
	public final void resize(int count, int marker) {
		this.byteSize = this.format.elementSize * count;
		if (marker != 30419) {
			this.format = (TextureFormat) null;
		}
		// The complemented comparison holds exactly when byteSize is greater than allocatedSize;
		// for example an element size of 2 and a count of 300 give 600 bytes, which reallocates
		// only if fewer than 600 bytes are allocated.
		if (~this.byteSize < ~this.allocatedSize) {
			// Write-only usage, plus dynamic usage in the default pool for dynamic buffers.
			int usage = 8;
			int pool;
			if (this.dynamic) {
				pool = 0;
				usage |= 512;
			} else {
				pool = 1;
			}
			if (null != this.indexBuffer) {
				this.indexBuffer.a((byte) -77);
			}
			// 101 and 102 are Direct3D's 16-bit and 32-bit index formats; pool 0 is the default
			// pool and pool 1 the managed pool.
			this.indexBuffer = this.device.d3dDevice.a(this.byteSize, usage, TextureFormat.INDEX16 == this.format ? 101 : 102, pool, this.indexBuffer);
			// The allocation is recorded so that a later resize to the same or a smaller count
			// reuses this buffer.
			this.allocatedSize = this.byteSize;
		}
	}
	
	public final void releaseBuffer(byte marker) {
		if (null != this.indexBuffer) {
			this.indexBuffer.a((byte) -81);
			this.indexBuffer = null;
		}
		this.byteSize = 0;
		if (marker != 33) {
			this.releaseBuffer((byte) -53);
		}
		this.allocatedSize = 0;
	}
	
	/**
	 * Returns true only when a lock was held and the unlock result passes the te.a check; only
	 * then is the locked flag cleared.
	 */
	public final boolean flushMapped(boolean flag) {
		if (!this.locked || !te.a(2005530599, this.indexBuffer.Unlock())) {
			if (!flag) {
				this.flushMapped(true);
			}
			return false;
		} else {
			this.locked = false;
			return true;
		}
	}
	
	public final Buffer mapBuffer(boolean discard, byte marker) {
		if (null != this.indexBuffer) {
			// The discard flag is honoured only for dynamic buffers, and the lock always spans the
			// whole allocation rather than just byteSize.
			discard &= this.dynamic;
			if (!this.locked && te.a(2005530599, this.indexBuffer.Lock(0, this.allocatedSize, discard ? 8192 : 0, this.device.lockBuffer))) {
				this.locked = true;
				return this.device.lockBuffer;
			} else {
				if (marker != 67) {
					this.locked = true;
				}
				return null;
			}
		} else {
			return null;
		}
	}
	
	DynamicIndexBuffer(GraphicsDevice device, TextureFormat format, boolean dynamic) {
		this.device = device;
		this.dynamic = dynamic;
		this.format = format;
	}
}
