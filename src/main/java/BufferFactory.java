/** Makes the collision map of one plane for the loaded map area. */
final class BufferFactory {
	static final CollisionMap createBuffer(int length, byte guard, int width) {
		return new CollisionMap(width, length);
	}
}
