final class LookupTables {
	/** The friends' previous names, by friend index (DisplayNames.primary); null when none. */
	static String[] names = new String[200];
}
