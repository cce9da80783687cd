/** Page flags passed on in the URL of StreamSource.openWebPage (",o1" when enabled). */
final class DisplayFlags {
	static boolean enabled;
	/** When set, the display name reads as empty (LinkedNode2.getDisplayName). */
	static boolean anonymous;
}
