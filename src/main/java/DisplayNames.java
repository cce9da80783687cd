/** The friends' names; TileDrawer.resetTimer of them are in use. */
final class DisplayNames {
	static String[] primary = new String[200];
}
