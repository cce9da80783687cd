/*
 * Holds an RSA public exponent of 65537 plus helpers for viewport-relative pointer offsets,
 * key-code tests and isolating the highest set bit.
 */
import java.math.BigInteger;

final class RsaKeys {

	static int mixCount;

	static int checkCount;

	static int setCount;

	static WorkBuffer scratch = new WorkBuffer();

	static BigInteger publicExponent = new BigInteger("10001", 16);

	static final void setOffsets(int mapX, int b, int mapY) {
		if (b != -1914918544)
			return;
		PointerState.relativeY = -Viewport.originY + mapY;
		PointerOffsets.relativeX = -Viewport.originX + mapX;
		setCount++;
	}

	public static void clearKeys(int i) {
		if (i != 111739425)
			scratch = null;
		scratch = null;
		publicExponent = null;
	}

	static final boolean isMoveKey(int b, int var) {
		checkCount++;
		if (b < 22)
			publicExponent = null;
		// ~var == -8 means 7 and ~var == -10 means 9, so 7, 8 and 9 return true.
		if (~var == -8 || var == 8 || ~var == -10)
			return true;
		return false;
	}
	
	static final int highestSetBitMask(int v, byte b) {
		mixCount++;
		if (b != 109)
			isMoveKey(6, -49);
		// spread every bit below the highest set bit, then keep only that highest bit
		int shifted = v >>> -260507807;
		shifted |= shifted >>> 111739425;
		shifted |= shifted >>> -1957442558;
		shifted |= shifted >>> 414722308;
		shifted |= shifted >>> 164759400;
		return v & ~(shifted | shifted >>> -1914918544);
	}
}
