/**
 * A string value of a definition's params table (section or opcode 249), keyed by param id.
 */
final class StringEntry extends CacheNode2 {
	String value;

	StringEntry(String value) {
		this.value = value;
	}
}
