/** The trade filter mode, as the chat filter packet sends it. */
final class TradeChatSettings {
	static int mode;
}
