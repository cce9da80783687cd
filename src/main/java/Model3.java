/**
 * A particle emitter definition (group 0 of the particle archive, loaded by Walker.loadModel):
 * when and how many particles an emitter spawns, their spread, colour, speed, size and life
 * (ParticleEmitter2.emit), and how they change, feel effectors and clip (Projectile).
 * The first commit shows no opcode layout: decode reads the fields one opcode a group, in the
 * order in which those callers read them.
 */
final class Model3 {
	int minDetailLevel;
	int cycleLength = -1;
	boolean looping;
	int delay;
	boolean stopAfterDelay;
	int minRate;
	int maxRate;
	int minYaw;
	int maxYaw;
	int minPitch;
	int maxPitch;
	boolean uniformColor;
	// Packed colours; finishDecode splits them into the base and span of each byte.
	private int minColor;
	private int maxColor;
	int redBase;
	int redSpan;
	int greenBase;
	int greenSpan;
	int blueBase;
	int blueSpan;
	int alphaBase;
	int alphaSpan;
	int minSpeed;
	int maxSpeed;
	int minSize;
	int maxSize;
	int minLifetime;
	int maxLifetime;
	int textureId = -1;
	boolean keepFlip;
	boolean drawMode;
	boolean drawFlags;
	int fallbackId = -1;
	int hasTint;
	int tintEnd;
	int tintRateR;
	int tintRateG;
	int tintRateB;
	int brightEnd;
	int brightRate;
	int speedMode = -1;
	int speedEnd;
	int speedRate;
	int angleMode = -1;
	int angleEnd;
	int angleRate;
	int dragMode;
	int dragCoef;
	int[] attractorIds;
	int[] sinkIds;
	int[] nameKeys;
	int[] cachedIndices;
	boolean clipEnabled;
	int ceilingIndex = -1;
	int floorIndex = -1;
	boolean bounceOnFloor;
	boolean collides;

	// Opcode and value groups until a zero opcode.
	final void decode(ByteStream stream, byte check) {
		for (int opcode = stream.readUnsignedByte((byte) -69); opcode != 0; opcode = stream.readUnsignedByte((byte) -69))
			decodeField(stream, opcode);
	}

	private void decodeField(ByteStream stream, int opcode) {
		if (opcode == 1)
			minDetailLevel = stream.readUnsignedByte((byte) -69);
		else if (opcode == 2)
			cycleLength = stream.readUnsignedShort((byte) -118);
		else if (opcode == 3)
			looping = true;
		else if (opcode == 4)
			delay = stream.readUnsignedShort((byte) -118);
		else if (opcode == 5)
			stopAfterDelay = true;
		else if (opcode == 6) {
			minRate = stream.readUnsignedShort((byte) -118);
			maxRate = stream.readUnsignedShort((byte) -118);
		} else if (opcode == 7) {
			minYaw = stream.readSignedShort(-98);
			maxYaw = stream.readSignedShort(-98);
		} else if (opcode == 8) {
			minPitch = stream.readSignedShort(-98);
			maxPitch = stream.readSignedShort(-98);
		} else if (opcode == 9)
			uniformColor = true;
		else if (opcode == 10) {
			minColor = stream.readInt(-113);
			maxColor = stream.readInt(-113);
		} else if (opcode == 11) {
			minSpeed = stream.readUnsignedShort((byte) -118);
			maxSpeed = stream.readUnsignedShort((byte) -118);
		} else if (opcode == 12) {
			minSize = stream.readUnsignedShort((byte) -118);
			maxSize = stream.readUnsignedShort((byte) -118);
		} else if (opcode == 13) {
			minLifetime = stream.readUnsignedShort((byte) -118);
			maxLifetime = stream.readUnsignedShort((byte) -118);
		} else if (opcode == 14)
			textureId = stream.readUnsignedShort((byte) -118);
		else if (opcode == 15)
			keepFlip = true;
		else if (opcode == 16)
			drawMode = true;
		else if (opcode == 17)
			drawFlags = true;
		else if (opcode == 18)
			fallbackId = stream.readUnsignedShort((byte) -118);
		else if (opcode == 19) {
			hasTint = 1;
			tintEnd = stream.readUnsignedShort((byte) -118);
			tintRateR = stream.readSignedShort(-98);
			tintRateG = stream.readSignedShort(-98);
			tintRateB = stream.readSignedShort(-98);
		} else if (opcode == 20) {
			hasTint = 1;
			brightEnd = stream.readUnsignedShort((byte) -118);
			brightRate = stream.readSignedShort(-98);
		} else if (opcode == 21) {
			speedMode = stream.readUnsignedByte((byte) -69);
			speedEnd = stream.readUnsignedShort((byte) -118);
			speedRate = stream.readSignedShort(-98);
		} else if (opcode == 22) {
			angleMode = stream.readUnsignedByte((byte) -69);
			angleEnd = stream.readUnsignedShort((byte) -118);
			angleRate = stream.readSignedShort(-98);
		} else if (opcode == 23) {
			dragMode = stream.readUnsignedByte((byte) -69);
			dragCoef = stream.readUnsignedShort((byte) -118);
		} else if (opcode == 24)
			attractorIds = readIds(stream, false);
		else if (opcode == 25)
			sinkIds = readIds(stream, false);
		else if (opcode == 26)
			nameKeys = readIds(stream, true);
		else if (opcode == 27) {
			clipEnabled = true;
			ceilingIndex = stream.readSignedByte(-125);
			floorIndex = stream.readSignedByte(-125);
		} else if (opcode == 28)
			bounceOnFloor = true;
		else if (opcode == 29)
			collides = true;
	}

	// A count byte, then that many ids (shorts) or name keys (ints).
	private static int[] readIds(ByteStream stream, boolean keys) {
		int[] ids = new int[stream.readUnsignedByte((byte) -69)];
		for (int i = 0; i < ids.length; i++)
			ids[i] = keys ? stream.readInt(-113) : stream.readUnsignedShort((byte) -118);
		return ids;
	}

	/**
	 * Splits the colour range into base and span per byte, top byte first; ParticleEmitter2 packs
	 * red, green, blue and alpha back in that order.
	 */
	final void finishDecode(int check) {
		redBase = minColor >>> 24;
		redSpan = (maxColor >>> 24) - redBase;
		greenBase = minColor >> 16 & 0xff;
		greenSpan = (maxColor >> 16 & 0xff) - greenBase;
		blueBase = minColor >> 8 & 0xff;
		blueSpan = (maxColor >> 8 & 0xff) - blueBase;
		alphaBase = minColor & 0xff;
		alphaSpan = (maxColor & 0xff) - alphaBase;
		if (textureId == 65535)
			textureId = -1;
		if (fallbackId == 65535)
			fallbackId = -1;
	}

	/**
	 * The new z of a point inside an 8-tile chunk (0..4095) turned by rotation quarter turns;
	 * ServerConnection.rotateCoordinate gives its x.
	 */
	static final int rotateCoordinate(int z, int rotation, byte check, int x) {
		rotation &= 3;
		return rotation == 0 ? z : rotation == 1 ? 4095 - x : rotation == 2 ? 4095 - z : x;
	}
}
