/**
 * Decodes one loc definition from an opcode stream and turns it into scene models. readOpcodes
 * reads opcodes until a zero and hands each one to readOpcode, which fills the fields;
 * updateDerived then settles modelCacheState and clipType, which start at -1. On a cache miss,
 * getWorldModel and buildModelWithEffects call buildModelSet, which loads, merges, recolors,
 * lights, scales and rotates the model parts; they then apply animation and offsets to a copy.
 * Their caches live in resourceCache and are keyed by id, type and rotation. resolveVariant picks
 * another definition from modelIds by a varbit or varp, and the param getters read the table that
 * opcode 249 fills.
 */
final class ObjectDefinition4 {
	// Sprite ids of the icons shown after the loc's name in the menu (RenderPipeline.drawPanel); the decoder here reads none, so it stays null.
	int[] iconIds;
	/** A flag of each friend, by friend index (DisplayNames.primary). */
	static boolean[] flags = new boolean[200];
	/**
	 * Reports whether this loc has a model to draw. Without variants, that means modelId or
	 * additionalModelIds is set. With variants, it is true when any non -1 entry of modelIds,
	 * including the trailing default slot, resolves through resourceCache to a definition that has
	 * one, and false when none does.
	 */
	final boolean hasModels(int dummy) {
		// The comments in this class describe the paths taken when client.flowControl is zero;
		// there each handled case leaves through its break and the loops run in their plain order.
		int flow = client.flowControl;
		modelCount++;
		if (modelIds == null) {
			if (modelId == -1 && additionalModelIds == null)
				return false;
			else
				return true;
		}
		int index = 0;

		int checkBound;
		if (flow != 0)
			checkBound = 0;
		else
			checkBound = 1;
		while (true) {
			if (checkBound != 0) {
				if (index >= modelIds.length) {
					if (dummy >= -60)
						parameters = null;
					return false;
				}
				checkBound = 0;
			} else {
				// ~x != 0 is x != -1, so slots that decoding turned from 65535 into -1 are
				// skipped.
				if (~modelIds[index] != 0) {
					ObjectDefinition4 variant = resourceCache.get(modelIds[index], (byte) 116);
					if (~variant.modelId != 0 || variant.additionalModelIds != null)
						return true;
				}
				index++;
				checkBound = 1;
			}
		}
	}

	/**
	 * Builds the base model for the first model set whose type matches type, then returns a copy
	 * with this loc's edits applied. The flags word starts from the caller's and gains a bit for
	 * each kind of edit applied below. null comes back when there are no sets, no set has this
	 * type, or a part is not loaded yet.
	 */
	private final SceneRenderer buildModelSet(Canvas3 modelKey, byte check, int flags, int type, int rotation) {
		int flow = client.flowControl;
		spawnCount++;
		// Example: with opcodes 29 and 39 unset, lightAmbient 0 and lightContrast 0 give
		// brightness 64 and ambient 850. Both go into a fresh build and are compared against a
		// cached base.
		int brightness = lightAmbient + 64;
		int ambient = lightContrast + 850;
		int origFlags = flags;
		boolean needPixelOffset = false;
		// A precise loc, or type 2 turned with rotation 4 to 7, needs bit 16 and later resetState
		// on the copy.
		if (isPrecise || type == 2 && rotation > 3)
			needPixelOffset = true;
		if (needPixelOffset)
			flags |= 16;
		rotationFlags: {
			// Any nonzero rotation sets bits 1, 4 and 8 (13 in all). With flow at zero it then
			// skips the separate X and Z checks, whose bits 1 and 4 are already in 13.
			if (rotation != 0) {
				flags |= 13;
				if (flow == 0)
					break rotationFlags;
			}
			if (scaleX != 128 || rotationX != 0)
				flags |= 1;
			// ~rotationZ != -1 is rotationZ != 0; the rotationY test below has the same form.
			if (scaleZ != 128 || ~rotationZ != -1)
				flags |= 4;
		}
		if (scaleY != 128 || ~rotationY != -1)
			flags |= 2;
		if (recolorFrom != null)
			flags |= 16384;
		if (textureFrom != null)
			flags |= 32768;
		if (~lightIntensity != -1)
			flags |= 524288;
		SceneRenderer baseModel = null;
		if (modelTypes == null)
			return null;
		int typeIndex = -1;
		int index = 0;
		int compare;
		if (flow != 0)
			compare = 1;
		else
			compare = 0;
		while (true) {
			if (compare != 0) {
				// The first set whose type matches wins, so a later set with the same type is
				// never used here.
				if (modelTypes[index] == type) {
					typeIndex = index;
					if (flow == 0)
						break;
				}
				index++;
				compare = 0;
			} else {
				if (index >= modelTypes.length)
					break;
				compare = 1;
			}
		}
		// There is no model for a shape type this loc does not list.
		if (typeIndex == -1)
			return null;
		if (check != -107)
			skipSection(null, -70);
		int length = modelSets[typeIndex].length;
		if (length > 0) {
			// The cache key chains the modelKey id with every part id in order: key = part + key *
			// 67783. Example: modelKey id 2 and a single part 5 give 5 + 2 * 67783 = 135571, so
			// the same parts under another modelKey are cached separately.
			long key = modelKey.id;
			int part = 0;
			int hashPart;
			if (flow != 0)
				hashPart = 1;
			else
				hashPart = 0;
			while (true) {
				if (hashPart != 0) {
					key = modelSets[typeIndex][part] + key * 67783L;
					part++;
					hashPart = 0;
				} else {
					// ~length >= ~part is part >= length: every part is now in the key, so the
					// cache is looked up.
					if (~length >= ~part) {
						synchronized (resourceCache.modelCache) {
							baseModel = (SceneRenderer) resourceCache.modelCache.getEntry(key, -117);
						}
						if (baseModel != null) {
							// A cached base that reports different brightness or ambient values
							// adds bit 4096 or 8192 before the compatibility test.
							if (~baseModel.getViewMode() != ~brightness)
								flags |= 4096;
							if (~ambient != ~baseModel.getIndex())
								flags |= 8192;
						}
						// checkCompatible returning 0 (~x == -1) means the cached base serves
						// these flags and nothing is rebuilt.
						if (baseModel != null && ~modelKey.checkCompatible(baseModel.getFlags(), flags) == -1)
							break;
						// A rebuild requests the bits of 0x1f01f on top of the needed ones, merged
						// through adjustFlags with those of any cached base it replaces.
						int buildFlags = 0x1f01f | flags;
						if (baseModel != null)
							buildFlags = modelKey.adjustFlags(buildFlags, baseModel.getFlags());
						ModelData2 modelData = null;
						// MenuEntry.menuSlots is a shared scratch array for the parts being
						// merged, so the lock covers the whole load loop and the merge. A part
						// that is not loaded yet returns null before anything is cached.
						synchronized (MenuEntry.menuSlots) {
							for (int slot = 0; ~length < ~slot; slot++) {
								synchronized (resourceCache.modelArchive) {
									// Each part id is masked to 16 bits. check + 107 is 0 for the
									// -107 that both callers in this class pass.
									modelData = ModelLoader4.load(resourceCache.modelArchive, modelSets[typeIndex][slot] & 0xffff, check + 107, 0);
								}
								if (modelData == null)
									return null;
								// ~v > -14 is v < 14: models older than version 14 pass through
								// scaleVertices(2, ...) before use.
								if (~modelData.modelVersion > -14)
									modelData.scaleVertices(2, (byte) 102);
								if (length > 1)
									MenuEntry.menuSlots[slot] = modelData;
							}
							// Several parts are merged into one ModelData2; a single part is used
							// exactly as loaded.
							if (length > 1)
								modelData = new ModelData2(MenuEntry.menuSlots, length);
						}
						baseModel = modelKey.createBatch(modelData, buildFlags, resourceCache.modelSettings, brightness, ambient);
						synchronized (resourceCache.modelCache) {
							// The new base is stored under the part key, and the loop ends here.
							resourceCache.modelCache.putEntry(key, true, baseModel);
							break;
						}
					}
					hashPart = 1;
				}
			}
		}
		// The edits below go on the copy from createCopy, made with the full flags, and not on
		// baseModel itself.
		SceneRenderer derived = baseModel.createCopy((byte) 0, flags, true);
		if (brightness != baseModel.getViewMode())
			derived.setZoom(brightness);
		if (baseModel.getIndex() != ambient)
			derived.setBrightness(ambient);
		if (needPixelOffset)
			derived.resetState();
		// ~type == -5 is type 4 and ~rotation < -4 is rotation > 3. Such a loc gets an extra 2048
		// turn, half of one rotation step below, and a 180 rotateView before the quarter steps.
		if (~type == -5 && ~rotation < -4) {
			derived.rotateBy(2048);
			derived.rotateView(180, 0, -180);
		}
		// Only the low two bits count, at 4096 per step. Rotation 6 (6 & 3 = 2) applies 8192 and
		// rotation 3 applies 12288.
		rotation &= 3;
		rotate: {
			if (rotation != 1) {
				if (rotation != 2) {
					if (rotation != 3)
						break rotate;
					derived.rotateBy(12288);
					if (flow == 0)
						break rotate;
				}
				derived.rotateBy(8192);
				if (flow != 0)
					derived.rotateBy(4096);
			} else
				derived.rotateBy(4096);
		}
		// Each recolorFrom entry maps to recolorTo at the same index. Where opcode 42 gave a
		// palette index for that entry, the target is ColorPalette.colors[index & 0xff] instead.
		// Example: recolorIndices of length 1 makes only entry 0 use the palette.
		if (recolorFrom != null) {
			int recolor = 0;
			int applyRecolor;
			if (flow != 0)
				applyRecolor = 1;
			else
				applyRecolor = 0;
			while (true) {
				if (applyRecolor != 0) {
					if (recolorIndices == null || recolorIndices.length <= recolor) {
						derived.setOffset(recolorFrom[recolor], recolorTo[recolor]);
						if (flow != 0)
							derived.setOffset(recolorFrom[recolor], ColorPalette.colors[recolorIndices[recolor] & 0xff]);
					} else
						derived.setOffset(recolorFrom[recolor], ColorPalette.colors[recolorIndices[recolor] & 0xff]);
					recolor++;
					applyRecolor = 0;
				} else {
					if (~recolorFrom.length >= ~recolor)
						break;
					applyRecolor = 1;
				}
			}
		}
		if (textureFrom != null) {
			int retexture = 0;
			int applyTexture;
			if (flow != 0)
				applyTexture = 1;
			else
				applyTexture = 0;
			while (true) {
				if (applyTexture != 0) {
					derived.setScale(textureFrom[retexture], textureTo[retexture]);
					retexture++;
					applyTexture = 0;
				} else {
					if (textureFrom.length <= retexture)
						break;
					applyTexture = 1;
				}
			}
		}
		// lightIntensity is a signed byte, so & 0xff passes 0 to 255 and a stored -1 becomes 255.
		if (lightIntensity != 0)
			derived.drawTile(lightX, lightY, lightZ, lightIntensity & 0xff);
		// 128 on an axis means unscaled, so setTranslation runs only when opcodes 65 to 67 changed
		// an axis.
		if (~scaleX != -129 || scaleY != 128 || ~scaleZ != -129)
			derived.setTranslation(scaleX, scaleY, scaleZ);
		if (rotationX != 0 || ~rotationY != -1 || rotationZ != 0)
			derived.rotateView(rotationX, rotationY, rotationZ);
		// The copy is given the caller's flags as they came in, without the bits added above for
		// the edits.
		derived.setFogDepth(origFlags);
		return derived;
	}

