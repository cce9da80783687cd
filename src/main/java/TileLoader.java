/**
 * Decodes a list of TextureLayers and runs them over a grid of TextureSize.width by
 * TextureSize.height pixels. sampleRows hands back one row's three channel arrays from colorCache.
 * When that cache is dirty, it first renders every layer into a fresh packed-RGB grid and splits
 * each pixel into the red, green and blue planes. sampleRow does the same for monoRows, rendering
 * straight into its rows. decode has to have filled layers first, or applyLayers only sets up its
 * global table.
 */
final class TileLoader extends BaseTerrain {

	static int callCountB;
	static int callCountD;
	static int callCountK;
	private TextureLayer[] layers;
	
	static int defaultSize = 1405;
	
	static IntCache palette = new IntCache(114, 12);
	static int[] lookup;
	static int callCountG;
	static int callCountI;
	
	final int[][] sampleRows(int index, byte shift) {
		int branch = client.branchFlag;
		callCountG++;
		int[][] colors = colorCache.getRows(true, index);
		int mod = 114 % ((shift - -32) / 47);
		if (colorCache.dirty) {
			int rb = TextureSize.width;
			int[][] rows = new int[TextureSize.height][rb];
			int[][][] planes = colorCache.getAll(33);
			applyLayers(0, rows);
			int row = 0;
			boolean loopFlag;
			if (branch != 0)
				loopFlag = false;
			else
				loopFlag = true;
			l1: while (true) {
				if (loopFlag) {
					if (TextureSize.height <= row)
						return colors;
					loopFlag = false;
					continue;
				}
				int[] src = rows[row];
				int[][] planeSet = planes[row];
				int[] rowR = planeSet[0];
				int[] rowG = planeSet[1];
				int[] rowB = planeSet[2];
				int col = 0;
				boolean loopFlag2;
				if (branch != 0)
					loopFlag2 = false;
				else
					loopFlag2 = true;
				while (true) {
					if (loopFlag2) {
						if (TextureSize.width <= col) {
							row++;
							loopFlag = true;
							continue l1;
						}
						loopFlag2 = false;
						continue;
					}
					// Split packed RGB into three channels, each scaled to 12 bits
					int packed = src[col];
					// Java keeps only the low five bits of a shift count, so these are << 4, >> 4
					// and >> 12: 0x123456 gives blue 0x560, green 0x340 and red 0x120.
					rowB[col] = ViewportUpdater.bitAnd(packed, 255) << -1959232252;
					rowG[col] = ViewportUpdater.bitAnd(4080, packed >> 2126236260);
					rowR[col] = ViewportUpdater.bitAnd(4080, packed >> 1258005548);
					col++;
					loopFlag2 = true;
				}
			}
		}
		return colors;
	}
	
	final int[] sampleRow(byte level, int index) {
		int unused = -88 / ((level - 56) / 41);
		callCountD++;
		int[] pixels = monoRows.getRow(index, (byte) 26);
		if (monoRows.dirty) {
			applyLayers(0, monoRows.getAll(-101));
		}
		return pixels;
	}
	
	/**
	 * Only flag 4095 decodes. Mode 0 reads a layer count byte, then a type byte for each layer: 0
	 * goes to SceneState2.readHeader, 1 to GroupCache.readIndexEntry, 2 to
	 * RecordDecoder.decodeRecord and 3 to LayerReader.readHeader; any other type leaves its slot
	 * null. Mode 1 reads one byte, where 1 means monochrome.
	 */
	final void decode(int flag, int mode, ByteStream stream) {
		int branch = client.branchFlag;
		if (flag != 4095)
			return;
		callCountB++;

		if (~mode == -1) {
			layers = new TextureLayer[stream.readUnsignedByte((byte) -63)];
			int index = 0;
			boolean loopFlag;
			if (branch != 0)
				loopFlag = false;
			else
				loopFlag = true;
			while (true) {
				if (loopFlag) {
					if (layers.length <= index)
						return;
					loopFlag = false;
					continue;
				}
				int type = stream.readUnsignedByte((byte) -65);
				l2: {
					l3: {
						l4: {
							if (type != 0) {
								if (type == 1)
									break l4;
								if (type == 2)
									break l3;
								if (~type != -4)
									break l2;
								if (branch == 0) {
									layers[index] = LayerReader.readHeader(stream, 3069);
									break l2;
								}
							}
							layers[index] = SceneState2.readHeader(stream, false);
							if (branch == 0)
								break l2;
						}
						layers[index] = GroupCache.readIndexEntry((byte) 126, stream);
						if (branch == 0)
							break l2;
					}
					layers[index] = RecordDecoder.decodeRecord(stream, XorCipher.xor(flag, 4083));
					if (branch != 0)
						layers[index] = LayerReader.readHeader(stream, 3069);
				}
				index++;
				loopFlag = true;
			}
		}

		if (~mode == -2)
			monochrome = stream.readUnsignedByte((byte) -107) == 1;
	}
	
	/**
	 * Layers run in stream order. A layer with only primaryIndex non-negative uses applyPrimary,
	 * one with only secondaryIndex non-negative uses applySecondary, one with both uses applyBoth,
	 * and one with both negative does nothing.
	 */
	private final void applyLayers(int mode, int[][] rows) {
		int branch = client.branchFlag;
		callCountK++;
		int rb = TextureSize.width;
		int depth = TextureSize.height;
		StreamPump.setGlobalTable(rows, (byte) -101);
		ActorLink.configure(mode ^ 0x3e, mode, Layout.current, WidgetRenderer.active, 0);
		if (layers != null) {
			int index = 0;
			boolean loopFlag;
			if (branch != 0)
				loopFlag = false;
			else
				loopFlag = true;
			while (true) {
				if (loopFlag) {
					if (layers.length <= index)
						return;
					loopFlag = false;
					continue;
				}
				TextureLayer layer = layers[index];
				int bVal = layer.primaryIndex;
				int cVal = layer.secondaryIndex;
				l1: {
					if (bVal >= 0) {
						if (~cVal > -1) {
							layer.applyPrimary(depth, (byte) -20, rb);
							if (branch == 0)
								break l1;
						}
						layer.applyBoth(rb, -114, depth);
						if (branch == 0)
							break l1;
					}
					if (cVal >= 0)
						layer.applySecondary(101, depth, rb);
				}
				index++;
				loopFlag = true;
			}
		}
	}
	
	public TileLoader() {
		super(0, true);
	}
	
	/**
	 * Nulls palette and lookup; a nonzero arg0 also sets defaultSize to -122.
	 */
	public static void release(int arg0) {
		palette = null;
		if(arg0 != 0)
			defaultSize = -122;
		lookup = null;
	}
}
