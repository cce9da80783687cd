/** Login reply detail that scripts read (5611). */
final class LoginInfo {
	static int remaining;
}
