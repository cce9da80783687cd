/**
 * Builds and caches renderable character models from an appearance state made of 12 packed slot
 * entries, 5 colour indices, a flip flag and a key value. Each mutator that changes this state
 * then calls computeHash, so cacheHash always matches the current appearance and serves as the
 * cache key. buildAnimatedModel assembles the full body and caches it in MinimapRenderer.cache,
 * while buildCachedModel (head parts) and buildModelWithBase (three kits) share
 * SequenceConfig.cache7. Each builder returns null while any needed part is still loading, and the
 * caller retries later. Separate static methods run the music fade state machine and queue sound
 * events.
 */
final class ModelBuilder2 {
	static int tickCount;
	static int sceneFlag;
	boolean flipped;
	static int writeCount;
	/**
	 * Only its low 16 bits enter the hash. When it is not -1, buildAnimatedModel also uses it to
	 * look up per-slot transform data. reset drops transformMatrices whenever this value changes.
	 */
	private int cacheKey;
	/**
	 * One 15-int fixed-point matrix per slot, built lazily from the extraTable found through
	 * cacheKey. Once built, it is kept until reset receives a different key.
	 */
	private int[][] transformMatrices;
	static int setCount;
	static int buildCount;
	static int updateCount;
	/**
	 * CRC of the whole appearance, set by computeHash and used as the cache key by
	 * buildCachedModel and buildAnimatedModel.
	 */
	private long cacheHash;
	/**
	 * When not -1, both buildCachedModel and buildAnimatedModel delegate to the EntityRegistry
	 * definition instead of assembling slot parts.
	 */
	int modelId = -1;
	/**
	 * Key of the last full body stored in MinimapRenderer.cache. It starts at 0 because of the
	 * field default, and buildAnimatedModel falls back to it while new parts load.
	 */
	private long lastHash;
	static int resetCount;
	static int emitCount;
	/**
	 * Five colour indices, one per recolour table. An index beyond a table's length leaves that
	 * colour unchanged. reset stores the caller's array itself, so setTexture writes into it.
	 */
	int[] textureIndices;
	static int paintCount;
	static int lookupCount;
	static int hashCount;
	static int mutateCount;
	/**
	 * Twelve slot entries: bit 30 marks an item id, bit 31 a kit id, and the low 30 bits hold the
	 * id. An entry with neither bit set, such as 0, contributes no part.
	 */
	private int[] packedIds;

	static final void updateState(int unused) {
		if (unused != -30333) {
			tickCount = 93;
		}
		updateCount++;
		try {
			// State 2 hands the queued track to playQueued first. The fade logic below runs only
			// in state 1.
			if (MusicFader.state == 2) {
				MusicState.playQueued();
			}
			if (MusicFader.state != 1) {
				return;
			}
			// While the source reports a positive value with work pending, gain is set to that
			// value minus the fade step, floored at 0. For example, 40 with step 16 gives 24, and
			// 10 with step 16 gives 0.
			int contentLen = SoundMixer.cachedSource.getVoiceLimit((byte) -127);
			if (contentLen > 0 && SoundMixer.cachedSource.hasPending((byte) -112)) {
				int available = contentLen - MusicFadeSettings.step;
				if (available < 0) {
					available = 0;
				}
				SoundMixer.cachedSource.setGain(2, available);
			} else {
				// Once the fade finishes, the voices and track references are released. The state
				// moves to 2 if another track is queued, otherwise to 0 (idle).
				SoundMixer.cachedSource.clearState(unused ^ 0x7616);
				SoundMixer.cachedSource.releaseInstruments(115);
				MusicTrackData.current = null;
				MusicStream.current = null;
				if (MusicQueue.next != null) {
					MusicFader.state = 2;
				} else {
					MusicFader.state = 0;
				}
			}
		} catch (Exception ex) {
			// Any failure drops the current and queued music and returns to idle. This keeps the
			// next call from repeating the failing step.
			ex.printStackTrace();
			SoundMixer.cachedSource.clearState(-110);
			MusicStream.current = null;
			MusicTrackData.current = null;
			MusicQueue.next = null;
			MusicFader.state = 0;
		}
	}

	final void setSlotBits(int unused, int bits, int slot, FileCache2 farm) {
		int check = 101 % ((-45 - unused) / 62);
		mutateCount++;
		// The slot number is mapped through PathFinder.costs to a position in packedIds. An empty
		// entry (0) is never filled here, and a bits value with no file in group 7 is ignored.
		int costIndex = PathFinder.costs[slot];
		if (packedIds[costIndex] == 0) {
			return;
		}
		if (farm.getFile(bits, 7) == null) {
			return;
		}
		// The new entry combines bits with Integer.MIN_VALUE (only bit 31 set), the bit the
		// builders treat as a kit entry. The hash is then refreshed.
		packedIds[costIndex] = TileSlot2.combineFlags(bits, Integer.MIN_VALUE);
		computeHash((byte) 77);
	}

