final class NameUtil {

	// The name filter of TileRenderer3, under the name the friend list uses.
	static final String trimAndFilter(String input, int minLength) {
		return TileRenderer3.trimAndFilter(input, minLength);
	}
}
