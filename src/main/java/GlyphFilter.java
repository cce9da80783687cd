// Which cp1252 bytes stand for a printable character.
final class GlyphFilter {
	static final boolean isAllowed(boolean guard, byte value) {
		int code = value & 0xff;
		if(code >= 32 && code <= 126) {
			return true;
		}
		// 128..255 are printable but for the five codes that cp1252 leaves undefined.
		return code >= 128 && code != 0x81 && code != 0x8d && code != 0x8f && code != 0x90 && code != 0x9d;
	}
}