	static final void queueEvent(int param1, int param2, int param3, int param4, int param5, int param6) {
		emitCount++;
		// An event is queued only with effects volume on, a non-zero param3, a param2 other than
		// -1, and fewer than 50 queued. At 50, further events are dropped. SoundEvents.count is
		// both the next index and the total.
		if (Preferences.instance.soundEffectVolume != 0 && param3 != 0 && SoundEvents.count < 50 && param2 != -1) {
			TextureBuilder.slots[SoundEvents.count++] = new DefinitionLoader((byte) 1, param2, param3, param1, param4, param6);
		}
		if (param5 != -796) {
			queueEvent(-114, -49, -73, 78, 82, -94);
		}
	}

	// CRC-64 style hash over the appearance state, used as the model cache key
	private final void computeHash(byte unused) {
		hashCount++;
		// Table-driven CRC starting from all ones. Each step shifts the hash right 8 bits and XORs
		// the table entry chosen by the low byte of (hash XOR input byte).
		cacheHash = -1L;
		long[] crc = ModelData3.crcTable;
		// Feeds cacheKey bits 8-15 then 0-7, so keys 0x10005 and 0x5 hash alike.
		cacheHash = cacheHash >>> 8 ^ crc[(int) (0xffL & (cacheHash ^ cacheKey >> 8))];
		cacheHash = crc[(int) (0xffL & (cacheHash ^ cacheKey))] ^ cacheHash >>> 8;
		// Each of the 12 slot entries contributes all four bytes, high byte first, so any change
		// to a kit or item id changes the key.
		for (int i = 0; i < 12; ++i) {
			cacheHash = cacheHash >>> 8 ^ crc[(int) (0xffL & (cacheHash ^ packedIds[i] >> 24))];
			cacheHash = cacheHash >>> 8 ^ crc[(int) (0xffL & (cacheHash ^ packedIds[i] >> 16))];
			cacheHash = cacheHash >>> 8 ^ crc[(int) (0xffL & (cacheHash ^ packedIds[i] >> 8))];
			cacheHash = crc[(int) (0xffL & (cacheHash ^ packedIds[i]))] ^ cacheHash >>> 8;
		}

		if (unused < 48) {
			setTexture((byte) -49, -94, 52);
		}

		// Only the low byte of each colour index is hashed, so indices 3 and 259 give the same
		// key.
		for (int i = 0; i < 5; ++i) {
			cacheHash = cacheHash >>> 8 ^ crc[(int) ((cacheHash ^ textureIndices[i]) & 0xffL)];
		}

		// The flip flag enters as byte 0 or 1. It is last, so it separates the two variants of an
		// otherwise equal appearance.
		cacheHash = cacheHash >>> 8 ^ crc[(int) ((cacheHash ^ (flipped ? 1 : 0)) & 0xffL)];
	}

	final void setTexture(byte unused, int slot, int texture) {
		// Indices 0 to 4 are hashed and used by the builders. The write goes into the array that
		// was handed to reset.
		textureIndices[slot] = texture;
		int check = 84 % ((36 - unused) / 35);
		writeCount++;
		computeHash((byte) 115);
	}

