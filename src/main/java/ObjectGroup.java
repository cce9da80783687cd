/**
 * The objects of one world-map tile that holds more than one, kept by WorldMap under x << 16 | y.
 */
final class ObjectGroup extends CacheNode2 {
	short[] objectIds;
	byte[] objectShapes;

	ObjectGroup(short[] objectIds, byte[] objectShapes) {
		this.objectIds = objectIds;
		this.objectShapes = objectShapes;
	}
}
