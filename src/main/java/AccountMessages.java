/** Account details that scripts read (6903). */
final class AccountMessages {
	static int unreadCount;
}
