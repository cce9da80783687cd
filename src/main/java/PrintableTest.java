/**
 * Whether a character is one the client's Cp1252 text can show (script opcode 4116): printable
 * ASCII, the Latin-1 range from 160, and the Cp1252 extras of 128 to 159.
 */
final class PrintableTest {
	static final boolean test(int check, char c) {
		if (c >= ' ' && c <= '~' || c >= 160 && c <= 255) {
			return true;
		}
		if (c != 0 && Cp1252Cache.cp1252Chars != null) {
			for (int i = 0; i < Cp1252Cache.cp1252Chars.length; i++) {
				if (Cp1252Cache.cp1252Chars[i] == c) {
					return true;
				}
			}
		}
		return false;
	}
}
