/*
 * Allocates the working int arrays and ten TriangleRenderer instances of one AppletHost subclass,
 * building the renderers from the inherited renderer, and adds small static helpers. Long rows
 * hold 8191 + Model4.reciprocalScale entries and the per-vertex arrays follow Model4.vertexLimit,
 * values read at construction. resetStream swaps in a new PassState, and releaseStatics nulls the
 * shared static tables.
 */
import java.awt.Color;

final class RenderBuffers extends AppletHost {
	/** Outgoing packet: an int that scripts send (3110). */
	static TypeFactory idPacket = new TypeFactory(84, 4);

	public static void releaseStatics(int arg0) {
		defaultColors = null;
		byteCache = null;
		tileGrid = null;
		if(arg0 != 512) {
			activeTrack = -41;
		}

	}

	RenderBuffers(SoftwareRenderer2 arg0) {
		super(arg0);
		this.channelBuffers = new int[12][8191 + Model4.reciprocalScale];
		this.sampleOut = new int[2200];
		this.leftBuffer = new int[8191 + Model4.reciprocalScale];
		this.mixBuffer = new int[Model4.reciprocalScale + 8191];
		this.outputGains = new int[32];
		this.channelVolumes = new int[12];
		this.sampleStream = new PassState(arg0);
		this.sharedModel = new TriangleRenderer(renderer);
		this.shadowModel = new TriangleRenderer(renderer);
		this.linkedModel = new TriangleRenderer(renderer);
		this.mergeModel = new TriangleRenderer(renderer);
		this.copyModel = new TriangleRenderer(renderer);
		this.lastModel = new TriangleRenderer(renderer);
		this.tempModel = new TriangleRenderer(renderer);
		this.animModel = new TriangleRenderer(renderer);
		this.litModel = new TriangleRenderer(renderer);
		this.boundsModel = new TriangleRenderer(renderer);
	}

	final void resetStream(int arg0) {
		if(arg0 >= -106) {
			byteCache = null;
		}

		resetCount++;
		this.sampleStream = new PassState(renderer);
	}

	static final byte[] copyBytes(int arg0, int arg1, byte[] arg2, byte arg3) {
		// Throws ArithmeticException unless arg3 is at most 11 or at least 109; otherwise returns
		// a new array holding arg0 bytes of arg2 from offset arg1.
		int check = -3 % ((arg3 - 60) / 49);
		decodeCount++;
		byte[] copy = new byte[arg0];
		ArrayUtil2.copy(arg2, arg1, copy, 0, arg0);
		return copy;
	}

	static final boolean hasMaskBit(byte arg0, int arg1, int arg2) {
		if(arg0 < 94) {
			bitCount(-118, -43);
		}

		mixTicks++;
		// True when arg1 shares any bit with the mask 0x84080: 0x80 gives true, 0x100 gives false.
		if(~(arg1 & 0x84080) == -1) {
			return false;
		}
		else {
			return true;
		}
	}

	// Counts the set bits of arg1; arg0 masks the second pairing step.
	static final int bitCount(int arg0, int arg1) {
		// Shift counts keep their low five bits, so the steps shift by 1, 2, 4, 8 and 16. With
		// arg0 = 0xcccccccc and arg1 = 11 (binary 1011), the pair sums give 6, the nibble sum
		// gives 3, and 3 is returned.
		arg1 = ((0xaaaaaaab & arg1) >>> -17724255) + (arg1 & 1431655765);
		bitCountCalls++;
		arg1 = ((arg0 & arg1) >>> 202011266) + (858993459 & arg1);
		arg1 = (arg1 >>> -1064559196) + arg1 & 252645135;
		arg1 += arg1 >>> 1437552040;
		arg1 += arg1 >>> -1979102704;
		return arg1 & 255;
	}

	int[][] sampleBuffer = new int[32][512];
	int[] leftBuffer;
	PassState sampleStream;
	int[][] channelBuffers;
	static int decodeCount;
	int[] mixBuffer;
	int[] channelVolumes;
	static int bitCountCalls;
	static int resetCount;
	int[] channelOffsets = new int[12];
	int[] sampleOut;
	static int mixTicks;
	static int activeTrack = -1;

	static TypeFactory byteCache = new TypeFactory(22, 2);
	static Color[] defaultColors = new Color[]{new Color(16777215), new Color(16777215)};
	int[] outputGains;
	static ChainNode[][][] tileGrid;
	int[][] textureBuffer = new int[2200][64];
	int[] sampleCounts = new int[Model4.bufferSize];
	// Per vertex of the ground tile being drawn: screen x and y, depth and shade. TileRenderer2
	// reads them as bufferB, bufferA, depthBuf and shadeBuf.
	int[] screenXBuffer = new int[Model4.vertexLimit];
	int[] screenYBuffer = new int[Model4.vertexLimit];
	int[] depthBuf = new int[Model4.vertexLimit];
	int[] shadeBuffer = new int[Model4.vertexLimit];
	/**
	 * These are the same arrays, not copies: a write through bufferB shows in screenXBuffer, but
	 * assigning a new array to screenXBuffer would leave bufferB on the old one.
	 */
	int[] bufferB = screenXBuffer;
	int[] bufferA = screenYBuffer;
	int[] shadeBuf = shadeBuffer;
}
