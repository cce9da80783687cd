/**
 * The name the game login sends.
 */
final class Login {
	static String username = "";
}
