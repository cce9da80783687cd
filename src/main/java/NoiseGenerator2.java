/*
 * Produces tiling 3D gradient noise from a seeded permutation table. The constructor fills 512
 * entries with the values 0 to 255 shuffled by swaps, mirrored so entry i+256 equals entry i, and
 * processSamples writes one row of samples by hashing each sample's lattice cell through that
 * table, blending eight corner contributions and scaling by amplitude. The static methods reset
 * counters and flags held by other classes and release a shared buffer.
 */
import java.util.Random;

final class NoiseGenerator2 extends MovementUtil {

	private int[] permutation = new int[0x200];
	static int noiseCounter;
	static boolean sampled = false;
	static int invocationCount;
	static int[] tempBuffer = new int[0x19];

	/**
	 * When client.flowFlag is zero this clears Npc.flags from start up to index 4; a nonzero flag
	 * runs one clear before the first bound check. It then copies saved values into other classes'
	 * statics and sets several to 0, -1 or 5.
	 */
	static final void resetSceneState(int start) {
		int clientFlag = client.flowFlag;
		invocationCount++;
		int index = start;
		int toggle;
		if (clientFlag != 0) {
			toggle = 0;
		} else {
			toggle = 1;
		}
		while (true) {
			if (toggle != 0) {
				if (index >= 5)
					break;
				toggle = 0;
			} else {
				Npc.flags[index] = false;
				index++;
				toggle = 1;
			}
		}
		Transformer.lastIndex = ModelHeader.loadCount;
		ActionEvent2.current = CameraYaw.storedY;
		FrameTransform.iterationCount = 5;
		AppletHost.counter = AppearanceSpec.counterO;
		TileLoader.callCountI = 0;
		ConfigFlags.activeMode = NullInputStream.mode;
		TerrainRenderer2.loadCount = Output.storedZ;
		ComponentFactory.selectedIndex = -1;
		PacketWriter.lastCode = 0;
		Transformer.usageCount = TileRenderer2.resetValue;
		ModelLoader6.currentId = -1;
	}

	public static void releaseTempBuffer(int code) {
		tempBuffer = null;
		if (code != 7)
			resetSceneState(-6);
	}