	/**
	 * Fills in values left at -1 after decoding, so it belongs after readOpcodes has finished.
	 * Opcodes 19 and 75 set these values directly and keep them from being derived.
	 */
	final void updateDerived(int check) {
		int flow = client.flowControl;
		// -1 means modelCacheState is undecided. It becomes 1 for a single model set of type 10
		// ("~length == -2" is length 1) or when any of the five actions is set, and 0 otherwise.
		if (modelCacheState == -1) {
			modelCacheState = 0;
			if (modelTypes != null && ~modelTypes.length == -2 && modelTypes[0] == 10)
				modelCacheState = 1;
			int index = 0;
			int checkBound;
			if (flow != 0)
				checkBound = 0;
			else
				checkBound = 1;
			while (true) {
				if (checkBound != 0) {
					if (index >= 5)
						break;
					checkBound = 0;
				} else {
					if (actions[index] != null) {
						modelCacheState = 1;
						if (flow == 0)
							break;
					}
					index++;
					checkBound = 1;
				}
			}
		}
		updateDerivedCount++;
		// Without opcode 75, clipType becomes 1 for any collisionType other than 0 (the default 2,
		// or 1 from opcode 27) and 0 after opcode 17.
		if (clipType == -1)
			clipType = ~collisionType != -1 ? 1 : 0;
		if (check != 0)
			checkModelSets((byte) 120);
	}

	/**
	 * Drops the three static tables; any later access to lookupCache, cacheB or charPredicates
	 * finds null.
	 */
	public static void clearCaches(int check) {
		lookupCache = null;
		charPredicates = null;
		cacheB = null;
		if (check != -13386)
			charPredicates = null;
	}

	// TileKey's name for checkModelSets: whether every model this loc can use is loaded.
	final boolean isLoaded(byte check) {
		return checkModelSets(check);
	}

	/**
	 * True when every part of every model set is loaded in resourceCache.modelArchive, or when
	 * opcodes 1 and 5 never supplied sets. Results are ANDed, so every part is still queried after
	 * one is found missing.
	 */
	final boolean checkModelSets(byte check) {
		int flow = client.flowControl;
		modelSetCheckCount++;
		if (modelSets == null)
			return true;
		boolean loaded = true;
		synchronized (resourceCache.modelArchive) {
			if (check != 40)
				readOpcodes(null, -13);
			int set = 0;
			int inSet;
			if (flow != 0)
				inSet = 1;
			else
				inSet = 0;
			sets: while (true) {
				if (inSet != 0) {
					int part = 0;
					int readPart;
					if (flow != 0)
						readPart = 1;
					else
						readPart = 0;
					while (true) {
						if (readPart != 0) {
							loaded &= resourceCache.modelArchive.isLoaded((byte) 84, modelSets[set][part], 0);
							part++;
							readPart = 0;
							continue;
						}
						// ~part <= ~length is part >= length: this set is finished and the outer
						// loop moves to the next set.
						if (~part <= ~modelSets[set].length) {
							set++;
							inSet = 0;
							continue sets;
						}
						readPart = 1;
					}
				}
				if (set >= modelSets.length)
					return loaded;
				inSet = 1;
			}
		}
	}

	/**
	 * Checks only the first set whose type matches. It returns false at that set's first part that
	 * is not loaded and true once all its parts are. It also returns true when there are no sets
	 * or no set has this type.
	 */
	final boolean isModelTypeLoaded(int type, byte check) {
		int flow = client.flowControl;
		typeCheckCount++;
		if (modelSets == null)
			return true;
		synchronized (resourceCache.modelArchive) {
			if (check != 76)
				recolorFrom = null;
			int set = 0;
			int compare;
			if (flow != 0)
				compare = 1;
			else
				compare = 0;
			while (true) {
				if (compare != 0) {
					if (~type == ~modelTypes[set]) {
						int part = 0;
						int readPart;
						if (flow != 0)
							readPart = 1;
						else
							readPart = 0;
						while (true) {
							if (readPart != 0) {
								if (!resourceCache.modelArchive.isLoaded((byte) 95, modelSets[set][part], 0))
									return false;
								part++;
								readPart = 0;
							} else {
								if (modelSets[set].length <= part)
									return true;
								readPart = 1;
							}
						}
					}
					set++;
					compare = 0;
				} else {
					if (~modelTypes.length >= ~set)
						return true;
					compare = 1;
				}
			}
		}
	}

