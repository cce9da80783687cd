/**
 * Holds an element buffer on top of GlBuffer together with a usage value, which the constructor,
 * setData and getOffset can change and getUsage reports. Uploads go through the inherited upload,
 * and flush gives the buffer back to its context. Static blendColor and removeCached do not touch
 * buffer state.
 */
final class ElementBuffer extends GlBuffer {

	static int bindCalls;

	static int uploadCalls;

	static int blendCalls;

	static int flushCalls;

	static int lengthCalls;

	static int writeCalls;

	private int bufferUsage;

	static int notifyCalls;

	ElementBuffer(RenderContext arg0, int arg1, byte[] arg2, int arg3,
			boolean arg4) {
		super(arg0, 34963, arg2, arg3, arg4);
		bufferUsage = arg1;
	}

	// A buffer made without data is filled each frame, so it takes the dynamic usage.
	ElementBuffer(RenderContext context, int type, byte[] data, int length) {
		this(context, type, data, length, data == null);
	}

	public final int getSize(byte arg0) {
		int i = -35 % ((arg0 - 22) / 32);
		lengthCalls++;
		return size;
	}

	public final void setData(byte[] arg0, int arg1, int arg2, int arg3) {
		// The upload sees usage 106 when arg2 is below 6, otherwise the current usage; afterwards
		// the usage becomes arg1 either way.
		writeCalls++;
		if (arg2 < 6)
			bufferUsage = 106;
		upload(arg3, true, arg0);
		bufferUsage = arg1;
	}

	static final void removeCached(int arg0, int arg1) {
		notifyCalls++;
		int n = -44 / ((30 - arg1) / 50);
		FrameRenderer.sceneCache.remove(arg0, 14583);
	}

	static final int blendColor(int arg0, int bg, byte arg2) {
		// Any value other than 96 returns 41 without blending.
		if (arg2 != 96)
			return 41;
		blendCalls++;
		// Red and blue are weighted together under the 0xff00ff mask and green alone under 0xff00,
		// alpha on arg0 and 255 minus alpha on bg, and the two sums are added.
		int alpha = arg0 >>> 198065144;
		int invAlpha = -alpha + 255;
		arg0 = (0xff0000 & alpha * (0xff00 & arg0) | (0xff00ff & arg0) * alpha
				& ~0xff00ff) >>> 1484064808;
		return arg0 + ((~0xff00ff & invAlpha * (0xff00ff & bg)
				| invAlpha * (bg & 0xff00) & 0xff0000) >>> -586872280);
	}

	final void flush(boolean arg0) {
		flushCalls++;
		context.releaseBuffer((byte) 119, this);
		if (arg0)
			getSize((byte) 4);
	}

	public final int getUsage(byte arg0) {
		bindCalls++;
		// Only values of -58 or less give the stored usage; larger ones give 94.
		if (arg0 > -58)
			return 94;
		return bufferUsage;
	}

	public final long getOffset(int arg0) {
		if (arg0 != 9677)
			bufferUsage = -99;
		uploadCalls++;
		return 0L;
	}
}
