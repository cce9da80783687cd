/**
 * Holds one definition decoded from a byte stream of opcodes: ids, lighting and size values,
 * animation ids, and a weighted list of alternative ids. The constructor sets most fields to -1
 * for none. readDefinition then reads opcode after opcode and hands each to readOpcode until a 0
 * opcode ends the record. readOpcode stores each payload in one field or table; opcodes it does
 * not know are passed over without reading any bytes. pickRandomOption and containsOption then use
 * primaryId together with the parallel choices and weights arrays that opcode 52 fills.
 */
final class ObjectDefinition2 {
	/** Last tile row of the scene (SceneBase.initScene). */
	static int lastTileY;
	static int callCount;
	int modelBase;
	static int lookupCount;
	int mapIconId = -1;
	int minimapId;
	static int parseCount;
	/**
	 * Weight of each entry of choices, at the same index; both arrays come from opcode 52.
	 */
	int[] weights;
	int ambientLight;
	int contrast;
	int heightOffset;
	int shadowId;
	/**
	 * Twelve byte values from opcode 28, with 255 stored as -1.
	 */
	int[] colors;
	int nameTextId;
	int scaleFactor;
	int animationId;
	int lightRadius;
	/**
	 * Sum of the weights added by opcode 52; pickRandomOption rolls a value below it.
	 */
	private int totalWeight;
	static int defaultSaturation = 1;
	int ambientTint;
	int heightMultiplier;
	int offsetX;
	int opacityBase;
	int hueId;
	/**
	 * Up to 12 rows of six signed shorts, one row for each index that opcode 27 names; rows that
	 * are never named stay null.
	 */
	int[][] extraTable;
	int priority;
	int rotation;
	int rotationBase;
	int clipFlag;
	int secondaryId;
	int rotationAlt;
	int sideId;
	int[] choices;
	int spawnId;
	int gradeId;
	int hueAlt;
	int mapSceneId;
	static int sortCount;
	static int stateCount;
	static boolean loaded;
	// Set by SpriteTile.processTileOverlays before each tile it hands to the queue.
	static boolean clippingEnabled;
	int spriteSet;
	int clipId;
	int flagValue;
	int acceleration;
	static int sceneLength;
	int ambientTint2;
	int contrast2;
	int sizeZ;
	int primaryId;
	int brightness;
	int animationFlag;
	static float scale;
	// Turn and sideways animations that PlayerInput.chooseAnimation picks; -1 where the set has none.
	int standTurnLeftAnim = -1;
	int standTurnRightAnim = -1;
	int walkTurnLeftAnim = -1;
	int walkTurnRightAnim = -1;
	int runTurnLeftAnim = -1;
	int runTurnRightAnim = -1;
	int moveTurnLeftAnim = -1;
	int moveTurnRightAnim = -1;
	int moveLeftAnim = -1;
	int moveRightAnim = -1;
	int moveBackAnim = -1;

	// ActorEntity's names: the tilt offsets and footprint, and the shadow switch, and the lean
	// that MobileEntity gives its roll scroller (sizeY); no opcode of this definition sets them.
	int sizeY;
	int offsetY;
	int footprintX;
	int footprintZ;
	boolean hasShadow = true;

	// ActorEntity's name for containsOption.
	final boolean allowsOverride(int id, byte check) {
		return containsOption(id, check);
	}

	final boolean containsOption(int optionId, byte arg1) {
		int clientFlag = client.controlFlag;
		++callCount;
		int modulo = -57 % ((32 - arg1) / 55);
		// -1 means no id and matches nothing, not even a primaryId of -1.
		if (optionId == -1)
			return false;
		if (optionId == this.primaryId)
			return true;
		if (this.choices != null) {
			// while the condition is clear the bound is tested before the next element
			boolean condition = clientFlag != 0;
			int index = 0;
			while (true) {
				if (!condition) {
					// ~length >= ~index means index >= length: the whole list was searched with no
					// match, and an empty list ends here at once.
					if (~this.choices.length >= ~index)
						return false;
					condition = true;
					continue;
				}
				if (this.choices[index] == optionId)
					return true;
				++index;
				condition = false;
			}
		}
		return false;
	}

	static final void addEntry(String arg0, int arg1, String arg2, String arg3, int arg4, int arg5, String arg6) {
		++parseCount;
		EntryLog.add(-1, null, arg1, arg3, -73, arg6, arg0, arg4, arg2);
		if (arg5 >= -45)
			scale = -1.5173049F;
	}