	/**
	 * Moves past a block of the stream without keeping it: a smart count, then for each entry one
	 * byte, a smart size, and size 2-byte values. Example: count 1 with size 3 steps over that
	 * byte, the size smart and 6 more bytes.
	 */
	private final void skipSection(ByteStream stream, int check) {
		int flow = client.flowControl;
		readCount++;
		int count = stream.readSmart((byte) -112);
		int index = 0;
		int checkBound;
		if (flow != 0)
			checkBound = 0;
		else
			checkBound = 1;
		while (true) {
			if (checkBound != 0) {
				if (~index <= ~count) {
					if (check != 2)
						isModelTypeLoaded(-59, (byte) 90);
					return;
				}
				checkBound = 0;
			} else {
				stream.position++;
				int size = stream.readSmart((byte) -70);
				stream.position += size * 2;
				index++;
				checkBound = 1;
			}
		}
	}

	/**
	 * Loops until a zero opcode ends the definition. Each nonzero opcode goes to readOpcode with
	 * 3729, the value its width arithmetic (check ^ 0xe93, check - 3727) relies on to read 2 bits.
	 */
	final void readOpcodes(ByteStream stream, int check) {
		int flow = client.flowControl;
		int divisorCheck = -39 % ((check - 79) / 32);
		do {
			int opcode = stream.readSmart((byte) -114);
			if (~opcode == -1)
				break;
			readOpcode(stream, 3729, opcode);
		} while (flow == 0);
		loadCount++;
	}

