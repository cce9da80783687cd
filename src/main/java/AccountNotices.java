/** Account details that scripts read (6911). */
final class AccountNotices {
	static int value;
}
