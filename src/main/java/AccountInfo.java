/** Account details that scripts read (6901). */
final class AccountInfo {
	static int memberDays;
}