	/**
	 * Decodes one opcode into fields. Each "opcode != X" block holds the later opcodes, and the
	 * code after that block's closing brace is X's own case. An opcode not named here reads no
	 * bytes and changes nothing.
	 */
	private final void readOpcode(ByteStream stream, int check, int opcode) {
		int flow = client.flowControl;
		lookupCount++;
		decode: {
			// Opcodes 1 and 5 are handled after this block closes, in the model-set reader near
			// the end of the method.
			if (opcode != 1 && ~opcode != -6) {
				if (opcode != 2) {
					if (opcode != 14) {
						if (~opcode != -16) {
							// 17 makes the loc non-solid with collisionType 0, which updateDerived
							// turns into clipType 0.
							if (opcode == 17) {
								isSolid = false;
								collisionType = 0;
								if (flow == 0)
									break decode;
							}
							if (opcode != 18) {
								if (opcode == 19) {
									// 19 sets modelCacheState directly, so updateDerived keeps it
									// instead of deriving it.
									modelCacheState = stream.readSmart((byte) -82);
									if (flow == 0)
										break decode;
								}
								if (~opcode == -22) {
									animType = (byte) 1;
									if (flow == 0)
										break decode;
								}
								if (~opcode != -23) {
									if (~opcode != -24) {
										if (~opcode != -25) {
											if (~opcode == -28) {
												collisionType = 1;
												if (flow == 0)
													break decode;
											}
											if (opcode == 28) {
												// 28 stores the smart shifted left by 2, so a value
												// of 16 gives 64, the default.
												decorOffset = stream.readSmart((byte) -110) << 2;
												if (flow == 0)
													break decode;
											}
											if (~opcode != -30) {
												if (opcode != 39) {
													// Opcodes 30 to 34 fall outside this block and fill
													// actions[0] to actions[4] near its end.
													if (~opcode > -31 || opcode >= 35) {
														if (opcode == 40) {
															// 40: count pairs of 2-byte colors, from and to at
															// the same index, which buildModelSet applies to its
															// copy.
															int count = stream.readSmart((byte) -113);
															recolorFrom = new short[count];
															recolorTo = new short[count];
															int index = 0;
															int state;
															if (flow != 0)
																state = 0;
															else
																state = 1;
															while (true) {
																if (state != 0) {
																	if (~count >= ~index) {
																		if (flow != 0)
																			break;
																		break decode;
																	}
																	state = 0;
																} else {
																	recolorFrom[index] = (short) stream.readUShort((byte) -121);
																	recolorTo[index] = (short) stream.readUShort((byte) -123);
																	index++;
																	state = 1;
																}
															}
														}
														if (opcode != 41) {
															if (~opcode != -43) {
																if (opcode != 62) {
																	if (~opcode != -65) {
																		if (~opcode == -66) {
																			// 65, 66 and 67 set the X, Y and Z scales, where 128
																			// means unscaled.
																			scaleX = stream.readUShort((byte) -116);
																			if (flow == 0)
																				break decode;
																		}
																		if (~opcode != -67) {
																			if (opcode != 67) {
																				if (opcode == 69) {
																					contourHeight = stream.readSmart((byte) -128);
																					if (flow == 0)
																						break decode;
																				}
																				if (~opcode != -71) {
																					if (opcode == 71) {
																						// 70, 71 and 72 each read 2 bits shifted left by 2,
																						// giving rotations of 0, 4, 8 or 12.
																						rotationY = stream.readBits(2) << 2;
																						if (flow == 0)
																							break decode;
																					}
																					if (opcode != 72) {
																						if (opcode == 73) {
																							isStacked = true;
																							if (flow == 0)
																								break decode;
																						}
																						if (~opcode == -75) {
																							mirrored = true;
																							if (flow == 0)
																								break decode;
																						}
																						if (~opcode != -76) {
																							// Opcodes 77 and 92 both decode the variant list
																							// after this block; only 92 adds a default id.
																							if (~opcode != -78 && opcode != 92) {
																								if (opcode == 78) {
																									// 78 sets modelId, which hasModels counts as a
																									// model, and ambientRange.
																									modelId = stream.readUShort((byte) -127);
																									ambientRange = stream.readSmart((byte) -88);
																									if (flow == 0)
																										break decode;
																								}
																								if (opcode != 79) {
																									if (opcode == 81) {
																										animType = (byte) 2;
																										// 81 selects animType 2 with animationIdx scaled by
																										// 256, so a value of 3 becomes 768.
																										animationIdx = 256 * stream.readSmart((byte) -114);
																										if (flow == 0)
																											break decode;
																									}
																									if (opcode != 82) {
																										if (opcode == 88) {
																											castsShadow = false;
																											if (flow == 0)
																												break decode;
																										}
																										if (opcode != 89) {
																											if (opcode == 90) {
																												isLowDetail = true;
																												if (flow == 0)
																													break decode;
																											}
																											if (opcode != 91) {
																												if (~opcode != -94) {
																													if (opcode == 94) {
																														animType = (byte) 4;
																														if (flow == 0)
																															break decode;
																													}
																													if (opcode != 95) {
																														if (~opcode != -97) {
																															if (~opcode == -98) {
																																isRotated = true;
																																if (flow == 0)
																																	break decode;
																															}
																															if (opcode == 98) {
																																hasHeight = true;
																																if (flow == 0)
																																	break decode;
																															}
																															if (~opcode == -100) {
																																hillHeight = stream.readSmart((byte) -67);
																																modelAlpha = stream.readUShort((byte) -116);
																																if (flow == 0)
																																	break decode;
																															}
																															if (~opcode == -101) {
																																ambientAnimId = stream.readSmart((byte) -71);
																																ambientAnimValue = stream.readUShort((byte) -115);
																																if (flow == 0)
																																	break decode;
																															}
																															if (opcode != 101) {
																																if (~opcode == -103) {
																																	mapIconId = stream.readUShort((byte) -122);
																																	if (flow == 0)
																																		break decode;
																																}
																																if (opcode == 103) {
																																	mapIconSetId = 0;
																																	if (flow == 0)
																																		break decode;
																																}
																																if (~opcode != -105) {
																																	if (opcode == 105) {
																																		isMultiLoc = true;
																																		if (flow == 0)
																																			break decode;
																																	}
																																	if (~opcode == -107) {
																																		// 106: each entry is a 2-byte id and a smart weight,
																																		// and totalWeight sums the weights for
																																		// getRandomModelId.
																																		int count = stream.readSmart((byte) -117);
																																		randomModelWeights = new int[count];
																																		randomModelIds = new int[count];
																																		int index = 0;
																																		int state;
																																		if (flow != 0)
																																			state = 0;
																																		else
																																			state = 1;
																																		while (true) {
																																			if (state != 0) {
																																				if (index >= count) {
																																					if (flow != 0)
																																						break;
																																					break decode;
																																				}
																																				state = 0;
																																			} else {
																																				randomModelIds[index] = stream.readUShort((byte) -120);
																																				int weight = stream.readSmart((byte) -115);
																																				randomModelWeights[index] = weight;
																																				totalWeight += weight;
																																				index++;
																																				state = 1;
																																			}
																																		}
																																	}
																																	if (opcode == 107) {
																																		impostorId = stream.readUShort((byte) -128);
																																		if (flow == 0)
																																			break decode;
																																	}
																																	if (~opcode <= -151 && ~opcode > -156) {
																																		// Opcodes 150 to 154 map to actions[0] to
																																		// actions[4], the same slots as 30 to 34. The text
																																		// is kept only when
																																		// resourceCache.extraOptionsEnabled is set and is
																																		// cleared otherwise.
																																		actions[opcode - 150] = stream.readString(false);
																																		if (resourceCache.extraOptionsEnabled)
																																			break decode;
																																		actions[opcode - 150] = null;
																																		if (flow == 0)
																																			break decode;
																																	}
																																	if (opcode != 160) {
																																		if (~opcode == -163) {
																																			animType = (byte) 3;
																																			animationIdx = stream.readInt(-90);
																																			if (flow == 0)
																																				break decode;
																																		}
																																		if (~opcode == -164) {
																																			// 163 reads four signed bytes: the light direction,
																																			// then the intensity that buildModelSet masks to
																																			// 0..255.
																																			lightX = stream.readByte(false);
																																			lightY = stream.readByte(false);
																																			lightZ = stream.readByte(false);
																																			lightIntensity = stream.readByte(false);
																																			if (flow == 0)
																																				break decode;
																																		}
																																		if (~opcode != -165) {
																																			if (opcode != 165) {
																																				if (opcode != 166) {
																																					if (opcode == 167) {
																																						decorationId = stream.readUShort((byte) -125);
																																						if (flow == 0)
																																							break decode;
																																					}
																																					params: {
																																						if (~opcode != -169) {
																																							if (~opcode == -170) {
																																								interactive = true;
																																								if (flow == 0)
																																									break decode;
																																							}
																																							if (opcode == 249) {
																																								int count = stream.readSmart((byte) -77);
																																								if (parameters == null) {
																																									// The table is created on the first 249, with a
																																									// capacity of nextPowerOfTwo of count. A later 249
																																									// adds to the same table.
																																									int capacity = PingWorker.nextPowerOfTwo((byte) -117, count);
																																									parameters = new NodeCache(capacity);
																																								}
																																								int index = 0;
																																								int state;
																																								if (flow != 0)
																																									state = 0;
																																								else
																																									state = 1;
																																								while (true) {
																																									if (state != 0) {
																																										if (index >= count) {
																																											if (flow != 0)
																																												break params;
																																											break;
																																										}
																																										state = 0;
																																									} else {
																																										// Per entry, a smart equal to 1 marks a string value
																																										// and anything else a 4-byte int, both stored under
																																										// a 3-byte key.
																																										boolean isString = stream.readSmart((byte) -96) == 1;
																																										int key = stream.readMedium(check - 3611);
																																										CacheNode2 node;
																																										valueRead: {
																																											if (!isString) {
																																												node = new StateHolder(stream.readInt(-87));
																																												if (flow == 0)
																																													break valueRead;
																																											}
																																											node = new StringEntry(stream.readString(false));
																																										}
																																										parameters.putNode(key, -125, node);
																																										index++;
																																										state = 1;
																																									}
																																								}
																																							}
																																							// Unknown opcodes end here without reading any
																																							// bytes.
																																							break decode;
																																						}
																																					}
																																					// 168 sets isDecorative.
																																					isDecorative = true;
																																					if (flow == 0)
																																						break decode;
																																				}
																																				// 166 reads the 2-bit Z offset.
																																				offsetZ = stream.readBits(2);
																																				if (flow == 0)
																																					break decode;
																																			}
																																			// 165 reads the 2-bit Y offset.
																																			offsetY = stream.readBits(2);
																																			if (flow == 0)
																																				break decode;
																																		}
																																		// 164: with the 3729 that readOpcodes passes, check
																																		// ^ 0xe93 is 2, the same width used by 165 and 166.
																																		offsetX = stream.readBits(check ^ 0xe93);
																																		if (flow == 0)
																																			break decode;
																																	}
																																	// 160 reads a smart count of 2-byte linked ids.
																																	int count = stream.readSmart((byte) -102);
																																	linkedIds = new int[count];
																																	int index = 0;
																																	int state;
																																	if (flow != 0)
																																		state = 0;
																																	else
																																		state = 1;
																																	while (true) {
																																		if (state != 0) {
																																			if (count <= index) {
																																				if (flow != 0)
																																					break;
																																				break decode;
																																			}
																																			state = 0;
																																		} else {
																																			linkedIds[index] = stream.readUShort((byte) -125);
																																			index++;
																																			state = 1;
																																		}
																																	}
																																}
																																// 104 sets alpha, the area sound volume.
																																alpha = stream.readSmart((byte) -66);
																																if (flow == 0)
																																	break decode;
																															}
																															// 101 sets mapSceneRotation.
																															mapSceneRotation = stream.readSmart((byte) -123);
																															if (flow == 0)
																																break decode;
																														}
																														// 96 sets hasOverride.
																														hasOverride = true;
																														if (flow == 0)
																															break decode;
																													}
																													// 95 selects animType 5. check - 3727 is 2 with the
																													// usual 3729, so animationIdx is a 2-bit value.
																													animType = (byte) 5;
																													animationIdx = stream.readBits(check - 3727);
																													if (flow == 0)
																														break decode;
																												}
																												// 93 selects animType 3 with a 2-byte animationIdx;
																												// 162 uses the same type with a 4-byte one.
																												animType = (byte) 3;
																												animationIdx = stream.readUShort((byte) -125);
																												if (flow == 0)
																													break decode;
																											}
																											// 91 sets isBlocking.
																											isBlocking = true;
																											if (flow == 0)
																												break decode;
																										}
																										// 89 clears isSolidObject.
																										isSolidObject = false;
																										if (flow == 0)
																											break decode;
																									}
																									// 82 sets hasWall.
																									hasWall = true;
																									if (flow == 0)
																										break decode;
																								}
																								// 79 reads the min and max delays and the range,
																								// then a smart count of 2-byte ids in
																								// additionalModelIds, which hasModels counts as a
																								// model.
																								ambientMinDelay = stream.readUShort((byte) -117);
																								ambientMaxDelay = stream.readUShort((byte) -114);
																								ambientRange = stream.readSmart((byte) -121);
																								int count = stream.readSmart((byte) -111);
																								additionalModelIds = new int[count];
																								int index = 0;
																								int state;
																								if (flow != 0)
																									state = 0;
																								else
																									state = 1;
																								while (true) {
																									if (state != 0) {
																										if (index >= count) {
																											if (flow != 0)
																												break;
																											break decode;
																										}
																										state = 0;
																									} else {
																										additionalModelIds[index] = stream.readUShort((byte) -124);
																										index++;
																										state = 1;
																									}
																								}
																							}
																							// 77/92: a varbit id, then a varp id, each turned
																							// from 65535 into -1, then for 92 a default id, then
																							// a smart count.
																							animationTarget = stream.readUShort((byte) -120);
																							if (~animationTarget == -65536)
																								animationTarget = -1;
																							animationSubTarget = stream.readUShort((byte) -117);
																							if (animationSubTarget == 65535)
																								animationSubTarget = -1;
																							int defaultId = -1;
																							if (opcode == 92) {
																								defaultId = stream.readUShort((byte) -115);
																								if (defaultId == 65535)
																									defaultId = -1;
																							}
																							int count = stream.readSmart((byte) -102);
																							// There are count + 2 slots. The loop reads count +
																							// 1 ids into slots 0..count, and the default goes in
																							// the last slot. Example: count 1 reads ids into
																							// modelIds[0] and [1] and the default into [2].
																							modelIds = new int[count + 2];
																							int index = 0;
																							int state;
																							if (flow != 0)
																								state = 0;
																							else
																								state = 1;
																							while (true) {
																								if (state != 0) {
																									if (count < index) {
																										modelIds[count + 1] = defaultId;
																										if (flow != 0)
																											break;
																										break decode;
																									}
																									state = 0;
																								} else {
																									modelIds[index] = stream.readUShort((byte) -113);
																									if (~modelIds[index] == -65536)
																										modelIds[index] = -1;
																									index++;
																									state = 1;
																								}
																							}
																						}
																						// 75 sets clipType directly, in place of the value
																						// updateDerived would derive.
																						clipType = stream.readSmart((byte) -87);
																						if (flow == 0)
																							break decode;
																					}
																					rotationZ = stream.readBits(2) << 2;
																					if (flow == 0)
																						break decode;
																				}
																				rotationX = stream.readBits(2) << 2;
																				if (flow == 0)
																					break decode;
																			}
																			scaleZ = stream.readUShort((byte) -125);
																			if (flow == 0)
																				break decode;
																		}
																		scaleY = stream.readUShort((byte) -126);
																		if (flow == 0)
																			break decode;
																	}
																	// 64 clears hasShadow.
																	hasShadow = false;
																	if (flow == 0)
																		break decode;
																}
																// 62 sets isPrecise, which gives buildModelSet bit
																// 16 and a resetState.
																isPrecise = true;
																if (flow == 0)
																	break decode;
															}
															// 42 reads one palette index per recolor entry, as
															// signed bytes that are masked with 0xff when used.
															int count = stream.readSmart((byte) -121);
															recolorIndices = new byte[count];
															int index = 0;
															int state;
															if (flow != 0)
																state = 0;
															else
																state = 1;
															while (true) {
																if (state != 0) {
																	if (index >= count) {
																		if (flow != 0)
																			break;
																		break decode;
																	}
																	state = 0;
																} else {
																	recolorIndices[index] = stream.readByte(false);
																	index++;
																	state = 1;
																}
															}
														}
														// 41: texture pairs, from and to at the same index,
														// which buildModelSet passes to setScale.
														int count = stream.readSmart((byte) -106);
														textureFrom = new short[count];
														textureTo = new short[count];
														int index = 0;
														int state;
														if (flow != 0)
															state = 0;
														else
															state = 1;
														while (true) {
															if (state != 0) {
																if (count <= index) {
																	if (flow != 0)
																		break;
																	break decode;
																}
																state = 0;
															} else {
																textureFrom[index] = (short) stream.readUShort((byte) -113);
																textureTo[index] = (short) stream.readUShort((byte) -114);
																index++;
																state = 1;
															}
														}
													}
													// 30 to 34 fill actions[0] to actions[4], with no
													// extraOptionsEnabled check.
													actions[-30 + opcode] = stream.readString(false);
													if (flow == 0)
														break decode;
												}
												// 39 multiplies the byte by 5, so 2 gives 10 and
												// then an ambient of 860 in buildModelSet.
												lightContrast = stream.readByte(false) * 5;
												if (flow == 0)
													break decode;
											}
											// 29 sets lightAmbient, which buildModelSet raises by
											// 64.
											lightAmbient = stream.readByte(false);
											if (flow == 0)
												break decode;
										}
										// 24: ~x != -65536 is x != 65535; 65535 means none and
										// becomes -1.
										animationId = stream.readUShort((byte) -117);
										if (~animationId != -65536)
											break decode;
										animationId = -1;
										if (flow == 0)
											break decode;
									}
									// 23 sets mapIconSetId to 1.
									mapIconSetId = 1;
									if (flow == 0)
										break decode;
								}
								// 22 sets isLowPriority.
								isLowPriority = true;
								if (flow == 0)
									break decode;
							}
							// 18 clears isSolid but leaves collisionType as it was.
							isSolid = false;
							if (flow == 0)
								break decode;
						}
						// 15 sets sizeY, 14 sizeX, and 2 the name, below.
						sizeY = stream.readSmart((byte) -63);
						if (flow == 0)
							break decode;
					}
					sizeX = stream.readSmart((byte) -83);
					if (flow == 0)
						break decode;
				}
				objectName = stream.readString(false);
				if (flow == 0)
					break decode;
			}
			// Opcode 5 carries an extra block that skipSection passes over exactly once. It comes
			// before the model sets when resourceCache.skipDataFirst is set and after them
			// otherwise; opcode 1 has no such block.
			if (~opcode == -6 && resourceCache.skipDataFirst)
				skipSection(stream, check - 3727);
			// Model sets: a smart count, then per set a type byte, a smart length and that many
			// 2-byte ids. modelTypes and modelSets stay parallel by index.
			int setCount = stream.readSmart((byte) -114);
			modelSets = new int[setCount][];
			modelTypes = new byte[setCount];
			int set = 0;
			int state;
			if (flow != 0)
				state = 0;
			else
				state = 1;
			sets: while (true) {
				if (state == 0) {
					modelTypes[set] = stream.readByte(false);
					int setLength = stream.readSmart((byte) -76);
					modelSets[set] = new int[setLength];
					int part = 0;
					int partState;
					if (flow != 0)
						partState = 0;
					else
						partState = 1;
					while (true) {
						if (partState != 0) {
							if (setLength <= part) {
								set++;
								state = 1;
								continue sets;
							}
							partState = 0;
							continue;
						}
						modelSets[set][part] = stream.readUShort((byte) -125);
						part++;
						partState = 1;
					}
				}
				if (~set <= ~setCount) {
					if (~opcode == -6 && !resourceCache.skipDataFirst)
						skipSection(stream, 2);
					break;
				}
				state = 0;
			}
		}
		if (check != 3729)
			scaleX = 81;
	}

