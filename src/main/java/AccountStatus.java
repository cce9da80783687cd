/** Account details that scripts read (6902). */
final class AccountStatus {
	static int recoveryDays;
}
