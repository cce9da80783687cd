/** Private chat text writer. */
final class TextEncoder {
	/** Writes private chat text, laid out as MiscUtils.writeString does for public chat. */
	static final void encode(PacketBuffer stream, String text, boolean check) {
		MiscUtils.writeString(stream, text, check);
	}
}
