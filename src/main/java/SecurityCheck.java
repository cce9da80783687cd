/** Whether the client may use the system clipboard: always in a frame of its own, in an applet only where the security manager allows it. */
final class SecurityCheck {
	static final boolean isTrusted(int check) {
		SecurityManager manager = System.getSecurityManager();
		if (manager == null) {
			return true;
		}
		try {
			manager.checkPermission(new java.awt.AWTPermission("accessClipboard"));
			return true;
		} catch (SecurityException e) {
			return false;
		}
	}
}
