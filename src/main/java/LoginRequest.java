/**
 * The option the scripts or the token login pass with a game login; the login block carries it.
 */
final class LoginRequest {
	static int loginOption;
}