	/**
	 * True when id is animationId or one of randomModelIds. ~id == 0 is id == -1, which never
	 * matches.
	 */
	final boolean hasModelId(int check, int id) {
		int flow = client.flowControl;
		modelIdCheckCount++;
		if (~id == 0)
			return false;
		if (id == animationId)
			return true;
		if (check != -84)
			getParamString(-7, null, 18);
		if (randomModelIds != null) {
			int index = 0;
			int checkBound;
			if (flow != 0)
				checkBound = 0;
			else
				checkBound = 1;
			while (true) {
				if (checkBound != 0) {
					if (randomModelIds.length <= index)
						return false;
					checkBound = 0;
				} else {
					if (randomModelIds[index] == id)
						return true;
					index++;
					checkBound = 1;
				}
			}
		}
		return false;
	}

	/**
	 * Picks one of randomModelIds with a chance of its weight over totalWeight, or returns -1 when
	 * opcode 106 never ran.
	 */
	final int getRandomModelId(byte check) {
		int flow = client.flowControl;
		randomModelCount++;
		if (check != 39)
			hillHeight = 17;
		if (randomModelIds != null) {
			// weighted pick over the random model list
			int roll = (int) (totalWeight * Math.random());
			int index = 0;
			int compare;
			if (flow != 0)
				compare = 0;
			else
				compare = 1;
			// Example: weights [3, 1] give totalWeight 4. A roll of 0 to 2 returns the first id; a
			// roll of 3 becomes 0 after 3 is subtracted and returns the second.
			while (true) {
				if (compare != 0) {
					if (roll < randomModelWeights[index])
						return randomModelIds[index];
					compare = 0;
					continue;
				}
				roll -= randomModelWeights[index];
				index++;
				compare = 1;
			}
		}
		return -1;
	}

