/*
 * Holds a static BigInteger modulus parsed from a hexadecimal string, per-instance coordinate,
 * tick and selection fields, and static helpers for formatting display names, resetting shared
 * state and computing integer powers.
 */
import java.math.BigInteger;

final class RsaKeyHolder extends CacheNode2 {

	int tickCount;
	static int formatCount;
	static int hashCount;
	static int powCount;
	int startX;
	int startY;
	int offsetIndex = 0;
	static int cachedKeyIndex = -1;
	int endX;
	int endY;
	int originX;
	int originY;
	int spanX;
	int frameTime;
	int spanY;
	int selectedIndex = -1;
	static int resetCount;
	static BigInteger modulus = new BigInteger(
			"dd93a8b1b542ae61fca3492097c6c7ba9d3df56dc29aa0c7ca52242f0b3e18f2962825a15b4ac49eaea2a96a5edc43b6359ca9b757b7b57d72bad0c136798ff7",
			16);
	static final String formatDisplayName(int check, ChatRecord record) {
		formatCount++;
		if (check < 34) {
			cachedKeyIndex = 76;
		}
			// A non-empty examine text is appended after the name and a separator text from
			// textTable; otherwise the name is returned alone.
			if (record.examine != null&& 0 < record.examine.length()) {
				return new StringBuffer(String.valueOf(record.name))
						.append(ComponentFactory.textTable.getText(DialogManager.dialogId, (byte) 125))
						.append(record.examine).toString();
			}
		
		return record.name;
	}
	
	static final void resetState(int force) {
		resetCount++;
		ModelBuilder2.updateState(-30333);
		// Throws ArithmeticException for force from -57 to 7, and ModelBuilder2.updateState has
		// already run by then.
		int guard = 109 / ((-25 - force) / 33);
		SceneHelper.flushPending(-124);
	}
	
	public static void releaseModulus(int check) {
		modulus = null;
		if (check != 0) {
			releaseModulus(63);
		}
	}
	
	static final int integerPow(int exponent, int check, int base) {
		int flag = client.controlFlag;
		powCount++;
		int result = 1;
		// a non-zero control flag skips the first exponent check
		boolean skipCheck = flag != 0;
		// Square-and-multiply: for base 3 and exponent 5 the loop gives result 3, then base 81
		// with exponent 1, and the final step returns 81 * 3 = 243. An exponent of 0 returns 1,
		// and int overflow wraps.
		while (skipCheck || exponent > 1) {
			skipCheck = false;
			if ((exponent & 1) != 0) {
				result *= base;
			}
			exponent >>= 1;
			base *= base;
		}
		if (~exponent == -2) {
			return base * result;
		}
		if (check < 73) {
			cachedKeyIndex = -93;
		}
		return result;
	}
	
	public RsaKeyHolder() {}
}
