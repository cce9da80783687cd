/** Account details that scripts read (6909). */
final class AccountOptions {
	static boolean emailRegistered;
}