	// EntityModel's name for getWorldModel.
	final ClientConfig build(TileGrid2 animator, int type, int renderMode, int rotation, int dummy, Canvas3 modelKey, int size, boolean addNode, int rotZ, TileGrid2 animator2, int baseFlags) {
		return getWorldModel(animator, type, renderMode, rotation, dummy, modelKey, size, addNode, rotZ, animator2, baseFlags);
	}

	/**
	 * Returns this loc's world model for a shape type and rotation, cached in
	 * resourceCache.worldModelCache. A miss goes through buildModelSet, and null comes back while
	 * parts are still loading.
	 */
	final ClientConfig getWorldModel(TileGrid2 animator, int type, int renderMode, int rotation, int dummy, Canvas3 modelKey, int size, boolean addNode, int rotZ, TileGrid2 animator2, int baseFlags) {
		int flow = client.flowControl;
		updateCount++;
		// Every type that RenderContext3.isDecorationType accepts is treated as type 4, so they
		// share a cache key and the type-4 model set.
		if (RenderContext3.isDecorationType(true, type))
			type = 4;
		// Java masks int shift counts to 0..31, so this is (id << 10) + (type << 3) + rotation,
		// ORed with the shifted modelKey.id. Example: id 5, type 10 and rotation 1 give 5120 + 80
		// + 1 = 5201; rotation fits in 3 bits below type.
		long cacheKey = (long) ((id << 495324458) - (-(type << -1114467261) + -rotation)) | modelKey.id << -323883523;
		int adjustedFlags = baseFlags;
		// ~animType != -4 is animType != 3. animType 3 adds bits 0x7. Other types add 2 for any
		// animation or Y offset, 1 for an X offset and 4 for a Z offset.
		if (~animType != -4) {
			if (~animType != -1 || ~offsetY != -1)
				adjustedFlags |= 0x2;
			if (offsetX != 0)
				adjustedFlags |= 0x1;
			if (offsetZ != 0) {
				adjustedFlags |= 0x4;
				if (flow != 0)
					adjustedFlags |= 0x7;
			}
		} else
			adjustedFlags |= 0x7;
		if (addNode)
			adjustedFlags |= 0x40000;
		ClientConfig cached;
		synchronized (resourceCache.worldModelCache) {
			cached = (ClientConfig) resourceCache.worldModelCache.getEntry(cacheKey, -85);
		}
		SceneRenderer baseRenderer = cached != null ? cached.renderer : null;
		RenderNode renderNode = null;
		// A rebuild happens when nothing is cached or checkCompatible reports a nonzero mismatch;
		// otherwise the cached renderer and node are reused.
		if (baseRenderer == null || ~modelKey.checkCompatible(baseRenderer.getFlags(), adjustedFlags) != -1) {
			if (baseRenderer != null)
				adjustedFlags = modelKey.adjustFlags(adjustedFlags, baseRenderer.getFlags());
			int depthFlags = adjustedFlags;
			// Type 10 with rotation 4 to 7 adds bits 5 for the build only; the flags given to
			// setFogDepth below leave them out.
			if (type == 10 && rotation > 3)
				depthFlags |= 0x5;
			baseRenderer = buildModelSet(modelKey, (byte) -107, depthFlags, type, rotation);
			if (baseRenderer == null)
				return null;
			// ~type == -11 is type 10.
			if (~type == -11 && rotation > 3)
				baseRenderer.setLayer(2048);
			if (addNode)
				renderNode = baseRenderer.createRenderNode(null);
			baseRenderer.setFogDepth(adjustedFlags);
			ClientConfig clientConfig = new ClientConfig();
			clientConfig.node = renderNode;
			clientConfig.renderer = baseRenderer;
			synchronized (resourceCache.worldModelCache) {
				resourceCache.worldModelCache.putEntry(cacheKey, true, clientConfig);
			}
		} else {
			baseRenderer = cached.renderer;
			renderNode = cached.node;
			// A cached entry made without a node gets one now, stored back into the entry for
			// later calls.
			if (addNode && renderNode == null)
				renderNode = cached.node = baseRenderer.createRenderNode(null);
		}
		// Animation needs a nonzero animType and at least one animator. An edited copy starts with
		// adjustedFlags and gets setFogDepth(baseFlags) afterwards; an unedited copy is made with
		// baseFlags directly.
		boolean hasAnim = animType != 0 && (animator != null || animator2 != null);
		boolean hasOffset = offsetX != 0 || offsetY != 0 || offsetZ != 0;
		if (hasAnim || hasOffset) {
			baseRenderer = baseRenderer.createCopy((byte) 0, adjustedFlags, true);
			if (hasAnim)
				baseRenderer.projectLine(animType, animationIdx, animator, animator2, renderMode, rotZ, size);
			if (hasOffset)
				baseRenderer.rotateView(offsetX, offsetY, offsetZ);
			baseRenderer.setFogDepth(baseFlags);
			if (flow != 0)
				baseRenderer = baseRenderer.createCopy((byte) 0, baseFlags, true);
		} else
			baseRenderer = baseRenderer.createCopy((byte) 0, baseFlags, true);
		// The result goes into the shared MonthNames.sharedConfig, so each call overwrites the
		// object the previous call returned.
		MonthNames.sharedConfig.node = renderNode;
		MonthNames.sharedConfig.renderer = baseRenderer;
		if (dummy != 31302)
			queueAction(-120, -90, (byte) 28, 40);
		return MonthNames.sharedConfig;
	}

