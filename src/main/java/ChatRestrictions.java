/** Whether the account may not chat (3106 check, 6900). */
final class ChatRestrictions {
	static boolean restricted;
}
