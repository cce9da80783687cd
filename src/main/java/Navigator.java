import java.net.URL;

/** Opens a page of the site in a frame of the page that holds the applet; without a page nothing opens. */
final class Navigator {
	static final void navigate(int check, String path, String frame, boolean reload) {
		if (GameShell.applet == null) {
			return;
		}
		try {
			GameShell.applet.getAppletContext().showDocument(new URL(GameShell.applet.getCodeBase(), path), frame);
		} catch (Exception ex) {
			// a malformed path opens nothing
		}
	}
}
