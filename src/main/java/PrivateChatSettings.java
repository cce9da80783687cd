/** The private chat filter mode; null until the server sets it. */
final class PrivateChatSettings {
	static ChatModes mode;
}
