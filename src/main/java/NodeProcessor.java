/**
 * Collation weights for StringUtils' name comparisons.
 */
final class NodeProcessor {
	/**
	 * Letters sort by alphabet, each capital just before its small letter; in mode 0 Ñ and ñ
	 * follow N and n. Other characters sort by code, digits before letters.
	 */
	static final int sortKey(int check, int mode, char c) {
		char letter = c;
		if(mode == 0 && (c == 209 || c == 241)) {
			letter = c == 209 ? 'N' : 'n';
		}

		if(letter >= 'A' && letter <= 'Z' || letter >= 'a' && letter <= 'z') {
			int key = (Character.toUpperCase(letter) << 2) + (Character.isLowerCase(letter) ? 1 : 0);
			return letter != c ? key + 2 : key;
		}

		return c << 2;
	}
}
