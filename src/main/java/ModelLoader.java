/**
 * Allocates a byte buffer of 2 * arg0 * arg1 * arg2 bytes, which the inherited generate fills. It
 * then writes values into the buffer as identical byte pairs, and offers a static factory that
 * builds an AnimationState from a SceneRenderer's getters.
 */
final class ModelLoader extends MinimapRenderer {
	private byte[] pixelBuffer;
	static int createCount;
	static int fillCount2;
	static TypeFactory cacheKey;
	static int writeCount;
	static ByteStream archive;
	static SizedHolder cache3;
	public static void releaseStatics2(byte arg0) {
		// The divisor is zero for arg0 from -45 to 17, which throws ArithmeticException before any
		// static is cleared.
		int check = 108 / ((-14 - arg0) / 32);
		pending = null;
		cache3 = null;
		archive = null;
		cacheKey = null;
	}

	static {
		cacheKey = new TypeFactory(68, 2);
		cache3 = new SizedHolder(9, 17);
	}

	static final AnimationState createEntry(int arg0, SceneRenderer arg1, int arg2, int arg3, int arg4) {
		++createCount;
		if(arg1 == null) {
			return null;
		}
		if(arg0 != 255) {
			return null;
		}
		return new AnimationState(arg2, arg3, arg4, arg1.getZoom(), arg1.getRotation(), arg1.getMode(), arg1.getCycle(), arg1.getDepth(), arg1.getSceneHeight(), arg1.getCount());
	}

	static GroupCache pending;
	static float scale;
	final byte[] allocateBuffer(int arg0, int arg1, int arg2, byte arg3) {
		// The buffer is replaced even when arg3 isn't 66 and null is returned.
		this.pixelBuffer = new byte[2 * (arg0 * arg1 * arg2)];
		fillCount2++;
		if(arg3 != 66) {
			return null;
		}
		this.generate(arg0, arg2, arg1, -23747);
		return this.pixelBuffer;
	}

	final void writeByte(byte arg0, int arg1, int arg2) {
		if(arg2 != 768203713) {
			createEntry(0, null, -82, 40, 86);
		}
		++writeCount;
		int offset = arg1 * 2;
		// The shift count reduces to 1, so the value is the unsigned byte halved plus 127: 255
		// gives 254 and 0 gives 127. It is stored at arg1 * 2 and at the byte after it.
		arg0 = (byte) (127 + ((arg0 & 255) >> -222677599));
		this.pixelBuffer[offset++] = arg0;
		this.pixelBuffer[offset] = arg0;
	}

	public ModelLoader() {
		super(12, 5, 16, 2, 2, 0.45F);
	}
}