	final SceneRenderer buildCachedModel(int ambient, int contrast, int skip, int size, TileDefinition translation, Canvas3 sceneData, AnimationLoader textureData,
			int currentSkin, EntityRegistry modeldata, VarProvider variables, FileCache2 kits, ModelCache items) {
		buildCount++;
		if (modelId != -1) {
			// A set model id bypasses slot assembly and the appearance hash entirely.
			return modeldata.getDefinition((byte) 78, modelId).buildLocModel(variables, size, textureData, contrast, skip ^ 0xffff8b52, translation, sceneData, ambient,
					currentSkin);
		}
		int flags = contrast;
		if (translation != null) {
			boolean hasRecolor = false;
			boolean hasRetexture = false;
			boolean hasRetexFrame = false;
			boolean hasScale = false;
			int recolUnion = -1;
			int retexUnion = -1;
			Object recolHandle = null;
			// Each tileSprites entry packs a frame-set id in the high 16 bits and a frame id in
			// the low 16. For example, 0x00030007 gives frame set 3, frame 7.
			int type = translation.tileSprites[currentSkin];
			// Any translation requests flag 0x20. Flags 0x80, 0x100, 0x200 and 0x400 follow from
			// what the frame sets need.
			flags |= 0x20;
			Object retexHandle = null;
			int recolConfig = type >>> 16;
			CharPredicate recolDef = textureData.getFrameSet(recolConfig, -120);
			int recolId = type & 0xffff;
			if (recolDef != null) {
				hasRecolor |= recolDef.needsFlag128(0, recolId);
				hasRetexture |= recolDef.needsFlag256(9675, recolId);
				hasScale |= recolDef.needsFlag1024(recolId, (byte) 38);
				hasRetexFrame |= translation.mirrored;
			}

			// A second frame is read for blending only when the sequence or the global switch
			// allows it and size is a valid frame index. It reuses the first frame set when both
			// share a config id.
			if (translation.enabled2 || ActionEvent2.alwaysBlend) {
				if (size != -1 && translation.tileSprites.length > size) {
					int retexType = translation.tileSprites[size];
					int retexConfig = retexType >>> 16;
					CharPredicate retexDef = !(retexConfig == recolConfig) ? textureData.getFrameSet(retexConfig, -122) : recolDef;
					int retexId = retexType & 0xffff;
					if (retexDef != null) {
						hasRecolor |= retexDef.needsFlag128(0, retexId);
						hasRetexture |= retexDef.needsFlag256(9675, retexId);
						hasScale |= retexDef.needsFlag1024(retexId, (byte) 38);
					}
				}
			}

			if (hasRecolor) {
				flags |= 0x80;
			}

			if (hasRetexture) {
				flags |= 0x100;
			}

			if (hasRetexFrame) {
				flags |= 0x200;
			}

			if (hasScale) {
				flags |= 0x400;
			}
		}

		SceneRenderer model;
		synchronized (SequenceConfig.cache7) {
			model = (SceneRenderer) SequenceConfig.cache7.get(cacheHash, -20);
			if (skip != -29870) {
				queueEvent(-32, -127, -79, 59, -115, 54);
			}
		}

		// Rebuild when nothing is cached or the cached model lacks flags this call asks for. The
		// cached model's flags are merged in first.
		if (model == null || sceneData.missingFlags(model.getFlags(), flags) != 0) {
			if (model != null) {
				flags = sceneData.mergeFlags(flags, model.getFlags());
			}

			boolean needsReload = false;
			// Every item and kit part must be ready before anything is assembled. Otherwise the
			// method returns null with the cache untouched, so a half-loaded head is never stored.
			for (int i = 0; i < 12; ++i) {
				int slotId = packedIds[i];
				// bit 30 selects the item list, bit 31 the kit list
				if ((slotId & 0x40000000) != 0) {
					if (!items.getSprite(skip + 29869, 0x3fffffff & slotId).isHeadReady(25905, flipped)) {
						needsReload = true;
					}
				} else if ((slotId & 0x80000000) != 0 && (kits.getFile(slotId & 0x3fffffff, 7).isPartiallyLoaded(skip ^ 0x74c7) == false)) {
					needsReload = true;
				}
			}

			if (needsReload) {
				return null;
			} else {
				// Parts are packed densely. modelCount counts only the slots that yielded a model,
				// and empty slots leave no gap.
				ModelData2[] models = new ModelData2[12];
				int modelCount = 0;
				for (int i = 0; i < 12; ++i) {
					int slotId = packedIds[i];
					if ((slotId & 0x40000000) != 0) {
						ModelData2 part = items.getSprite(-1, 0x3fffffff & slotId).getHeadModel(skip ^ 0x74a0, flipped);
						if (part != null) {
							models[modelCount++] = part;
						}
					} else if ((slotId & 0x80000000) != 0) {
						ModelData2 part = kits.getFile(0x3fffffff & slotId, 7).assembleModel(109);
						if (part != null) {
							models[modelCount++] = part;
						}
					}
				}

				ModelData2 merged = new ModelData2(models, modelCount);
				// Creation always adds 0x4000 to the flags, but setFogDepth below receives the
				// flags without it.
				model = sceneData.createModel(merged, flags | 0x4000, MenuManager.pendingCount, 64, 768);
				// For each of the five colour slots, keyTable[i] is replaced with the palette
				// entry and colorTable[i] with the cachedTable entry. Each replacement is skipped
				// when the index is past that table's end.
				for (int i = 0; i < 5; ++i) {
					if (AppearanceSpec.palette[i].length > textureIndices[i]) {
						model.setOffset(VboBuffer.keyTable[i], AppearanceSpec.palette[i][textureIndices[i]]);
					}

					if (textureIndices[i] < SceneHelper2.cachedTable[i].length) {
						model.setOffset(TextureCache.colorTable[i], SceneHelper2.cachedTable[i][textureIndices[i]]);
					}
				}

				model.setFogDepth(flags);
				synchronized (SequenceConfig.cache7) {
					// The model is stored under cacheHash as computed from the current state, so a
					// later mutator call makes the next lookup miss.
					SequenceConfig.cache7.put(cacheHash, true, model);
				}
			}
		}

		if (translation == null) {
			return model;
		} else {
			model.createCopy((byte) 4, flags, true);
			// With a translation, the animated sprite is built from the model by the
			// TileDefinition.
			return translation.buildSpriteAt((byte) -113, model, size, ambient, contrast, currentSkin);
		}
	}

	final void reset(int unused, int ver, int model, int[] wornItems, boolean female, int[] bodyColours) {
		// A different key invalidates transformMatrices, because those matrices came from data
		// looked up by the old key.
		if (ver != cacheKey) {
			cacheKey = ver;
			transformMatrices = null;
		}
		modelId = model;
		flipped = female;
		// Both arrays are kept by reference, not copied. The method always ends by rehashing so
		// cacheHash matches the new arrays.
		textureIndices = bodyColours;
		packedIds = wornItems;
		resetCount++;
		computeHash((byte) 89);
		if (unused != 19560) {
			buildModelWithBase(null, 110, null, 99, -84, -114, 83, 81, -109, null, null, 38);
		}
	}

