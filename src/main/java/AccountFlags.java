/** Account details that scripts read (6904). */
final class AccountFlags {
	static int lastLoginDays;
	/** Whether the account may list more than 200 friends (NodeLink.processNameCommand). */
	static boolean enabled;
}
