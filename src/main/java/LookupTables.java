final class LookupTables {
	/** Appearance kits that script 403 can set, by body slot; -1 for none. */
	static int[] ids = {-1, -1, -1, -1, -1, -1, -1, -1};
	/** The friends' previous names, by friend index (DisplayNames.primary); null when none. */
	static String[] names = new String[200];
}
