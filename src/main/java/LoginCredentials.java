/**
 * The password the game login sends.
 */
final class LoginCredentials {
	static String password = "";
}
