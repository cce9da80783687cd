/**
 * An int value of a definition's params table (section or opcode 249), keyed by param id.
 */
final class IntEntry extends CacheNode2 {
	int value;

	IntEntry(int value) {
		this.value = value;
	}
}
