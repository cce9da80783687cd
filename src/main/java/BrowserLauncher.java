import java.net.URI;
import java.net.URL;

/**
 * Opens a web page for MovementUtil2.openBrowserUrl. Modes 0 to 2 (the browser the client runs
 * in) show it through the applet's context in a new window; mode 3, or no applet, hands it to the
 * desktop's browser. The returned request has status 1 when the page was handed on, 2 when not.
 */
final class BrowserLauncher {
	static final Connection open(String url, int check, int mode, Platform context) {
		Connection request = new Connection();
		request.objectArg = url;
		request.intArg = mode;
		try {
			if (mode != 3 && GameShell.applet != null) {
				GameShell.applet.getAppletContext().showDocument(new URL(url), "_blank");
			} else {
				java.awt.Desktop.getDesktop().browse(new URI(url));
			}
			request.status = 1;
		} catch (Throwable t) {
			request.status = 2;
		}
		return request;
	}

	/**
	 * Calls the named script function of the page the applet runs in (the browser's
	 * netscape.javascript.JSObject, looked up by name) and returns its result. Outside a browser the
	 * lookup throws, and callers treat that as "not there".
	 */
	static final Object invoke(java.applet.Applet applet, int check, String function) throws Throwable {
		Class<?> scripting = Class.forName("netscape.javascript.JSObject");
		Object window = scripting.getMethod("getWindow", java.applet.Applet.class).invoke(null, applet);
		return scripting.getMethod("call", String.class, Object[].class).invoke(window, function, null);
	}
}