	final SceneRenderer buildModelWithBase(TileDefinition translation, int particle, FileCache2 kits, int objType, int hatKit, int weaponKit, int baseFlags,
			int shieldKit, int skip, AnimationLoader textureData, Canvas3 sceneData, int currentSkin) {
		lookupCount++;
		if (skip != -1) {
			buildAnimatedModel(null, -115, null, 85, (byte) 58, 94, null, null, null, null, null, null, -16, 112, 73, null, null, false,
					24);
		}

		int flags = baseFlags;
		if (translation != null) {
			boolean hasRecolor = false;
			boolean hasRetexture = false;
			boolean hasRetexFrame = false;
			boolean hasScale = false;
			int recolUnion = -1;
			int retexUnion = -1;
			Object recolHandle = null;
			Object retexHandle = null;
			flags |= 0x20;
			// Flag derivation matches buildCachedModel, with objType as the second frame index.
			int type = translation.tileSprites[currentSkin];
			int recolConfig = type >>> 16;
			int recolId = type & 0xffff;
			CharPredicate recolDef = textureData.getFrameSet(recolConfig, skip - 127);
			if (recolDef != null) {
				hasRecolor |= recolDef.needsFlag128(0, recolId);
				hasRetexture |= recolDef.needsFlag256(9675, recolId);
				hasScale |= recolDef.needsFlag1024(recolId, (byte) 38);
				hasRetexFrame |= translation.mirrored;
			}

			if (translation.enabled2 || ActionEvent2.alwaysBlend) {
				if (objType != -1) {
					if (translation.tileSprites.length > objType) {
						int retexType = translation.tileSprites[objType];
						int retexConfig = retexType >>> 16;
						CharPredicate retexDef = !(retexConfig == recolConfig) ? textureData.getFrameSet(retexConfig, -123) : recolDef;
						int retexId = retexType & 0xffff;
						if (retexDef != null) {
							hasRecolor |= retexDef.needsFlag128(~skip, retexId);
							hasRetexture |= retexDef.needsFlag256(9675, retexId);
							hasScale |= retexDef.needsFlag1024(retexId, (byte) 38);
						}
					}
				}
			}

			if (hasRecolor) {
				flags |= 0x80;
			}

			if (hasRetexture) {
				flags |= 0x100;
			}

			if (hasRetexFrame) {
				flags |= 0x200;
			}

			if (hasScale) {
				flags |= 0x400;
			}
		}

		// The weapon takes bits 0-15, the shield bits 16-31 and the hat the bits above. Weapon 5,
		// shield 3 and hat 2 give 0x0000000200030005. Keys stay distinct only while weapon is 0 to
		// 65535 and shield is 0 to 32767. These keys share the head model cache with appearance hashes.
		long lookupKey = shieldKit << 16 | (long) hatKit << 32 | weaponKit;
		SceneRenderer renderer;
		synchronized (SequenceConfig.cache7) {
			renderer = (SceneRenderer) SequenceConfig.cache7.get(lookupKey, skip - 45);
		}

		// Rebuild when the key is absent or the cached model lacks requested flags. Existing flags
		// are merged first.
		if (renderer == null || sceneData.missingFlags(renderer.getFlags(), flags) != 0) {
			if (renderer != null) {
				flags = sceneData.mergeFlags(flags, renderer.getFlags());
			}

			ModelData2[] models = new ModelData2[3];
			int modelCount = 0;
			// All three kits must be loaded. Otherwise null is returned and nothing is cached.
			// Assembled parts are packed densely: weapon, then shield, then hat.
			if (kits.getFile(weaponKit, 7).isPartiallyLoaded(-120) && kits.getFile(shieldKit, 7).isPartiallyLoaded(skip - 115) && kits.getFile(hatKit, skip ^ 0xfffffff8).isPartiallyLoaded(-107)) {
				ModelData2 weapon = kits.getFile(weaponKit, skip ^ 0xfffffff8).assembleModel(72);
				if (weapon != null) {
					models[modelCount++] = weapon;
				}

				ModelData2 shield = kits.getFile(shieldKit, 7).assembleModel(skip + 121);
				if (shield != null) {
					models[modelCount++] = shield;
				}

				ModelData2 hat = kits.getFile(hatKit, 7).assembleModel(58);
				if (hat != null) {
					models[modelCount++] = hat;
				}

				ModelData2 merged = new ModelData2(models, modelCount);
				// Colours come from the current textureIndices, while the lookup key is built from
				// the three kit ids alone.
				renderer = sceneData.createModel(merged, flags | 0x4000, MenuManager.pendingCount, 64, 768);
				for (int i = 0; i < 5; ++i) {
					if (AppearanceSpec.palette[i].length > textureIndices[i]) {
						renderer.setOffset(VboBuffer.keyTable[i], AppearanceSpec.palette[i][textureIndices[i]]);
					}

					if (textureIndices[i] < SceneHelper2.cachedTable[i].length) {
						renderer.setOffset(TextureCache.colorTable[i], SceneHelper2.cachedTable[i][textureIndices[i]]);
					}
				}

				renderer.setFogDepth(flags);
				synchronized (SequenceConfig.cache7) {
					SequenceConfig.cache7.put(lookupKey, true, renderer);
				}
			} else {
				return null;
			}
		}

		if (translation == null) {
			return renderer;
		} else {
			// The copy goes to buildSpriteAt, so the cached renderer is not the instance the
			// animation works on.
			renderer = renderer.createCopy((byte) 4, flags, true);
			return translation.buildSpriteAt((byte) -102, renderer, objType, particle, baseFlags, currentSkin);
		}
	}

