/**
 * The component type of a vertex attribute: 4-byte floats or single bytes.
 */
final class DataType {
	static DataType standard = new DataType(4);
	static DataType extended = new DataType(1);
	int size;

	private DataType(int size) {
		this.size = size;
	}
}