	/**
	 * Works like getWorldModel but returns the SceneRenderer itself and uses the separate
	 * resourceCache.effectModelCache. visPredicate adds its flags and a masked sprite, and type 10
	 * with rotation 4 to 7 gets setLayer(2048).
	 */
	final SceneRenderer buildModelWithEffects(Canvas3 modelKey, int visY, int visZ, TileGrid2 animator, int animRotY, TileGrid2 animator2, int size, int frame, int rotation, int baseFlags, int type, int rotY, TileDefinition visPredicate, int flags) {
		effectModelCount++;
		if (RenderContext3.isDecorationType(true, type))
			type = 4;
		if (flags != 2)
			scaleX = -122;
		// Uses the same layout as getWorldModel: the masked shifts give (type << 3) + (id << 10) +
		// rotation.
		long cacheKey = ((type << 345351683) + (id << -730680054) - -rotation) | modelKey.id << -1574248355;
		int adjustedFlags = baseFlags;
		if (visPredicate != null)
			adjustedFlags |= visPredicate.getFlags(flags ^ 0x5e, visY, false, frame);
		if (animType != 3) {
			if (animType != 0 || offsetY != 0)
				adjustedFlags |= 0x2;
			if (offsetX != 0)
				adjustedFlags |= 0x1;
			if (offsetZ != 0) {
				adjustedFlags |= 0x4;
				if (client.flowControl != 0)
					adjustedFlags |= 0x7;
			}
		} else
			adjustedFlags |= 0x7;
		// Unlike getWorldModel, bits 5 for type 10 with rotation 4 to 7 stay in adjustedFlags, so
		// they reach the cache test and the later copies too.
		if (~type == -11 && ~rotation < -4)
			adjustedFlags |= 0x5;
		SceneRenderer baseRenderer;
		synchronized (resourceCache.effectModelCache) {
			baseRenderer = (SceneRenderer) resourceCache.effectModelCache.getEntry(cacheKey, flags - 64);
		}
		if (baseRenderer == null || modelKey.checkCompatible(baseRenderer.getFlags(), adjustedFlags) != 0) {
			if (baseRenderer != null)
				adjustedFlags = modelKey.adjustFlags(adjustedFlags, baseRenderer.getFlags());
			baseRenderer = buildModelSet(modelKey, (byte) -107, adjustedFlags, type, rotation);
			if (baseRenderer == null)
				return null;
			synchronized (resourceCache.effectModelCache) {
				resourceCache.effectModelCache.putEntry(cacheKey, true, baseRenderer);
			}
		}
		// createCopy runs at most once, before the first mask, layer, animation or offset
		// change. setFogDepth(baseFlags) follows only if that derive happened.
		boolean needsDerive = false;
		if (visPredicate != null) {
			needsDerive = true;
			baseRenderer = visPredicate.buildMaskedSprite(adjustedFlags, false, (byte) 1, baseRenderer, frame, rotation & 3, visY, size);
		}
		if (~type == -11 && rotation > 3) {
			if (!needsDerive) {
				needsDerive = true;
				baseRenderer = baseRenderer.createCopy((byte) 3, adjustedFlags, true);
			}
			baseRenderer.setLayer(2048);
		}
		if (~animType != -1) {
			if (!needsDerive) {
				baseRenderer = baseRenderer.createCopy((byte) 3, adjustedFlags, true);
				needsDerive = true;
			}
			baseRenderer.projectLine(animType, animationIdx, animator2, animator, rotY, animRotY, visZ);
		}
		if (~offsetX != -1 || ~offsetY != -1 || offsetZ != 0) {
			if (!needsDerive) {
				needsDerive = true;
				baseRenderer = baseRenderer.createCopy((byte) 3, adjustedFlags, true);
			}
			baseRenderer.rotateView(offsetX, offsetY, offsetZ);
		}
		if (needsDerive)
			baseRenderer.setFogDepth(baseFlags);
		// With no mask, layer, animation or offset, this is the instance stored in
		// effectModelCache itself, not a copy.
		return baseRenderer;
	}

	/**
	 * Runs LayoutUpdater for LayoutState.current, then on ComponentManager.instance attaches a
	 * newly created component, registers the cull mode and canvas height, and attaches the default
	 * ClientConfig component, in that order.
	 */
	static final void refreshComponents(byte check) {
		int divisorCheck = 112 / ((-45 - check) / 52);
		Statistics.refreshCalls++;
		LayoutUpdater.update((byte) 118, LayoutState.current);
		refreshCount++;
		ComponentManager.instance.attach((byte) -82, ComponentFactory.create(-128));
		ComponentManager.instance.register(TileRenderer3.cullMode, 1502242504);
		ComponentManager.instance.register(CanvasHeight.height, 1502242504);
		ComponentManager.instance.attach((byte) -82, ClientConfig.defaults.component);
	}

	/**
	 * Only check 120 does anything: it creates the ClipBoundsY for actionId, activates it, then
	 * stores argument and target on it.
	 */
	static final void queueAction(int target, int actionId, byte check, int argument) {
		actionCount++;
		if (check != 120)
			return;
		ClipBoundsY action = ClipBoundsY.create(1248116640, actionId, 11);
		action.activate(12142);
		action.intValue = argument;
		action.secondValue = target;
	}

	/**
	 * Returns defaultValue when there is no table or no entry for key. An entry that is found is
	 * cast to StringEntry, so key must have been stored as a string (flag 1 in opcode 249).
	 */
	final String getParamString(int key, String defaultValue, int check) {
		stringParamCount++;
		int divisorCheck = -120 / ((55 - check) / 62);
		if (parameters == null)
			return defaultValue;
		StringEntry flagCheckA = (StringEntry) parameters.getNode(74, key);
		if (flagCheckA == null)
			return defaultValue;
		return flagCheckA.value;
	}

	/**
	 * Returns defaultValue when there is no table or no entry. Otherwise it returns pageIndex from
	 * the StateHolder that opcode 249 built from the entry's 4-byte int.
	 */
	final int getParamInt(boolean check, int defaultValue, int key) {
		optionCalls++;
		if (parameters == null)
			return defaultValue;
		StateHolder holder = (StateHolder) parameters.getNode(64, key);
		if (holder == null)
			return defaultValue;
		if (check)
			return -86;
		return holder.pageIndex;
	}

	final String getStringParam(int key, String defaultValue, int check) {
		return getParamString(key, defaultValue, check);
	}

	final int getIntParam(boolean check, int defaultValue, int key) {
		return getParamInt(check, defaultValue, key);
	}

	final ObjectDefinition4 hasModelId(int check, VarProvider vars) {
		return resolveVariant(check, vars);
	}

	/**
	 * Needs modelIds from opcode 77 or 92. It picks the variant definition for the current varbit
	 * or varp value and falls back to the last, default slot.
	 */
	final ObjectDefinition4 resolveVariant(int check, VarProvider vars) {
		activeCount++;
		int animIndex = -1;
		// A varbit in animationTarget takes precedence. The varp is used only when animationTarget
		// is -1 and animationSubTarget is set. If neither is set, animIndex stays -1 and the
		// default slot is used.
		if (animationTarget == -1) {
			if (~animationSubTarget != 0) {
				animIndex = vars.getVarp(~check, animationSubTarget);
				if (client.flowControl != 0)
					animIndex = vars.getVarbit(animationTarget, -78);
			}
		} else
			animIndex = vars.getVarbit(animationTarget, -78);
		// animIndex must be at least -1 - check (0 when check is -1), below modelIds.length - 1 so
		// the default slot stays out, and its slot must not be -1. Example: modelIds [10, -1, 30]
		// gives 10 for index 0 and falls to 30 for 1 or 7.
		if (~animIndex <= check && animIndex < modelIds.length - 1 && ~modelIds[animIndex] != 0)
			return resourceCache.get(modelIds[animIndex], (byte) 127);
		int fallbackId = modelIds[-1 + modelIds.length];
		// A default of -1 means this state has no variant, and null is returned.
		if (~fallbackId == 0)
			return null;
		return resourceCache.get(fallbackId, (byte) 124);
	}

	/**
	 * Reads a TileSlot through CacheIndex.readSlot, then six 2-byte values. It builds a
	 * LocPlacement from the slot's fields followed by the six values in the order read.
	 */
	static final LocPlacement decodeModel(ByteStream stream, byte check) {
		buildCount++;
		TileSlot slot = CacheIndex.readSlot(stream, 18236);
		int v1 = stream.readUShort((byte) -123);
		int v2 = stream.readUShort((byte) -116);
		int v3 = stream.readUShort((byte) -124);
		int v4 = stream.readUShort((byte) -119);
		if (check < 78)
			decodeModel((ByteStream) null, (byte) -17);
		int v5 = stream.readUShort((byte) -126);
		int v6 = stream.readUShort((byte) -127);
		return new LocPlacement(slot.source, slot.owner, slot.originY, slot.depth, slot.originX, slot.width, slot.height, v1, v2, v3, v4, v5, v6);
	}

