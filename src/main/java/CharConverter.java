/**
 * A texture-stage token of the hardware toolkits (a combine operation, operand source or blend
 * factor). Each token is one shared instance; a toolkit maps it to its own API's value.
 */
final class CharConverter {

	/**
	 * The form a name character is compared in (TileRenderer3.trimAndFilter): spaces become '_',
	 * accented letters and ligatures fold to plain ones, letters go to lower case, anything else to
	 * 0 (dropped).
	 */
	static final char convert(int check, char c) {
		if (Tile.isSpace(c, 32))
			return '_';
		char folded = SceneTile.foldAccent(64, c, 1);
		if (folded == c && c >= 128) {
			char ligature = WidgetRenderer2.mapCharCase((byte) -85, c);
			if (ligature != 0)
				folded = ligature;
		}
		return Character.isLetterOrDigit(folded) ? Character.toLowerCase(folded) : 0;
	}

	/**
	 * Puts node into old's place in its list (ResourceLoader's age order), just before old, which
	 * the caller then unlinks.
	 */
	static final void transfer(int check, NodeLink old, NodeLink node) {
		if (node.prev2 != null) {
			node.unlink2(-29226);
		}
		node.prev2 = old.prev2;
		node.next2 = old;
		node.prev2.next2 = node;
		node.next2.prev2 = node;
	}
}
