/** Whether the chat restriction is lifted for now. */
final class ChatRestrictionOverride {
	static boolean lifted;
}