	final void processSamples(int mode, float stepX, int gridY, float[] out, int innerCount, float amplitude, int outIndex, float innerStep, int rowIndex, int outerCount, float stepY) {
		int clientFlag = client.flowFlag;
		noiseCounter++;
		// Each axis's lattice wraps after the span it covers, so the noise tiles; e.g. innerCount
		// 64 with innerStep 0.0625 spans 4 cells, giving mask 3.
		int innerMask = (int) (-1.0F + innerCount * innerStep) & 0xff;
		int xMask = (int) (outerCount * stepX - 1.0F) & 0xff;
		int yMask = (int) (stepY * gridY - 1.0F) & 0xff;
		float yPos = rowIndex * stepY;
		if (mode < 85)
			sampled = true;
		int yCell = (int) yPos;
		int yCellNext = 1 + yCell;
		float yFrac = yPos - yCell;
		float yFracInv = -yFrac + 1.0F;
		int yMaskNext = yCellNext & yMask;
		float smoothY = Walker.smooth(yFrac, 10);
		// Row and column hashes stay below 256, so each sum of a hash and a masked cell stays
		// below 512 and the doubled table needs no wrap.
		int rowA = permutation[yCell & yMask];
		int rowB = permutation[yMaskNext];
		int outer = 0;
		int loopGuard;
		// As in resetSceneState, a nonzero client.flowFlag skips the first bound check; otherwise
		// both loops are plain, writing outerCount times innerCount samples to out from outIndex
		// onward.
		if (clientFlag != 0) {
			loopGuard = 0;
		} else {
			loopGuard = 1;
		}
		while (true) {
			if (loopGuard != 0) {
				if (outer >= outerCount)
					break;
				loopGuard = 0;
				continue;
			}
			float xPos = stepX * outer;
			int xCell = (int) xPos;
			int xCellNext = 1 + xCell;
			float xFrac = -xCell + xPos;
			float xFracInv = 1.0F - xFrac;
			float smoothX = Walker.smooth(xFrac, 10);
			int xCellMask = xCell & xMask;
			int xCellNextMask = xCellNext & xMask;
			int cornerA = permutation[xCellMask - -rowA];
			int cornerB = permutation[rowA + xCellNextMask];
			int cornerC = permutation[rowB + xCellMask];
			int cornerD = permutation[rowB + xCellNextMask];
			int inner = 0;
			int innerGuard;
			if (clientFlag != 0) {
				innerGuard = 0;
			} else {
				innerGuard = 1;
			}
			while (true) {
				if (innerGuard != 0) {
					if (inner >= innerCount) {
						outer++;
						loopGuard = 1;
						break;
					}
					innerGuard = 0;
					continue;
				}
				float innerPos = inner * innerStep;
				int innerCell = (int) innerPos;
				int innerCellNext = 1 + innerCell;
				float innerFrac = -innerCell + innerPos;
				float innerFracInv = 1.0F - innerFrac;
				float smoothInner = Walker.smooth(innerFrac, 10);
				int innerMaskA = innerCell & innerMask;
				int innerMaskB = innerCellNext & innerMask;
				// Trilinear blend of the eight corner gradients
				float result = amplitude * DayNames.lerp(DayNames.lerp(DayNames.lerp(MovementUtil2.sampleCurve(ViewportUpdater.bitAnd(7, permutation[cornerD + innerMaskB]), xFrac, false, yFrac, innerFrac), smoothInner, 76, MovementUtil2.sampleCurve(ViewportUpdater.bitAnd(permutation[cornerD + innerMaskA], 7), xFrac, false, yFrac, innerFracInv)), smoothX, -126, DayNames.lerp(MovementUtil2.sampleCurve(ViewportUpdater.bitAnd(7, permutation[innerMaskB + cornerC]), xFracInv, false, yFrac, innerFrac), smoothInner, -96, MovementUtil2.sampleCurve(ViewportUpdater.bitAnd(permutation[cornerC + innerMaskA], 7), xFracInv, false, yFrac, innerFracInv))), smoothY, 41, DayNames.lerp(DayNames.lerp(MovementUtil2.sampleCurve(ViewportUpdater.bitAnd(permutation[innerMaskB + cornerB], 7), xFrac, false, yFracInv, innerFrac), smoothInner, -127, MovementUtil2.sampleCurve(ViewportUpdater.bitAnd(permutation[innerMaskA + cornerB], 7), xFrac, false, yFracInv, innerFracInv)), smoothX, -99, DayNames.lerp(MovementUtil2.sampleCurve(ViewportUpdater.bitAnd(permutation[innerMaskB - -cornerA], 7), xFracInv, false, yFracInv, innerFrac), smoothInner, 126, MovementUtil2.sampleCurve(ViewportUpdater.bitAnd(permutation[innerMaskA - -cornerA], 7), xFracInv, false, yFracInv, innerFracInv))));
				// Each corner hash is cut to 3 bits before sampleCurve weighs the offsets, and the
				// nested lerps use the smoothed fractions along the inner axis, then x, then y.
				out[outIndex++] = result;
				inner++;
				innerGuard = 1;
			}
		}
	}

	NoiseGenerator2(int seed) {
		super();
		int clientFlag = client.flowFlag;
		Random random = new Random(seed);
		// Fill a doubled identity table, then shuffle it
		int index = 0;
		int guard;
		if (clientFlag != 0) {
			guard = 0;
		} else {
			guard = 1;
		}
		while (true) {
			if (guard != 0) {
				// ~index <= -257 holds once index reaches 256.
				if (~index <= -257)
					break;
				guard = 0;
				continue;
			}
			int[] perm = permutation;
			permutation[256 + index] = index;
			perm[index] = index;
			index++;
			guard = 1;
		}
		int fill = 0;
		int guard2;
		if (clientFlag != 0) {
			guard2 = 0;
		} else {
			guard2 = 1;
		}
		while (true) {
			if (guard2 != 0) {
				if (~fill <= -257)
					break;
				guard2 = 0;
				continue;
			}
			// Swaps entry fill with a random entry, writing both copies so the mirror half stays
			// equal.
			int rnd = random.nextInt() & 0xff;
			int tmp = permutation[rnd];
			int[] perm2 = permutation;
			int[] perm3 = permutation;
			int swap = permutation[fill];
			perm3[256 + rnd] = swap;
			perm2[rnd] = swap;
			int[] perm4 = permutation;
			permutation[256 + fill] = tmp;
			perm4[fill] = tmp;
			fill++;
			guard2 = 1;
		}
	}

}