	/**
	 * The loader that holds the model archive and caches and resolves variant ids into
	 * definitions.
	 */
	NpcTypeLoader resourceCache;
	String objectName;
	/**
	 * Opcode 24, -1 for none; hasModelId matches against it.
	 */
	int animationId;
	/**
	 * 0 for none, 1 from opcode 21, 2 from 81, 3 from 93 or 162, 4 from 94, 5 from 95. Type 3
	 * makes both model builders request bits 0x7.
	 */
	private byte animType;
	/**
	 * The varbit id from opcode 77 or 92 (-1 for none); it takes precedence over
	 * animationSubTarget, the varp id.
	 */
	private int animationTarget;
	private int animationSubTarget;
	/**
	 * Variant definition ids with the default id in the last slot; -1 entries mean no variant for
	 * that index.
	 */
	int[] modelIds;
	/**
	 * Five slots, filled by opcodes 30 to 34 and 150 to 154; updateDerived scans all five.
	 */
	String[] actions;
	/**
	 * 2 by default, 0 after opcode 17, 1 after opcode 27.
	 */
	int collisionType;
	boolean isRotated;
	/**
	 * Opcode 107.
	 */
	int impostorId;
	/** A members-only loc, whose minimap icon shows only where SceneData.showAllLocs is set. */
	boolean membersOnly;
	/** The volume of the loc's area sound (opcode 104; 255 by default), which LocationSpawn gives its emitter. */
	int alpha;
	boolean isSolid;
	boolean isBlocking;
	/**
	 * Opcode 79.
	 */
	int[] additionalModelIds;
	/**
	 * Opcode 78.
	 */
	int modelId;
	/**
	 * Opcode 163; applied only when nonzero.
	 */
	private byte lightIntensity;
	private byte lightX;
	private byte lightY;
	private byte lightZ;
	int decorationId;
	int ambientAnimId;
	int ambientAnimValue;
	/**
	 * The sum of the opcode 106 weights; getRandomModelId rolls below it.
	 */
	private int totalWeight;
	int[] randomModelIds = null;
	private int[] randomModelWeights;
	private int rotationZ;
	/**
	 * Its meaning depends on animType: the smart times 256 (81), 2 bytes (93), 2 bits (95) or 4
	 * bytes (162).
	 */
	private int animationIdx;
	/**
	 * Opcodes 164 to 166, 2 bits each; any nonzero one makes both builders copy the model and call
	 * rotateView.
	 */
	private int offsetX;
	private int offsetY;
	private int offsetZ;
	boolean interactive;
	boolean isMultiLoc;
	/**
	 * Opcode 29, raised by 64 into the build brightness.
	 */
	private int lightAmbient;
	/**
	 * Opcode 39's byte times 5, raised by 850 into the build ambient.
	 */
	private int lightContrast;
	boolean isSolidObject;
	boolean isLowDetail;
	/**
	 * 64 by default; opcode 28 stores its smart shifted left by 2.
	 */
	int decorOffset;
	boolean castsShadow;
	boolean hasShadow;
	boolean isStacked;
	/**
	 * -1 until opcode 75 or updateDerived sets it.
	 */
	int clipType;
	/**
	 * Opcodes 65 to 67; 128 means unscaled.
	 */
	private int scaleY;
	private int rotationY;
	private int scaleX;
	private int scaleZ;
	boolean isPrecise;
	boolean isLowPriority;
	/**
	 * Opcode 102.
	 */
	int mapIconId = -1;
	// -1, 0 (opcode 103) or 1 (opcode 23): TileDrawer's wall and roof solidity.
	int mapIconSetId;
	/**
	 * Opcode 101.
	 */
	int mapSceneRotation;
	private int rotationX;
	/**
	 * 1 by default, set by opcodes 14 and 15.
	 */
	int sizeX;
	int sizeY;
	int contourHeight;
	/**
	 * Opcode 99's first value; its second is modelAlpha.
	 */
	int hillHeight;
	int modelAlpha;
	int modelCacheState;
	// Read by TileDrawer as the flag that leaves a loc walkable (collision without the solid bit); guess: no other reader names opcode 168.
	boolean isDecorative;
	/**
	 * No opcode sets it; both model builders put it into their cache keys.
	 */
	int id;
	/**
	 * Set by opcode 78 or 79, which also sets ambientMinDelay and ambientMaxDelay.
	 */
	int ambientRange;
	int ambientMinDelay;
	int ambientMaxDelay;
	/**
	 * Opcode 160.
	 */
	int[] linkedIds;
	// Read by TileDrawer as the flag that forces the animated (dynamic) scene entity; guess: no other reader names opcode 96.
	boolean hasOverride;
	boolean hasHeight;
	/**
	 * Opcode 40 pairs, with opcode 42's recolorIndices as optional palette targets.
	 */
	private short[] recolorFrom;
	private short[] recolorTo;
	/**
	 * Opcode 41 pairs.
	 */
	private short[] textureFrom;
	private short[] textureTo;
	private byte[] recolorIndices;
	/**
	 * Parallel arrays from opcode 1 or 5: modelSets[i] lists the part ids for the shape type in
	 * modelTypes[i].
	 */
	private byte[] modelTypes;
	private int[][] modelSets;
	/**
	 * Created by the first opcode 249 and null without it.
	 */
	private NodeCache parameters;
	boolean mirrored;
	boolean hasWall;
	// What EntityModel hands to SceneBase as its flags, reserved and interactive values; no opcode
	// sets them.
	int sceneWidth;
	boolean sceneLength;
	boolean sceneFlags;

	/**
	 * Scale 128 means unscaled. -1 in modelCacheState and clipType leaves them for updateDerived. -1
	 * ids mean none.
	 */
	public ObjectDefinition4() {
		modelAlpha = -1;
		modelId = -1;
		animationTarget = -1;
		isRotated = false;
		impostorId = -1;
		alpha = 255;
		interactive = false;
		isLowPriority = false;
		mapSceneRotation = 0;
		ambientAnimId = -1;
		totalWeight = 0;
		hillHeight = -1;
		hasShadow = true;
		animationIdx = -1;
		offsetX = 0;
		// Five slots, matching opcodes 30 to 34 and 150 to 154.
		actions = new String[5];
		offsetY = 0;
		isPrecise = false;
		randomModelWeights = null;
		sizeY = 1;
		mapIconSetId = -1;
		isSolid = true;
		rotationX = 0;
		isSolidObject = true;
		lightContrast = 0;
		isLowDetail = false;
		rotationY = 0;
		castsShadow = true;
		isStacked = false;
		// Default 2, so updateDerived derives clipType 1 unless opcode 17 runs.
		collisionType = 2;
		clipType = -1;
		lightAmbient = 0;
		ambientRange = 0;
		sizeX = 1;
		animationId = -1;
		mirrored = false;
		hasWall = false;
		ambientMaxDelay = 0;
		// The literal text "null", not a null reference.
		objectName = "null";
		ambientAnimValue = -1;
		isMultiLoc = false;
		isBlocking = false;
		lightIntensity = (byte) 0;
		rotationZ = 0;
		ambientMinDelay = 0;
		modelCacheState = -1;
		isDecorative = false;
		animType = (byte) 0;
		decorationId = 0;
		scaleX = 128;
		animationSubTarget = -1;
		offsetZ = 0;
		contourHeight = 0;
		decorOffset = 64;
		hasHeight = false;
		hasOverride = false;
		scaleY = 128;
		scaleZ = 128;
	}

	/**
	 * Cleared by clearCaches.
	 */
	static IntCache lookupCache = new IntCache(109, 3);
	static IntCache cacheB = new IntCache(99, -1);
	static CharPredicate[] charPredicates = new CharPredicate[14];
	/**
	 * Call counters; each is raised by one method of this class per call, and no code in this
	 * class reads them.
	 */
	static int optionCalls;
	static int spawnCount;
	static int loadCount;
	static int buildCount;
	static int updateCount;
	static int readCount;
	static int lookupCount;
	static int actionCount;
	static int refreshCount;
	static int typeCheckCount;
	static int effectModelCount;
	static int updateDerivedCount;
	static int stringParamCount;
	static int modelIdCheckCount;
	static int activeCount;
	static int modelSetCheckCount;
	static int randomModelCount;
	static int modelCount;
	// A zone packet type of NodeLink.handleWidgetEvent whose opcode no code names; the id and size here are chosen
	// from the unused ids and the bytes its branch reads.
	static SizedHolder kindO = new SizedHolder(13, 7);
}
