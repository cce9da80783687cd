/**
 * The byte the name check (AudioEnvelope.resetLoginState) sends after the name.
 */
final class LoginValues {
	static int suffix;
}
