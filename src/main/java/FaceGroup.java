/**
 * One animation frame: the parts of its frame base (config) that it moves, with their x, y and
 * z values. A part with a linked index first applies that origin part with zero values.
 */
final class FaceGroup {
	SequenceConfig config;
	int count;
	short[] indices;
	short[] linkedIndices;
	short[] xValues;
	short[] yValues;
	short[] zValues;
	byte[] flags;
	boolean modifiesColour;
	boolean modifiesAlpha;
	boolean modifiesSprites;

	/**
	 * data: u16 base id, u8 part count, one attribute byte per part (bits 1, 2 and 4 say which
	 * of x, y and z follow as signed smarts, bits 8 and 16 are the blend flags), then the values.
	 */
	FaceGroup(byte[] data, SequenceConfig config) {
		this.config = config;
		ByteStream attributes = new ByteStream(data);
		attributes.position = 2;
		int parts = attributes.readUnsignedByte((byte) -68);
		ByteStream values = new ByteStream(data);
		values.position = attributes.position + parts;
		short[] partIndices = new short[parts];
		short[] links = new short[parts];
		short[] xs = new short[parts];
		short[] ys = new short[parts];
		short[] zs = new short[parts];
		byte[] blendFlags = new byte[parts];
		int last = -1;
		int used = 0;
		for (int part = 0; part < parts; part++) {
			int attribute = attributes.readUnsignedByte((byte) -68);
			if (attribute <= 0) {
				continue;
			}
			int type = config.types[part];
			short link = -1;
			if (type != 0) {
				// the nearest origin part since the last moved part
				for (int origin = part - 1; origin > last; origin--) {
					if (config.types[origin] == 0) {
						link = (short) origin;
						break;
					}
				}
			}
			int base = type == 3 || type == 10 ? 128 : 0;
			partIndices[used] = (short) part;
			links[used] = link;
			xs[used] = (short) ((attribute & 1) != 0 ? values.readSmart(0) : base);
			ys[used] = (short) ((attribute & 2) != 0 ? values.readSmart(0) : base);
			zs[used] = (short) ((attribute & 4) != 0 ? values.readSmart(0) : base);
			blendFlags[used] = (byte) (attribute >>> 3 & 3);
			if (type == 7) {
				modifiesColour = true;
			} else if (type == 5) {
				modifiesAlpha = true;
			} else if (type == 8 || type == 9 || type == 10) {
				modifiesSprites = true;
			}
			last = part;
			used++;
		}
		count = used;
		indices = partIndices;
		linkedIndices = links;
		xValues = xs;
		yValues = ys;
		zValues = zs;
		flags = blendFlags;
	}
}
