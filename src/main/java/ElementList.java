/**
 * The static map elements of one world-map area ("_staticelements"): element ids and their packed
 * positions, plane << 28 | x << 14 | y.
 */
final class ElementList {
	int count;
	int[] elementIds;
	int[] positions;

	ElementList(int count) {
		this.count = count;
		elementIds = new int[count];
		positions = new int[count];
	}
}
