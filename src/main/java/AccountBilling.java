/** Account details that scripts read (6908). */
final class AccountBilling {
	static int creditDays;
}
