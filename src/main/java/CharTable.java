/**
 * A world-map element definition (config group 36, loaded by ResourceCache5): its icon sprites,
 * label text and colours, outline polygon, category and the variable that shows it.
 */
final class CharTable extends CacheNode2 {
	/** The light colour of the sky overlay (Utf8Decoder.drawSkyOverlay); nothing sets it yet. */
	static int lightColor;
	// Server packet types of TextureLoader.getLookupTable whose opcodes and sizes no code names.
	static IntCache intCache;
	static IntCache altIntCache;
	static IntCache extraIntCache;
	int id;
	ResourceCache5 owner;
	int spriteId = -1;
	int highlightSpriteId = -1;
	String text;
	int textColor;
	int highlightColor = -1;
	int fontType;
	int[] polygon;
	int fillColor = -1;
	int lineColor;
	int backgroundColor;
	int borderColor;
	int group = -1;
	int varbitId = -1;
	int varpId = -1;
	int minValue;
	int maxValue;
	boolean ready = true;
	boolean randomize;
	int minX;
	int maxX;
	int minZ;
	int maxZ;

	/** Opcodes until 0; an unknown opcode ends the record. */
	final void decode(int check, ByteStream stream) {
		for (;;) {
			int opcode = stream.readUnsignedByte((byte) -126);
			if (opcode == 0)
				return;
			if (opcode == 1)
				spriteId = stream.readInt((byte) -126);
			else if (opcode == 2)
				highlightSpriteId = stream.readInt((byte) -126);
			else if (opcode == 3)
				text = stream.readString(false);
			else if (opcode == 4)
				textColor = stream.readMedium(-1);
			else if (opcode == 5)
				highlightColor = stream.readMedium(-1);
			else if (opcode == 6)
				fontType = stream.readUnsignedByte((byte) -126);
			else if (opcode == 7) {
				polygon = new int[stream.readUnsignedByte((byte) -126) * 2];
				for (int i = 0; i < polygon.length; i++)
					polygon[i] = stream.readShort(false);
			} else if (opcode == 8)
				fillColor = stream.readInt((byte) -126);
			else if (opcode == 9)
				lineColor = stream.readInt((byte) -126);
			else if (opcode == 10)
				backgroundColor = stream.readInt((byte) -126);
			else if (opcode == 11)
				borderColor = stream.readInt((byte) -126);
			else if (opcode == 12)
				group = stream.readUnsignedShort((byte) -126);
			else if (opcode == 13) {
				varbitId = stream.readUnsignedShort((byte) -126);
				varpId = stream.readUnsignedShort((byte) -126);
				minValue = stream.readInt((byte) -126);
				maxValue = stream.readInt((byte) -126);
				if (varbitId == 65535)
					varbitId = -1;
				if (varpId == 65535)
					varpId = -1;
			} else if (opcode == 14)
				ready = false;
			else if (opcode == 15)
				randomize = true;
			else
				return;
		}
	}

	/** The polygon's bounds in tiles (its points are tile offsets), for the minimap's fit test. */
	final void finishDecode(byte check) {
		if (polygon == null)
			return;
		minX = maxX = polygon[0];
		minZ = maxZ = polygon[1];
		for (int i = 2; i < polygon.length; i += 2) {
			minX = Math.min(minX, polygon[i]);
			maxX = Math.max(maxX, polygon[i]);
			minZ = Math.min(minZ, polygon[i + 1]);
			maxZ = Math.max(maxZ, polygon[i + 1]);
		}
	}

	/** Shown when no variable is set, else when the variable's value lies in minValue..maxValue. */
	final boolean matches(byte check, VarProvider vars) {
		int value;
		if (varbitId != -1)
			value = vars.getVarbit(varbitId, -1);
		else if (varpId != -1)
			value = vars.getVarp(-1, varpId);
		else
			return true;
		return value >= minValue && value <= maxValue;
	}

	/**
	 * The icon as a toolkit sprite from the owner's sprite archive, cached per toolkit; null while
	 * the sprite group is not loaded.
	 */
	final ColorTexture getSprite(Canvas3 canvas, boolean highlighted, byte check) {
		int sprite = highlighted && highlightSpriteId != -1 ? highlightSpriteId : spriteId;
		if (sprite < 0)
			return null;
		long key = (long) canvas.id << 32 | sprite;
		ColorTexture texture = (ColorTexture) owner.cache.get(key, -102);
		if (texture != null)
			return texture;
		if (!owner.fallback.isGroupReady((byte) 122, sprite))
			return null;
		IndexedSprite frame = IndexedSprite.loadFrameFromGroup(owner.fallback, sprite, 0);
		if (frame == null)
			return null;
		texture = canvas.createTexture(frame, true);
		if (texture != null)
			owner.cache.put(key, true, texture);
		return texture;
	}

	/** One Cp1252 byte as a char; bytes 0x80 to 0x9F go through Cp1252Cache's table. */
	static final char decodeChar(byte value, int check) {
		int b = value & 0xff;
		return b >= 128 && b < 160 ? Cp1252Cache.cp1252Chars[b - 128] : (char) b;
	}
}