	final int pickRandomOption(int arg0) {
		int clientFlag = client.controlFlag;
		++lookupCount;
		if (arg0 != 2733)
			this.gradeId = 26;
		// ~primaryId != 0 means primaryId != -1: a fixed id wins and the weighted list is not
		// consulted.
		if (~this.primaryId != 0)
			return this.primaryId;
		if (this.choices != null) {
			// Weighted pick: randomValue lies in 0..totalWeight-1, and each weight is subtracted
			// in turn until the value falls below the current weight. With weights {3, 1}, values
			// 0 to 2 give choices[0] and 3 gives choices[1], a 3-in-4 chance for the first.
			int randomValue = (int) ((double) this.totalWeight * Math.random());
			boolean condition = clientFlag != 0;
			int index = 0;
			for (;;) {
				if (!condition) {
					if (randomValue < this.weights[index])
						return this.choices[index];
					condition = true;
					continue;
				}
				randomValue -= this.weights[index];
				++index;
				condition = false;
			}
		}
		return -1;
	}

	public ObjectDefinition2() {
		// Defaults: ids are -1 for none, amounts are 0 and visible is true; opcodes overwrite only
		// the fields that the record names.
		modelBase = 0;
		heightMultiplier = 0;
		animationId = -1;
		visible = true;
		totalWeight = 0;
		sideId = -1;
		spriteSet = -1;
		heightOffset = 0;
		ambientLight = -1;
		ambientTint = 0;
		opacityBase = 0;
		lightRadius = 0;
		shadowId = -1;
		hueId = -1;
		clipFlag = -1;
		priority = 0;
		animationFlag = -1;
		weights = null;
		offsetX = -1;
		primaryId = -1;
		brightness = 0;
		// -1: none, so that an actor steps at its plain speed (TerrainRenderer.moveActor accelerates only
		// with a value that opcode 29 gave; 0 would hold it to a unit a cycle)
		acceleration = -1;
		minimapId = -1;
		flagValue = -1;
		scaleFactor = -1;
		choices = null;
		contrast2 = -1;
		rotation = 0;
		nameTextId = -1;
		rotationBase = -1;
		rotationAlt = -1;
		sizeZ = -1;
		contrast = -1;
		clipId = -1;
		spawnId = -1;
		ambientTint2 = 0;
		mapSceneId = -1;
		secondaryId = -1;
		gradeId = 0;
		hueAlt = -1;
	}

	/**
	 * Cleared by opcode 53; true until then.
	 */
	boolean visible;

	final void readDefinition(ByteStream arg0, int arg1) {
		int clientFlag = client.controlFlag;
		for (;;) {
			int opcode = arg0.readUnsignedByte((byte) -102);
			// ~opcode == -1 means opcode == 0, the record terminator.
			if (~opcode == -1) {
				++statCount;
				int divisor = -117 / ((-58 - arg1) / 49);
				return;
			}
			this.readOpcode(arg0, opcode, -117);
			if (clientFlag != 0) {
				++statCount;
				int divisor = -117 / ((-58 - arg1) / 49);
				return;
			}
		}
	}

	/**
	 * Counts records read through to their terminator.
	 */
	static int statCount;

