/**
 * The game login's result, as the scripts read it: -2 none, -3 running, -4 / -5 failed or
 * timed out connecting, else the server's reply (2 logged in).
 */
final class LoginResponse {
	static int code = -2;
	static int secondaryCode = -2;
}
