/** The public chat filter mode, as the chat filter packet sends it. */
final class PublicChatSettings {
	static int mode;
}
