/** The loading-screen element kind of RenderSlot (StateProvider.lookupResult). */
final class Defaults {
	static ChatMessageSender messageSender = new ChatMessageSender(2, 1);
}
