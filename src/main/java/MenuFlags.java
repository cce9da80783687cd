/** The open menu: whether it shows, and where (OverlayPanel.layoutTooltip sets it). */
final class MenuFlags {
	static boolean menuOpen;
	/** Set when holding key 81 takes the second entry as the default action. */
	static boolean altClick;
	static int menuX;
	static int menuY;
	static int menuWidth;
	static int menuHeight;
}