	// Other names that callers use for setTexture and setFlipped.
	final void setPair(byte unused, int slot, int texture) {
		setTexture(unused, slot, texture);
	}

	final void setAlternate(byte unused, boolean female) {
		setFlipped(unused, female);
	}

	final void setFlipped(byte unused, boolean female) {
		setCount++;
		// The flag chooses between model variants in the readiness checks and in getHeadModel and
		// getBodyModel, and it is hashed as the last byte.
		flipped = female;
		int check = 45 / ((6 - unused) / 45);
		computeHash((byte) 114);
	}

	final SceneRenderer buildAnimatedModel(VarProvider translation, int secondaryCycle, AnimationLoader frame, int objType, byte rotate, int particle, TileDefinition projSkin,
			AnimationSlot[] textures, EntityRegistry model, FileCache2 frameList, Canvas3 sceneData, TileDefinition bodySkin, int currentSkin, int baseFlags, int dialogues, TransformLoader globeinfo,
			ModelCache stuff, boolean renderable, int f00d) {
		paintCount++;
		if (modelId != -1) {
			// A set model id skips slot assembly and caching here.
			return model.getDefinition((byte) 117, modelId).buildModel(dialogues, textures, f00d, particle, 229963619, globeinfo, bodySkin, frame, translation,
					secondaryCycle, projSkin, currentSkin, baseFlags, sceneData, objType);
		}

		int flags = baseFlags;
		long key = cacheHash;
		int[] packed = packedIds;
		// Body-skin overrides work on a copy of the slot array, so the stored appearance and
		// cacheHash stay unchanged. The key is adjusted by XOR instead of rehashing.
		if (bodySkin != null && (bodySkin.rotation >= 0 || bodySkin.baseTint >= 0)) {
			packed = new int[12];
			for (int i = 0; i < 12; i = 1 + i) {
				packed[i] = packedIds[i];
			}

			if (bodySkin.rotation >= 0) {
				// 65535 empties slot 5 and flips the key's high 32 bits. Any other value stores
				// the combined id there and XORs it into the high word. For example, an entry
				// 0x40000012 XORs 0x4000001200000000 into the key.
				if (bodySkin.rotation == 65535) {
					key ^= 0xffffffff00000000L;
					packed[5] = 0;
				} else {
					packed[5] = TileSlot2.combineFlags(1073741824, bodySkin.rotation);
					key ^= (long) packed[5] << 32;
				}
			}

			// The same rule for slot 3, but on the key's low 32 bits. For example, 65535 empties
			// the slot and XORs 0xffffffff.
			if (bodySkin.baseTint >= 0) {
				if (bodySkin.baseTint != 65535) {
					packed[3] = TileSlot2.combineFlags(1073741824, bodySkin.baseTint);
					key ^= (long) packed[3];
				} else {
					packed[3] = 0;
					key ^= 0xffffffffL;
				}
			}
		}

		boolean hasRecolor = false;
		boolean hasRetexture = false;
		boolean hasScale = false;
		boolean hasModels = projSkin != null || bodySkin != null;
		int textureCount = textures == null ? 0 : textures.length;
		for (int i = 0; i < textureCount; ++i) {
			// These frame-set, frame and cycle arrays are shared static scratch space indexed by
			// slot. textureCount must not exceed their length, and two overlapping calls would
			// overwrite each other's entries.
			StaticCaches.tileCache[i] = null;
			if (textures[i] != null) {
				TileDefinition textureSkin = frame.getSequence(textures[i].sequenceId, (byte) -110);
				if (textureSkin.tileSprites != null) {
					hasModels = true;
					// Slot i's frame set and frame id are kept for the renderModelPart call at the
					// end.
					TileWalkChecker.tileCache[i] = textureSkin;
					int srcGroup = textures[i].frame;
					int dstGroup = textures[i].nextFrame;
					int rawCol = textureSkin.tileSprites[srcGroup];
					CharPredicate colRecol = frame.getFrameSet(rawCol >>> 16, -122);
					int recolId = rawCol & 0xffff;
					StaticCaches.tileCache[i] = colRecol;
					SceneState2.buffer[i] = recolId;
					if (StaticCaches.tileCache[i] != null) {
						hasRecolor |= StaticCaches.tileCache[i].needsFlag128(0, recolId);
						hasRetexture |= StaticCaches.tileCache[i].needsFlag256(9675, recolId);
						hasScale |= StaticCaches.tileCache[i].needsFlag1024(recolId, (byte) 38);
					}

					// Next-frame data is recorded only when blending is allowed and dstGroup
					// indexes a real frame.
					if ((textureSkin.enabled2 || ActionEvent2.alwaysBlend) && dstGroup != -1 && dstGroup < textureSkin.tileSprites.length) {
						EnvMapper.indexTable[i] = textureSkin.tileKinds[srcGroup];
						MouseHandler.cachedIntArray[i] = textures[i].cycle;
						int rawRet = textureSkin.tileSprites[dstGroup];
						CharPredicate retexRecol = frame.getFrameSet(rawRet >>> 16, -127);
						int retexId = rawRet & 0xffff;
						SoundFilter.channels[i] = retexRecol;
						Transform.scratchBuffer[i] = retexId;
						if (SoundFilter.channels[i] != null) {
							hasRecolor |= SoundFilter.channels[i].needsFlag128(0, retexId);
							hasRetexture |= SoundFilter.channels[i].needsFlag256(9675, retexId);
							hasScale |= SoundFilter.channels[i].needsFlag1024(retexId, (byte) 38);
						}
					} else {
						// Clearing these entries prevents the renderModelPart pass from using
						// next-frame data left by an earlier call for this slot.
						EnvMapper.indexTable[i] = 0;
						MouseHandler.cachedIntArray[i] = 0;
						SoundFilter.channels[i] = null;
						Transform.scratchBuffer[i] = -1;
					}
				}
			}
		}

		int check = -126 % ((rotate - 26) / 41);
		int bodySkinRecol = -1;
		int bodySkinRetex = -1;
		int bodySkinRetexFrame = 0;
		CharPredicate bodySkinRecolor = null;
		CharPredicate bodySkinRetexture = null;
		int skinRecolor = -1;
		int skinRetexture = -1;
		int skinLinkFile = 0;
		CharPredicate modelRecolor = null;
		CharPredicate modelRetexture = null;
		if (hasModels) {
			// The body skin's current frame is f00d and its blend frame is particle. The projected
			// skin below uses currentSkin and objType the same way.
			if (bodySkin != null) {
				int colourGroup = bodySkin.tileSprites[f00d];
				int recolConfig = colourGroup >>> 16;
				bodySkinRecolor = frame.getFrameSet(recolConfig, -118);
				bodySkinRecol = colourGroup & 0xffff;
				if (bodySkinRecolor != null) {
					hasRecolor |= bodySkinRecolor.needsFlag128(0, bodySkinRecol);
					hasRetexture |= bodySkinRecolor.needsFlag256(9675, bodySkinRecol);
					hasScale |= bodySkinRecolor.needsFlag1024(bodySkinRecol, (byte) 38);
				}

				if (bodySkin.enabled2 || ActionEvent2.alwaysBlend) {
					if (particle != -1 && particle < bodySkin.tileSprites.length) {
						bodySkinRetexFrame = bodySkin.tileKinds[f00d];
						int retexGroup = bodySkin.tileSprites[particle];
						int retexConfig = retexGroup >>> 16;
						bodySkinRetexture = recolConfig != retexConfig ? frame.getFrameSet(retexConfig, -118) : bodySkinRecolor;
						bodySkinRetex = retexGroup & 0xffff;
						if (bodySkinRetexture != null) {
							hasRecolor |= bodySkinRetexture.needsFlag128(0, bodySkinRetex);
							hasRetexture |= bodySkinRetexture.needsFlag256(9675, bodySkinRetex);
							hasScale |= bodySkinRetexture.needsFlag1024(bodySkinRetex, (byte) 38);
						}
					}
				}
			}

			// Flag 0x20 is set only when some skin or texture slot supplies frames. Otherwise
			// flags stay at baseFlags.
			flags |= 0x20;
			if (projSkin != null) {
				int linkGroup = projSkin.tileSprites[currentSkin];
				int linkConfig = linkGroup >>> 16;
				skinRecolor = linkGroup & 0xffff;
				modelRecolor = frame.getFrameSet(linkConfig, -118);
				if (modelRecolor != null) {
					hasRecolor |= modelRecolor.needsFlag128(0, skinRecolor);
					hasRetexture |= modelRecolor.needsFlag256(9675, skinRecolor);
					hasScale |= modelRecolor.needsFlag1024(skinRecolor, (byte) 38);
				}

				if (projSkin.enabled2 || ActionEvent2.alwaysBlend) {
					if (objType != -1 && objType < projSkin.tileSprites.length) {
						skinLinkFile = projSkin.tileKinds[currentSkin];
						int retexGroup = projSkin.tileSprites[objType];
						int retexConfig = retexGroup >>> 16;
						modelRetexture = linkConfig != retexConfig ? frame.getFrameSet(retexConfig, -127) : modelRecolor;
						skinRetexture = retexGroup & 0xffff;
						if (modelRetexture != null) {
							hasRecolor |= modelRetexture.needsFlag128(0, skinRetexture);
							hasRetexture |= modelRetexture.needsFlag256(9675, skinRetexture);
							hasScale |= modelRetexture.needsFlag1024(skinRetexture, (byte) 38);
						}
					}
				}
			}

			if (hasRecolor) {
				flags |= 0x80;
			}

			if (hasRetexture) {
				flags |= 0x100;
			}

			if (hasScale) {
				flags |= 0x400;
			}
		}

		SceneRenderer renderer;
		synchronized (MinimapRenderer.cache) {
			renderer = (SceneRenderer) MinimapRenderer.cache.get(key, -26);
		}

		ObjectDefinition2 hinfo = null;
		// A cacheKey of -1 means no per-slot transform data is looked up.
		if (cacheKey != -1) {
			hinfo = globeinfo.get(15624, cacheKey);
		}

		// Rebuild also when transform data exists but no matrices were built yet, since matrices
		// are only created during assembly.
		if (renderer == null || sceneData.missingFlags(renderer.getFlags(), flags) != 0 || hinfo != null && hinfo.extraTable != null && transformMatrices == null) {

			if (renderer != null) {
				flags = sceneData.mergeFlags(flags, renderer.getFlags());
			}

			boolean needsReload = false;
			// The full body needs isFullyLoaded kits and isBodyReady items, a stricter check than
			// the head builders use.
			for (int i = 0; i < 12; ++i) {
				int equipId = packed[i];
				// bit 30 selects the item list, bit 31 the kit list
				if ((0x40000000 & equipId) == 0) {
					if (((0x80000000 & equipId) != 0) && (frameList.getFile(0x3fffffff & equipId, 7).isFullyLoaded(0) == false)) {
						needsReload = true;
					}
				} else if (!stuff.getSprite(-1, 0x3fffffff & equipId).isBodyReady(flipped, -1076258878)) {
					needsReload = true;
				}
			}

			if (needsReload) {
				// While parts load, the last stored body is shown if it still has the needed flags
				// and matrices, so the character keeps its previous look. Otherwise null is
				// returned.
				if (lastHash != -1L) {
					synchronized (MinimapRenderer.cache) {
						renderer = (SceneRenderer) MinimapRenderer.cache.get(lastHash, -74);
					}
				}

				if (renderer == null || sceneData.missingFlags(renderer.getFlags(), flags) != 0 || hinfo != null && hinfo.extraTable != null && transformMatrices == null) {
					return null;
				}
			} else {
				// Parts stay at their slot index, with null gaps, and the full 12-length array is
				// merged. This keeps models[i] aligned with extraTable[i] and
				// transformMatrices[i].
				ModelData2[] models = new ModelData2[12];
				for (int i = 0; i < 12; ++i) {
					int equipId = packed[i];
					if ((0x40000000 & equipId) != 0) {
						ModelData2 equip = stuff.getSprite(-1, 0x3fffffff & equipId).getBodyModel(107, flipped);
						if (equip != null) {
							models[i] = equip;
						}
					} else if ((0x80000000 & equipId) != 0) {
						ModelData2 equip = frameList.getFile(0x3fffffff & equipId, 7).buildModel(false);
						if (equip != null) {
							models[i] = equip;
						}
					}
				}

				if (hinfo != null && hinfo.extraTable != null) {
					// Each extraTable row holds cx, cy, cz, roll, yaw and pitch. The angles are
					// shifted left 3 to index the trig tables, so a stored 256 becomes index 2048.
					for (int i = 0; i < hinfo.extraTable.length; ++i) {
						if (hinfo.extraTable[i] != null && models[i] != null) {
							int cx = hinfo.extraTable[i][0];
							int cy = hinfo.extraTable[i][1];
							int cz = hinfo.extraTable[i][2];
							int roll = hinfo.extraTable[i][3] << 3;
							int yaw = hinfo.extraTable[i][4] << 3;
							int pitch = hinfo.extraTable[i][5] << 3;
							// The matrix array is sized to the extraTable length on first need and
							// then reused by later rebuilds.
							if (transformMatrices == null) {
								transformMatrices = new int[hinfo.extraTable.length][];
							}

							if (transformMatrices[i] == null) {
								// 3x3 rotation (fixed point), then origin and inverse translation
								int[] matrix = transformMatrices[i] = new int[15];
								// Fixed point with 16384 as 1.0. Adding 8192 before the shift by
								// 14 rounds to nearest, so cos*cos with both at 16384 gives
								// (268435456+8192)>>14 = 16384.
								if (roll != 0 || yaw != 0 || pitch != 0) {
									int cosRoll = TrigTables.cosTable[roll];
									int sinRoll = TrigTables.sinTable[roll];
									int cosYaw = TrigTables.cosTable[yaw];
									int sinYaw = TrigTables.sinTable[yaw];
									int cosPitch = TrigTables.cosTable[pitch];
									int sinPitch = TrigTables.sinTable[pitch];
									int sinRollCosPitch = sinRoll * cosPitch + 8192 >> 14;
									int sinRollSinPitch = 8192 + sinPitch * sinRoll >> 14;
									matrix[2] = 8192 + sinYaw * cosRoll >> 14;
									matrix[4] = 8192 + cosRoll * cosPitch >> 14;
									matrix[0] = cosYaw * cosPitch + sinYaw * sinRollSinPitch + 8192 >> 14;
									matrix[5] = -sinRoll;
									matrix[7] = 8192 + (sinRollCosPitch * cosYaw + -sinPitch * -sinYaw) >> 14;
									matrix[8] = cosYaw * cosRoll + 8192 >> 14;
									matrix[1] = 8192 + (-sinPitch * cosYaw + sinRollCosPitch * sinYaw) >> 14;
									matrix[6] = cosPitch * -sinYaw - (-(sinRollSinPitch * cosYaw) - 8192) >> 14;
									matrix[3] = 8192 + sinPitch * cosRoll >> 14;
									matrix[13] = 8192 + (matrix[4] * -cy + -cx * matrix[1] - -(matrix[7] * -cz)) >> 14;
									matrix[14] = -cy * matrix[5] + (-cx * matrix[2] - -(-cz * matrix[8]) + 8192) >> 14;
									matrix[12] = -cz * matrix[6] + (matrix[3] * -cy + -cx * matrix[0] + 8192) >> 14;
								} else {
									// With no rotation, the matrix is the identity and the
									// translation is simply the negated origin.
									matrix[12] = -cx;
									matrix[8] = 16384;
									matrix[4] = 16384;
									matrix[0] = 16384;
									matrix[13] = -cy;
									matrix[14] = -cz;
								}

								// Entries 9-11 hold the origin itself for every matrix, rotated or
								// not.
								matrix[11] = cz;
								matrix[9] = cx;
								matrix[10] = cy;
							}

							// The part's vertices are rotated and moved in place on each rebuild.
							// The cached matrices only feed renderModelPart.
							if (roll != 0 || yaw != 0 || pitch != 0) {
								models[i].rotateAll(pitch, yaw, 256, roll);
							}

							if (cx != 0 || cy != 0 || cz != 0) {
								models[i].translateVertices(cy, (byte) 67, cx, cz);
							}
						}
					}
				}

				ModelData2 merged = new ModelData2(models, models.length);
				// Body models use 850 where the head builders pass 768.
				renderer = sceneData.createModel(merged, flags | 0x4000, MenuManager.pendingCount, 64, 850);
				for (int i = 0; i < 5; ++i) {
					if (AppearanceSpec.palette[i].length > textureIndices[i]) {
						renderer.setOffset(VboBuffer.keyTable[i], AppearanceSpec.palette[i][textureIndices[i]]);
					}

					if (textureIndices[i] < SceneHelper2.cachedTable[i].length) {
						renderer.setOffset(TextureCache.colorTable[i], SceneHelper2.cachedTable[i][textureIndices[i]]);
					}
				}

				// Without renderable, the model is returned but neither cached nor recorded in
				// lastHash, so the next call rebuilds it.
				if (renderable) {
					renderer.setFogDepth(flags);
					synchronized (MinimapRenderer.cache) {
						MinimapRenderer.cache.put(key, true, renderer);
					}

					lastHash = key;
				}
			}
		}

		// Animation works on a copy, so the cached body keeps its base pose.
		renderer = renderer.createCopy((byte) 4, flags, true);
		if (!hasModels) {
			return renderer;
		} else {
			// slotBit gives each texture slot its own bit: 1, 2, 4, and so on. Slot 3 gets 8. The
			// bit still advances past slots with no frame set.
			int slotBit = 1;
			for (int i = 0; i < textureCount; ++i) {
				if (StaticCaches.tileCache[i] != null) {
					renderer.renderModelPart(0, Transform.scratchBuffer[i],
							SceneState2.buffer[i], transformMatrices == null ? null : transformMatrices[i], SoundFilter.channels[i], false,
							MouseHandler.cachedIntArray[i] - 1, EnvMapper.indexTable[i], slotBit, StaticCaches.tileCache[i], (byte) 9);
				}

				slotBit <<= 1;
			}

			// When both the body skin and the projected skin have frames, they are applied in one
			// combined call. Otherwise each is applied on its own.
			if (bodySkinRecolor != null && modelRecolor != null) {
				renderer.applyAnimation(modelRecolor, -1 + secondaryCycle, bodySkin.enabledOps, -79, bodySkinRecol, modelRetexture, skinRetexture,
						bodySkinRecolor, skinRecolor, bodySkinRetex, bodySkinRetexFrame, skinLinkFile, -1 + dialogues,
						bodySkinRetexture, false);
			} else {
				if (bodySkinRecolor != null) {
					renderer.renderAnimatedModelPart(0, bodySkinRetex, false, bodySkinRetexFrame, dialogues - 1, bodySkinRecolor, bodySkinRetexture, false,
							bodySkinRecol);
				}

				if (modelRecolor != null) {
					renderer.renderAnimatedModelPart(0, skinRetexture, false, skinLinkFile, -1 + secondaryCycle, modelRecolor, modelRetexture, false, skinRecolor);
				}
			}

			// The shared frame-set arrays are cleared so they hold no references between calls.
			for (int i = 0; i < textureCount; ++i) {
				StaticCaches.tileCache[i] = null;
				SoundFilter.channels[i] = null;
				TileWalkChecker.tileCache[i] = null;
			}

			return renderer;
		}
	}

	/**
	 * The arrays start null, so reset must run before any setter or builder, because computeHash
	 * reads packedIds and textureIndices.
	 */
	public ModelBuilder2() {
	}
}