	private final void readOpcode(ByteStream arg0, int arg1, int arg2) {
		int clientFlag = client.controlFlag;
		if (arg2 > -97)
			this.readDefinition(null, -49);
		++sortCount;
		if (arg1 == 1) {
			// Opcode 1: two ids, each with 65535 read back as -1.
			this.primaryId = arg0.readUnsignedShort((byte) -128);
			this.secondaryId = arg0.readUnsignedShort((byte) -120);
			if (this.secondaryId == 65535)
				this.secondaryId = -1;
			if (~this.primaryId == -65536)
				this.primaryId = -1;
		} else if (arg1 == 2)
			this.hueAlt = arg0.readUnsignedShort((byte) -123);
		else if (arg1 == 3)
			this.mapIconId = arg0.readUnsignedShort((byte) -128);
		else if (~arg1 != -5) {
			// Opcodes 4, 5, 6 and 8 are handled by the else branches at the end of this chain,
			// setting clipFlag, ambientLight, nameTextId and spriteSet.
			if (arg1 != 5) {
				if (arg1 != 6) {
					if (arg1 == 7)
						this.sizeZ = arg0.readUnsignedShort((byte) -114);
					else if (arg1 != 8) {
						// The compares are negated throughout: ~arg1 == -k means arg1 == k-1, so
						// -10 is opcode 9.
						if (~arg1 == -10)
							this.rotationAlt = arg0.readUnsignedShort((byte) -121);
						else if (arg1 == 26) {
							// Opcode 26: two bytes, each scaled by 4, so 0..255 becomes 0..1020.
							this.opacityBase = (short) (4 * arg0.readUnsignedByte((byte) -119));
							this.rotation = (short) (4 * arg0.readUnsignedByte((byte) -70));
						} else if (~arg1 == -28) {
							// Opcode 27: the 12-row table is created on first use. The index byte
							// must be below 12, and six signed shorts then fill that row,
							// replacing any earlier one.
							if (this.extraTable == null)
								this.extraTable = new int[12][];
							int index = arg0.readUnsignedByte((byte) -120);
							this.extraTable[index] = new int[6];
							boolean condition = clientFlag != 0;
							int counter = 0;
							for (;;) {
								if (!condition) {
									if (~counter <= -7)
										return;
									condition = true;
									continue;
								}
								this.extraTable[index][counter] = arg0.readShort(2);
								condition = false;
								++counter;
							}
						} else if (arg1 == 28) {
							// Opcode 28 replaces colors with a new array of 12.
							this.colors = new int[12];
							boolean condition = clientFlag != 0;
							int counter = 0;
							for (;;) {
								if (!condition) {
									if (counter >= 12)
										return;
									condition = true;
									continue;
								}
								this.colors[counter] = arg0.readUnsignedByte((byte) -70);
								if (~this.colors[counter] == -256) {
									this.colors[counter] = -1;
								}
								++counter;
								condition = false;
							}
						} else if (~arg1 == -30)
							this.acceleration = arg0.readUnsignedByte((byte) -84);
						else if (arg1 == 30)
							this.gradeId = arg0.readUnsignedShort((byte) -117);
						else if (arg1 == 31)
							this.ambientTint = arg0.readUnsignedByte((byte) -93);
						else if (arg1 == 32)
							this.modelBase = arg0.readUnsignedShort((byte) -115);
						else if (~arg1 == -34)
							this.ambientTint2 = arg0.readShort(2);
						else if (arg1 == 34)
							this.priority = arg0.readUnsignedByte((byte) -64);
						else if (~arg1 == -36)
							this.heightOffset = arg0.readUnsignedShort((byte) -128);
						else if (~arg1 == -37)
							this.lightRadius = arg0.readShort(2);
						else if (arg1 == 37)
							this.rotationBase = arg0.readUnsignedByte((byte) -91);
						else if (~arg1 == -39)
							this.shadowId = arg0.readUnsignedShort((byte) -118);
						else if (arg1 == 39)
							this.sideId = arg0.readUnsignedShort((byte) -123);
						else if (~arg1 == -41)
							this.hueId = arg0.readUnsignedShort((byte) -117);
						else if (arg1 == 41)
							this.minimapId = arg0.readUnsignedShort((byte) -113);
						else if (arg1 == 42)
							this.offsetX = arg0.readUnsignedShort((byte) -120);
						else if (arg1 == 43)
							this.scaleFactor = arg0.readUnsignedShort((byte) -120);
						else if (arg1 == 44)
							this.contrast2 = arg0.readUnsignedShort((byte) -116);
						else if (arg1 == 45)
							this.animationId = arg0.readUnsignedShort((byte) -125);
						else if (~arg1 == -47)
							this.contrast = arg0.readUnsignedShort((byte) -113);
						else if (~arg1 == -48)
							this.flagValue = arg0.readUnsignedShort((byte) -117);
						else if (~arg1 == -49)
							this.animationFlag = arg0.readUnsignedShort((byte) -118);
						else if (~arg1 == -50)
							this.clipId = arg0.readUnsignedShort((byte) -126);
						else if (arg1 == 50)
							this.mapSceneId = arg0.readUnsignedShort((byte) -118);
						else if (~arg1 == -52)
							this.spawnId = arg0.readUnsignedShort((byte) -114);
						else if (arg1 == 52) {
							// Opcode 52: a count byte, followed by count pairs of a two-byte id
							// and a one-byte weight.
							int count = arg0.readUnsignedByte((byte) -75);
							this.weights = new int[count];
							this.choices = new int[count];
							boolean condition = clientFlag != 0;
							int counter = 0;
							for (;;) {
								if (!condition) {
									if (~count >= ~counter)
										return;
									condition = true;
									continue;
								}
								this.choices[counter] = arg0.readUnsignedShort((byte) -128);
								int weight = arg0.readUnsignedByte((byte) -69);
								this.weights[counter] = weight;
								totalWeight += weight;
								++counter;
								condition = false;
							}
						} else if (~arg1 == -54)
							this.visible = false;
						else if (~arg1 == -55) {
							// Opcode 54: Java keeps only the low five bits of these shift counts,
							// so both bytes are shifted left by 6, and 255 becomes 16320.
							this.brightness = arg0.readUnsignedByte((byte) -107) << 1314050630;
							this.heightMultiplier = arg0.readUnsignedByte((byte) -111) << 846996422;
						}
					} else
						this.spriteSet = arg0.readUnsignedShort((byte) -124);
				} else
					this.nameTextId = arg0.readUnsignedShort((byte) -120);
			} else
				this.ambientLight = arg0.readUnsignedShort((byte) -125);
		} else
			this.clipFlag = arg0.readUnsignedShort((byte) -123);
	}
}
