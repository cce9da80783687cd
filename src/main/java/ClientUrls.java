/** The client's web address. */
final class ClientUrls {
	/** The site that the client was loaded from, ending with '/' (5411, 5421). */
	static final String getBaseUrl(int check) {
		if (GameShell.applet != null) {
			try {
				return GameShell.applet.getDocumentBase().toString().replaceFirst("[^/]*$", "");
			} catch (Exception e) {
			}
		}
		return "http://" + ConfigStore.store.host + "/";
	}
}
