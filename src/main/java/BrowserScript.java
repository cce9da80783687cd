import java.applet.Applet;
import java.net.URL;

/** Calls into the page that holds the applet (5430, 5431). */
final class BrowserScript {
	/** Calls a function of the page that holds the applet; without a page nothing is called. */
	static final void call(Applet applet, int check, String function) throws Throwable {
		if (applet == null) {
			return;
		}
		applet.getAppletContext().showDocument(new URL("javascript:" + function + "()"), "_self");
	}
}
