/**
 * Reads a world-map area's static elements from its "<area>_staticelements" group: a ushort count,
 * then for each element an int position (plane << 28 | x << 14 | y) and a ushort element id.
 */
final class ElementLoader {

	/** elementDefs is the element definition loader the ids refer to; nothing is read from it here. */
	static final ElementList load(String name, ResourceCache5 elementDefs, byte check, GroupCache archive) {
		byte[] data = archive.getFileDataOf(archive.getGroupId(name, (byte) -108), 0, 1);
		if (data == null)
			return new ElementList(0);
		ByteStream stream = new ByteStream(data);
		ElementList list = new ElementList(stream.readUnsignedShort((byte) -126));
		for (int i = 0; i < list.count; i++) {
			list.positions[i] = stream.readInt((byte) -126);
			list.elementIds[i] = stream.readUnsignedShort((byte) -126);
		}
		return list;
	}
}
