/** Account details that scripts read (6904). */
final class AccountFlags {
	static int lastLoginDays;
}
