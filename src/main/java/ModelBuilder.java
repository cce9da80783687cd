/**
 * Holds one definition decoded from an opcode stream and turns it into renderable models.
 * readOpcodes passes each opcode to readField, which fills in the model id, scale, rotation,
 * projection type and the colour and key replacement tables. buildTransformed, buildPlain and
 * buildWithOffset each forward to buildModel with their own argument layout. buildModel reuses a
 * base model from context.cache, keyed on flags and the source id, and rebuilds it when it is
 * absent or its flags do not fit the request. It then derives a copy or an animated frame, which
 * it scales, rotates and optionally projects.
 */
final class ModelBuilder {
	private int scaleBase;
	/**
	 * Parallel with keyValues, both sized by opcode 41; entry k pairs keyIndices[k] with
	 * keyValues[k] in setScale.
	 */
	private short[] keyIndices;
	private int scaleX;
	/**
	 * Zero means no projection: buildModel forces its flag argument to false while this stays 0.
	 */
	byte transformType = 0;
	int flags;
	int modelId;
	/**
	 * Parallel with dstColors, both filled by opcode 40; each pair is passed to setOffset when the
	 * base model is built.
	 */
	private short[] srcColors;
	static ObjectDefinition[][] modelData;
	static int drawCount;
	private int animId;
	static int spawnCount;
	private int rotation;
	private int maxSize;
	static int buildCount;
	ModelLoader context;
	private short[] dstColors;
	static int readCount;
	static int stringCount;
	static int placeCount;
	boolean hasAlpha;
	static GroupCache lastModel;
	private int scaleY;
	static int parseCount;
	private short[] keyValues;
	private int heightBias;

