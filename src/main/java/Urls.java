/** A page that replaces the base url (5411). */
final class Urls {
	static String overrideUrl;
}
