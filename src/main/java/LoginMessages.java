/** Login screen messages set by scripts. */
final class LoginMessages {
	/**
	 * Shows login message code on the login screen (5618, 5619): the reply code that 5607 reads,
	 * or with secondary the second code that 5617 reads. Not while a login is running.
	 */
	static final void show(boolean secondary, boolean check, int code) {
		if (LoginScreen.stage != 0) {
			return;
		}
		if (secondary) {
			LoginResponse.secondaryCode = code;
		} else {
			LoginResponse.code = code;
		}
	}
}