	/**
	 * Returns null only when the data for animId is not loaded yet. vertFlags starts as texFlags
	 * and gains bits from the sequence, projection, scale and rotation, so the cached base model
	 * carries what the later steps need.
	 */
	private final SceneRenderer buildModel(TileGrid2 poseMatrix, int yaw, int heightOff, AnimationLoader transforms,
			int groundOff, boolean flag, TileGrid2 locMatrix, Canvas3 source,
			int localHeight, int animFrame, byte frameId, boolean target, int newFlags,
			int texFlags) {
		buildCount++;
		int vertFlags = texFlags;
		TileDefinition animated = null;
		// A modelId of -1 (the default) or a heightOff of -1 skips the sequence lookup, so no
		// animation is applied.
		if (modelId != -1 && ~heightOff != 0) {
			animated = transforms.getSequence(modelId, (byte) -98);
		}
		// ~transformType != -1 means transformType != 0, so projection needs both the caller's
		// flag and a type set by opcodes 9 to 16.
		flag &= ~transformType != -1;
		if (animated != null) {
			vertFlags |= animated.getFlags(-87, animFrame, false, heightOff);
		}
		if (flag) {
			// Type 3 adds 0x7; any other nonzero type adds 0x2.
			vertFlags |= ~transformType == -4 ? 0x7 : 0x2;
		}
		if (scaleY != 128) {
			vertFlags |= 0x2;
		}
		// This tests scaleX != 128 or rotation != 0.
		if (~scaleX != -129 || ~rotation != -1) {
			vertFlags |= 0x5;
		}
		SceneRenderer model;
		synchronized (context.cache) {
			// Java takes the shift count mod 32, so -242897059 shifts by 29, the same as the put
			// below, which keeps get and put on one key; for example, flags 5 with id 1 gives 5 |
			// 1 << 29.
			model = (SceneRenderer) context.cache.get((long) (flags | source.id << -242897059), -32);
		}
		// A cached model is reused only when compareFlags returns 0; otherwise a new one is built
		// using flags merged from the request and the cached model's flags.
		if (model == null || source.compareFlags(model.getFlags(), vertFlags) != 0) {
			if (model != null) {
				vertFlags = source.mergeFlags(vertFlags, model.getFlags());
			}
			// the colour and key replacement bits are only needed while building
			int buildFlags = vertFlags;
			if (srcColors != null) {
				buildFlags |= 0x4000;
			}
			if (keyIndices != null) {
				buildFlags |= 0x8000;
			}
			// A null result means the data is not available yet; the method returns null without
			// caching anything, so a later call tries again.
			ModelData2 af = ModelLoader4.load(StreamHolder.stream, animId, 0, 0);
			if (af == null) {
				return null;
			} else {
				if (af.modelVersion < 13) {
					af.scaleVertices(2, (byte) 88);
				}
				// heightBias and scaleBase, each 0 to 255 from opcodes 7 and 8, are added to the
				// base values 64 and 850.
				model = source.createModel(af, buildFlags, MenuManager.pendingCount, 64 + heightBias, scaleBase + 850);
				if (srcColors != null) {
					for (int k = 0; k < srcColors.length; k++) {
						model.setOffset(srcColors[k], dstColors[k]);
					}
				}
				if (keyIndices != null) {
					for (int k = 0; k < keyIndices.length; k++) {
						model.setScale(keyIndices[k], keyValues[k]);
					}
				}
				// The cached model gets vertFlags, without the 0x4000 and 0x8000 build bits.
				model.setFogDepth(vertFlags);
				synchronized (context.cache) {
					context.cache.put(flags | source.id << -1419946435, true, model);
				}
			}
		}
		SceneRenderer finalModel;
		// Without a sequence the base model goes through createCopy; with one, buildMaskedSprite
		// derives the frame from it.
		if (animated == null) {
			finalModel = model.createCopy(frameId, vertFlags, true);
		} else {
			finalModel = animated.buildMaskedSprite(vertFlags, false, frameId, model, heightOff, 0, animFrame, newFlags);
		}
		// 128 counts as unscaled; scaleX is passed as both the first and the third argument.
		if (~scaleX != -129 || ~scaleY != -129) {
			finalModel.setTranslation(scaleX, scaleY, scaleX);
		}
		// Only 90, 180 and 270 map to layers 4096, 8192 and 12288; any other nonzero rotation sets
		// no layer here, although it still added 0x5 above.
		if (rotation != 0) {
			if (rotation == 90) {
				finalModel.setLayer(4096);
			}
			if (rotation == 180) {
				finalModel.setLayer(8192);
			}
			if (~rotation == -271) {
				finalModel.setLayer(12288);
			}
		}
		// Every caller in this class passes true, so the key table survives repeated builds.
		if (!target) {
			keyIndices = null;
		}
		if (flag) {
			finalModel.projectLine(transformType, maxSize, locMatrix, poseMatrix, yaw, groundOff, localHeight);
		}
		// Sets the caller's texFlags back once the extra bits have served the build steps.
		finalModel.setFogDepth(texFlags);
		return finalModel;
	}

	/**
	 * Reads opcodes until a zero byte; a fmt above -118 also clears the static caches afterwards.
	 */
	final void readOpcodes(byte fmt, ByteStream buf) {
		readCount++;
		// opcode 0 ends the definition
		while (true) {
			int opcode = buf.readUnsignedByte((byte) -99);
			if (~opcode == -1) {
				break;
			}
			readField(opcode, buf, 40);
		}
		if (fmt > -118) {
			clearCaches((byte) 54);
		}
	}

	/**
	 * modelData and lastModel are set to null whatever temp is.
	 */
	public static void clearCaches(byte temp) {
		if (temp != 74) {
			lastModel = null;
		}
		modelData = null;
		lastModel = null;
	}

	/**
	 * Maps finalHeight to heightOff, target to animFrame, numFrames to newFlags and frameIndex to
	 * texFlags, with projection off.
	 */
	final SceneRenderer buildTransformed(int numFrames, int target, int finalHeight, int frameIndex, Canvas3 source,
			AnimationLoader transforms, int newFlags) {
		if (newFlags != 0) {
			readOpcodes((byte) 47, null);
		}
		drawCount++;
		return buildModel(null, 0, finalHeight, transforms, 0, false, null, source, 0, target, (byte) 2, true, numFrames, frameIndex);
	}

	static final String readString(boolean keepIndices, ByteStream buf) {
		if (keepIndices) {
			lastModel = null;
		}
		stringCount++;
		return TextDecoder.decode(32767, buf, 0);
	}

