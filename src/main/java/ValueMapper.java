/**
 * Maps an id read from a definition to the id used in the client: 65535 is the stored "none"
 * and becomes -1, as for the other ids of the same definitions.
 */
final class ValueMapper {
	static final int map(int check, int value) {
		return value == 65535 ? -1 : value;
	}
}