	/**
	 * Any temp other than 90 first overwrites this.flags with 0x21, which also changes the cache
	 * key buildModel uses.
	 */
	final SceneRenderer buildPlain(int flags, int frameIndex, byte temp, AnimationLoader transforms, int groundOff, Canvas3 source,
			int height) {
		placeCount++;
		if (temp != 90) {
			this.flags = 0x21;
		}
		return buildModel(null, 0, groundOff, transforms, 0, false, null, source, 0, height, (byte) 5, true, flags, frameIndex);
	}

	/**
	 * Returns null when temp is above -32. Otherwise hasOffset becomes the projection flag,
	 * offsetMatrix and poseMatrix become buildModel's pose and location matrices, target becomes
	 * the height offset and heightBias becomes texFlags.
	 */
	final SceneRenderer buildWithOffset(int startHeight, AnimationLoader transforms, boolean hasOffset, int heightBias, int numFrames,
			int groundOff, TileGrid2 poseMatrix, int yaw, int landOff, TileGrid2 offsetMatrix,
			Canvas3 source, int temp, int target) {
		spawnCount++;
		if (temp > -32) {
			return null;
		}
		return buildModel(offsetMatrix, groundOff, target, transforms, startHeight, hasOffset, poseMatrix, source, yaw, landOff, (byte) 2, true, numFrames, heightBias);
	}

	/**
	 * Unknown field types read no bytes. parseCount grows only when temp is 40, which readOpcodes
	 * always passes.
	 */
	private final void readField(int fieldType, ByteStream buf, int temp) {
		if (fieldType == 1) {
			animId = buf.readUnsignedShort((byte) -119);
		} else if (fieldType == 2) {
			modelId = buf.readUnsignedShort((byte) -115);
		} else if (fieldType == 4) {
			scaleX = buf.readUnsignedShort((byte) -116);
		} else if (fieldType == 5) {
			scaleY = buf.readUnsignedShort((byte) -123);
		} else if (fieldType == 6) {
			rotation = buf.readUnsignedShort((byte) -124);
		} else if (fieldType == 7) {
			heightBias = buf.readUnsignedByte((byte) -71);
		} else if (fieldType == 8) {
			scaleBase = buf.readUnsignedByte((byte) -104);
		} else if (fieldType == 9) {
			// Sets a fixed size together with type 3, the type that adds 0x7 in buildModel.
			maxSize = 8224;
			transformType = 3;
		} else if (fieldType == 10) {
			hasAlpha = true;
		} else if (fieldType == 11) {
			transformType = 1;
		} else if (fieldType == 12) {
			transformType = 4;
		} else if (fieldType == 13) {
			transformType = 5;
		} else if (fieldType == 14) {
			transformType = 2;
			// The size is a byte times 256; for example, 4 gives 1024.
			maxSize = 256 * buf.readUnsignedByte((byte) -123);
		} else if (fieldType == 15) {
			transformType = 3;
			maxSize = buf.readUnsignedShort((byte) -118);
		} else if (fieldType == 16) {
			transformType = 3;
			maxSize = buf.readMedium(-110);
		} else if (fieldType == 40) {
			int count = buf.readUnsignedByte((byte) -76);
			srcColors = new short[count];
			dstColors = new short[count];
			for (int idx = 0; idx < count; idx++) {
				srcColors[idx] = (short) buf.readUnsignedShort((byte) -118);
				dstColors[idx] = (short) buf.readUnsignedShort((byte) -117);
			}
		} else if (fieldType == 41) {
			int count = buf.readUnsignedByte((byte) -91);
			keyIndices = new short[count];
			keyValues = new short[count];
			for (int idx = 0; idx < count; idx++) {
				keyIndices[idx] = (short) buf.readUnsignedShort((byte) -114);
				keyValues[idx] = (short) buf.readUnsignedShort((byte) -121);
			}
		}
		if (temp != 40) {
			return;
		}
		parseCount++;
	}

	/**
	 * scaleX and scaleY start at 128, the value buildModel treats as unscaled, and modelId starts
	 * at -1, which turns off the sequence lookup.
	 */
	public ModelBuilder() {
		scaleX = 128;
		scaleBase = 0;
		modelId = -1;
		maxSize = -1;
		hasAlpha = false;
		rotation = 0;
		scaleY = 128;
		heightBias = 0;
	}
}
