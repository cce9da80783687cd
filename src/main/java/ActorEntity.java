/*
 * Represents a movable figure whose appearance arrives as a ByteStream block. decodeUpdate reads
 * that block into fields and a ModelBuilder2, and validateTarget keeps a short tile path. Each
 * frame buildSprites fills the inherited models array: slot 0 holds the body, 1 the spotAnimation
 * part, 3 the modelLookupB part and 2 the clip box. tryMove hit-tests that array, bindNode binds
 * it and resolveNode draws it with a shadow and hint markers, and each of these clears the slots
 * after use. While modelData is null, which it is until the first decodeUpdate, tryMove returns
 * false, bindNode does nothing and resolveNode returns null.
 */
import java.io.File;

final class ActorEntity extends MobileEntity {
	/**
	 * Set to -1 by the constructor and again by every validateTarget call.
	 */
	int lastDirection;
	int cooldown;
	/**
	 * Unsigned short read by decodeUpdate; computeSpeed(1) returns it to modelData.reset.
	 */
	private int animationId;
	boolean hidden;
	// Drawn with the highlighted dot on the minimap.
	boolean highlighted;
	String nameText;
	int pendingAction;
	/**
	 * Bit 0 of the update flags; when 1, buildLabel prefers Texture.idList and modelData.reset
	 * receives true.
	 */
	private byte flagBits;
	int mode;
	int targetIndex;
	/**
	 * Bits 6-7 of the update flags, so 0..3; indexes Npc.labels, the id table and
	 * DateUtil.suffixes.
	 */
	private byte subIndex;
	int moveSpeed;
	int heightValue;
	int widthValue;
	boolean animating;
	/**
	 * Read as a signed byte but used as textIndex & 0xff, so -1 selects string 255.
	 */
	private byte textIndex;
	int sequenceIndex;
	ModelBuilder2 modelData;
	String alternateName;
	int delayTicks;
	int opacity;
	boolean wasFlagged;
	boolean frozen;
	int lastState;
	/**
	 * Read from the stream only when the overrides bit is clear; 255 on the wire becomes -1.
	 */
	int overlayId;
	int baseX;
	int baseY;
	/**
	 * Preallocated with 32 ints in the static block and nulled by releaseStatics, resetChain and
	 * resolveNode under their checks.
	 */
	static int[] tempIndices;
	int waitCounter;
	static float[] floatBuffer;
	// Model cycle of the last build, the frame of the last draw, and the player's own fields.
	int cycle;
	/**
	 * Set to FrameCounter.frame each time resolveNode draws.
	 */
	int lastDrawCycle;
	int playerIndex;
	/** The local player's index that EntityBatch.syncModeState hands to ModeLoader.tryLoad; no file of the first commit sets it. */
	int index;
	boolean flagged;
	int senderId;
	int statValue;
	long hashKey;
	int targetId;

	/**
	 * Pushes a tile onto the path history: entries move up one slot and the new tile goes into
	 * slot 0. pathLength stops at 9, so slots 0..9 are written and the arrays must hold at least
	 * ten entries.
	 */
	final void shiftHistory(byte dir, int x, int z, int delay) {
		paintCount++;
		if (pathLength < 9) {
			pathLength++;
		}
		// throws ArithmeticException for delay values from -3 to 75
		int guard = -105 % ((36 - delay) / 40);
		// Copies from the top down so no entry is overwritten before it moves; with pathLength 2
		// (now 3), slot 2 goes to 3, then 1 to 2, then 0 to 1.
		for (int i = pathLength; i > 0; i--) {
			pathX[i] = pathX[i - 1];
			pathZ[i] = pathZ[i - 1];
			pathDir[i] = pathDir[i - 1];
		}
		pathX[0] = x;
		pathDir[0] = dir;
		pathZ[0] = z;
	}

	/**
	 * Hit test: builds the models with flag 0x20000, places them at the entity's world position
	 * and yaw, and returns true on the first model that reports a hit at the given screen point.
	 */
	final boolean tryMove(int mouseX, int mouseY, int check, Canvas3 canvas) {
		renderCount++;
		if (modelData == null) {
			return false;
		}
		if (!buildSprites(canvas, false, 131072)) {
			return false;
		}
		if (check <= 117) {
			shiftHistory((byte) -24, 125, -38, 70);
		}
		Canvas4 transform = canvas.getTransform();
		int angle = walker.getPosition(1);
		transform.setRotation(angle);
		transform.setTranslation(colorValue, brightness, frameIndex);
		boolean bool = false;
		for (int i = 0; i < models.length; i++) {
			if (models[i] != null && models[i].hitTest(mouseX, mouseY, transform, true)) {
				bool = true;
				break;
			}
		}
		// Clears the slots so later passes cannot reuse models built for this frame.
		models[0] = (models[3] = models[1] = models[2] = null);
		return bool;
	}

	/**
	 * Returns animationId; decodeUpdate calls it with 1, which skips the marker call.
	 */
	@Override
	final int computeSpeed(int check) {
		speedCount++;
		if (check != 1) {
			addMinimapSprite(17, 115, null, null, 77, 9, 41, null);
		}
		return animationId;
	}

	/**
	 * Always ends in IllegalStateException, so this entity cannot serve as a region-copy source.
	 */
	@Override
	final void copyRegion(AbstractScene source, int z, Canvas3 canvas, int width, int check, int height, boolean force) {
		if (check != -8763) {
			widthValue = 85;
		}
		throwCount++;
		throw new IllegalStateException();
	}

	@Override
	final int computeHeight(boolean check) {
		if (check) {
			tryMove(86, -119, 32, null);
		}
		idleCount++;
		return -1;
	}

	/**
	 * Always returns null.
	 */
	@Override
	final AnimationState lookupSprite(byte check, Canvas3 canvas) {
		if (check <= 121) {
			sequenceIndex = 54;
		}
		toolCount++;
		return null;
	}

	@Override
	final void validateTarget(byte moveType, int x, byte check, int z) {
		timerCount++;
		if (animation != -1) {
			TileDefinition tile = ClientGlobals.musicPlayer.getSequence(animation, (byte) -101);
			if (tile.sizeX == 1) {
				animation = -1;
			}
		}
		if (spotAnimation != -1) {
			ModelBuilder builder = DefinitionLoaders.modelBuilders.get(spotAnimation, (byte) 112);
			if (builder.hasAlpha && builder.modelId != -1) {
				TileDefinition tile = ClientGlobals.musicPlayer.getSequence(builder.modelId, (byte) 113);
				if (tile.sizeX == 1) {
					spotAnimation = -1;
				}
			}
		}
		// throws ArithmeticException for check values from -16 to 104
		int guard = 97 / ((44 - check) / 61);
		if (modelLookupB != -1) {
			ModelBuilder builder = DefinitionLoaders.modelBuilders.get(modelLookupB, (byte) -31);
			if (builder.hasAlpha && builder.modelId != -1) {
				TileDefinition tile = ClientGlobals.musicPlayer.getSequence(builder.modelId, (byte) 100);
				if (tile.sizeX == 1) {
					modelLookupB = -1;
				}
			}
		}
		lastDirection = -1;
		if (x >= 0 && x < MapSize.areaWidth && z >= 0 && z < SpriteData.areaLength) {
			if (pathX[0] >= 0 && MapSize.areaWidth > pathX[0] && pathZ[0] >= 0 && pathZ[0] < SpriteData.areaLength) {
				// Move type 2 also runs HslColor.applyAction for the target tile before the step
				// is queued.
				if (moveType == 2) {
					HslColor.applyAction(x, (byte) 2, z, 126, this);
				}
				shiftHistory(moveType, x, z, 105);
				return;
			}
			// The head tile lies outside the area, so no step can be taken from it and the entity
			// jumps instead.
			setPosition((byte) -87, x, z);
			return;
		}
		setPosition((byte) -68, x, z);
	}

	/**
	 * Collapses the path to the single tile (x, z) and clears queued steps. It then puts the world
	 * position at the footprint center, 512 units per tile plus 256 per size unit: tile 10 gives
	 * 5376 at size 1 and 5632 at size 2.
	 */
	final void setPosition(byte check, int x, int z) {
		pathX[0] = x;
		queuedSteps = 0;
		resetCount++;
		stepBacklog = 0;
		pathZ[0] = z;
		pathLength = 0;
		int i = getSize(-25747);
		colorValue = pathX[0] * 512 + 256 * i;
		frameIndex = pathZ[0] * 512 + 256 * i;
		// Only the entity held in MipmapGenerator.lastTexture notifies ViewTracker of the jump.
		if (MipmapGenerator.lastTexture == this) {
			ViewTracker.onLocalMove((byte) 98);
		}
		if (check >= -29) {
			tryMove(-50, -13, -117, null);
		}
		if (modelCache != null) {
			modelCache.reset();
		}
	}

	/**
	 * Always ends in IllegalStateException.
	 */
	@Override
	final void applyState(int check) {
		if (check <= 118) {
			fallCount = 127;
		}
		deathCount++;
		throw new IllegalStateException();
	}

	/**
	 * Size comes from the spot-type definition's modelSelector when modelData has an override
	 * model id (not -1); otherwise the inherited size is used.
	 */
	@Override
	final int getSize(int check) {
		if (check != -25747) {
			setPosition((byte) -40, 106, 24);
		}
		offsetCount++;
		if (modelData != null && modelData.modelId != -1) {
			return SpotRefs.spotTypes.getDefinition((byte) 80, modelData.modelId).modelSelector;
		}
		return super.getSize(check);
	}

	@Override
	final void bindNode(byte check, Canvas3 canvas) {
		bindCount++;
		if (modelData == null) {
			return;
		}
		// A dirty entity reuses the models already in the slots; otherwise they are built with no
		// extra flags, and nothing is bound if that build fails.
		if (!dirty) {
			if (!buildSprites(canvas, false, 0)) {
				return;
			}
		}
		Canvas4 transform = canvas.getTransform();
		transform.setRotation(walker.getPosition(1));
		// Returns before setting the translation or clearing the slots, so the models stay in
		// place.
		if (check < 91) {
			return;
		}
		transform.setTranslation(colorValue, brightness - 5, frameIndex);
		buildModels(models, dirty, transform, canvas, (byte) 8);
		models[0] = (models[3] = models[1] = models[2] = null);
	}

	/**
	 * decodeUpdate sets both names to the same string, so the flag matters only after one of them
	 * changes elsewhere.
	 */
	final String getDisplayName(int check, boolean primary) {
		if (check != -1) {
			pendingAction = 47;
		}
		nameCount++;
		return primary ? nameText : alternateName;
	}

	/**
	 * Draws a marker toward an offset (deltaX, deltaZ) only when check is 0. The squared distance
	 * must be at least 262144 (one tile, 512 units) and at most maxDistance, which is also
	 * squared.
	 */
	private final void addMinimapSprite(int deltaZ, int check, Canvas4 region, Canvas3 canvas, int markerType, int deltaX, int maxDistance, SceneRenderer model) {
		if (check == 0) {
			moveCount++;
			int dist = deltaZ * deltaZ + deltaX * deltaX;
			if (dist >= 262144 && dist <= maxDistance) {
				// converts radians to the 0..16383 angle range
				int angle = 0x3fff & (int) (2607.5945876176133 * Math.atan2(deltaX, deltaZ));
				SceneRenderer marker = ScrollBarWidget.loadSprite(curveX, canvas, loadCount, startPos, check + 3744, markerType, angle);

				if (marker != null) {
					// Depth writes are turned off so the marker does not hide geometry drawn after
					// it, and they are turned back on right after.
					canvas.setDepthWrite(false);
					marker.setModel(region, null, 0);
					canvas.setDepthWrite(true);
				}
			}
		}
	}

	/**
	 * Returns the model cycle that buildSprites stored from the last body model.
	 */
	final int computeFrame(int check) {
		if (check != 3891) {
			applyState(-101);
		}
		dbCount++;
		return cycle;
	}

	/**
	 * Joins an optional prefix, an optional config string, the chosen name and an optional suffix,
	 * each picked by subIndex.
	 */
	final String buildLabel(boolean primary, boolean keepDelay) {
		labelCount++;
		String s = "";
		if (Npc.labels != null) {
			s += Npc.labels[subIndex];
		}
		int[] ids = flagBits == 1 && Texture.idList != null ? Texture.idList : TileDrawer.flagBuffer;
		if (ids != null && ids[subIndex] != -1) {
			ConfigStore store = ConfigIndex.stores.get(32764, ids[subIndex]);
			// Only string-typed stores ('s') are read. Any other type is reported once, and its id
			// entry is set to -1 so later calls skip it.
			if (store.valueType == 's') {
				s += store.getStringValue(62, textIndex & 0xff);
			} else {
				ErrorReporter.report("gdn1", (byte) 47, new Throwable());
				ids[subIndex] = -1;
			}
		}
		if (!keepDelay) {
			delayTicks = -125;
		}
		if (!primary) {
			s += alternateName;
		} else {
			s += nameText;
		}
		if (DateUtil.suffixes != null) {
			s += DateUtil.suffixes[subIndex];
		}
		return s;
	}

	/**
	 * Builds the models for one frame and returns false only when the body model cannot be built.
	 * The memory upkeep runs before that check.
	 */
	private final boolean buildSprites(Canvas3 canvas, boolean immediate, int flags) {
		buildCount++;
		int baseFlags = flags;
		ObjectDefinition2 def = this.getDefinition(5832);

		TileDefinition use0 = null;
		// use0 is the action sequence, used only when its delay state is 0. use1 is the base
		// sequence, skipped when frozen or when a random idle would compete with an action.
		if (animation != -1 && animationDelayState == 0) {
			use0 = ClientGlobals.musicPlayer.getSequence(animation, (byte) 93);
		}
		TileDefinition use1 = null;
		if (currentAnim != -1 && !frozen && (!randomIdle || use0 == null)) {
			use1 = ClientGlobals.musicPlayer.getSequence(currentAnim, (byte) 85);
		}
		int rotate = def.opacityBase;
		int origin = def.rotation;
		// A definition with any tilt or offset forces flags 7 on the body.
		if (rotate != 0 || origin != 0 || def.offsetY != 0 || def.offsetX != 0) {
			flags |= 7;
		}
		// The tint applies on cycles in [tintStart, tintEnd); its strength is the low byte of
		// tintAmount.
		boolean move = tintAmount != 0 && GameClock.cycle >= tintStart && GameClock.cycle < tintEnd;
		if (move) {
			flags |= 0x80000;
		}
		models[0] = modelData.buildAnimatedModel(ParticleEmitter2.lastEffect, frameTimer, ClientGlobals.musicPlayer, nextFrame,
				(byte) -64, nextAnimationFrame, use1, slots, SpotRefs.spotTypes, CodecWrapper.textureCache, canvas, use0,
				sequenceFrame, flags, animationTick, WidgetRenderer2.pendingList, KeyTable.keyOwner, true, animationFrame);
		int frequency = MemoryMonitor.usagePercent(-116);
		if (ClientGlobals.capacity < 96 && frequency > 50) {
			MemoryManager.trim(-102);
		}
		// keeps (50 - frequency) reserve buffers of 100 KB allocated
		if (HostMode.current != WindowLocator.frameState && frequency < 50) {
			// Example: usage 30 gives required 20, so slots 0..19 get 100 KB arrays. If usage
			// rises to 40, the second loop nulls slots 19 down to 10.
			int required = 50 - frequency;
			while (required > ModelSlot.sentinel) {
				RangeTracker.byteTable[ModelSlot.sentinel++] = new byte[102400];
			}
			while (required < ModelSlot.sentinel) {
				RangeTracker.byteTable[--ModelSlot.sentinel] = null;
			}
		} else if (HostMode.current != WindowLocator.frameState) {
			ModelSlot.sentinel = 0;
			RangeTracker.byteTable = new byte[50][];
		}
		if (models[0] == null) {
			return false;
		}
		// Stores the model cycle in the field; the local variable declared next hides that field
		// for the rest of the method.
		cycle = models[0].getCycle();
		applyTransform(models[0], 2);
		// From here, cycle is the entity's yaw from the walker, not the field.
		int cycle = walker.getPosition(1);
		if (rotate == 0 && origin == 0) {
			// With no tilt, the footprint is a square of size << 9 units: 512 per side at size 1.
			computeFootprint(getSize(-25747) << 9, cycle, 0, 0, true, getSize(-25747) << 9);
		} else {
			computeFootprint(rotate, cycle, def.footprintX, def.footprintZ, !immediate, origin);
			// ~curveX != -1 is simply curveX != 0.
			if (~curveX != -1) {
				models[0].setYaw(curveX);
			}
			if (startPos != 0) {
				models[0].setRoll(startPos);
			}
			if (loadCount != 0) {
				models[0].translate(0, loadCount, 0);
			}
		}
		if (move) {
			models[0].drawTile(tintHue, tintSaturation, tintLightness, 255 & tintAmount);
		}
		if (frozen || spotAnimation == -1 || secondaryFrame == -1) {
			models[1] = null;
		} else {
			ModelBuilder builder = DefinitionLoaders.modelBuilders.get(spotAnimation, (byte) 109);
			// The part follows the body's tilt only when its builder has transformType 3 and the
			// entity is tilted; then it takes flags 7 instead of its own rotation and size flags.
			boolean rotated = builder.transformType == 3 && (rotate != 0 || origin != 0);
			int partFlags = baseFlags;
			if (!rotated) {
				if (rotationA != 0) {
					partFlags |= 5;
				}
				if (sizeExtra != 0) {
					partFlags |= 2;
				}
			} else {
				partFlags |= 7;
			}
			models[1] = builder.buildTransformed(secondaryTimer, nextSecondaryFrame, secondaryFrame, partFlags, canvas, ClientGlobals.musicPlayer, 0);
			if (models[1] != null) {
				if (~sizeExtra != -1) {
					// Raises the part by four units per sizeExtra step: sizeExtra 10 moves it -40
					// on y.
					models[1].translate(0, -sizeExtra << 2, 0);
				}
				if (~rotationA != -1) {
					// 2048 per step is an eighth of the 16384 angle range, so rotationA 1 turns
					// the part 45 degrees.
					models[1].rotateY(rotationA * 2048);
				}
				if (rotated) {
					if (~curveX != -1) {
						models[1].setYaw(curveX);
					}
					if (startPos != 0) {
						models[1].setRoll(startPos);
					}
					if (loadCount != 0) {
						models[1].translate(0, loadCount, 0);
					}
				}
			}
		}
		if (frozen || modelLookupB == -1 || tertiaryFrame == -1) {
			models[3] = null;
		} else {
			// Same handling as the spot animation part, using rotationB and offsetB and building
			// through buildPlain.
			ModelBuilder builder = DefinitionLoaders.modelBuilders.get(modelLookupB, (byte) -95);
			boolean rotated = builder.transformType == 3 && (rotate != 0 || origin != 0);
			int partFlags = baseFlags;
			if (rotated) {
				partFlags |= 7;
			} else {
				if (rotationB != 0) {
					partFlags |= 5;
				}
				if (offsetB != 0) {
					partFlags |= 2;
				}
			}
			models[3] = builder.buildPlain(tertiaryTimer, partFlags, (byte) 90, ClientGlobals.musicPlayer, tertiaryFrame, canvas, nextTertiaryFrame);
			if (models[3] != null) {
				if (offsetB != 0) {
					models[3].translate(0, -offsetB << 2, 0);
				}
				if (~rotationB != -1) {
					models[3].rotateY(rotationB * 2048);
				}
				if (rotated) {
					if (curveX != 0) {
						models[3].setYaw(curveX);
					}
					if (~startPos != -1) {
						models[3].setRoll(startPos);
					}
					if (loadCount != 0) {
						models[3].translate(0, loadCount, 0);
					}
				}
			}
		}
		if (immediate) {
			resolveNode((Canvas3) null, (byte) -7);
		}
		models[2] = null;
		if (!frozen && clipBox != null) {
			// ~a <= ~b is a >= b, so the box is dropped once GameClock.cycle reaches its expiry.
			// Before its limit it is simply not built.
			if (~GameClock.cycle <= ~clipBox.expiry) {
				clipBox = null;
			} else if (clipBox.limit <= GameClock.cycle) {
				models[2] = clipBox.buildModel(7 | baseFlags, canvas, 65);
				if (models[2] != null) {
					// The box is placed relative to the entity's world position, so it stays fixed
					// in the world under the entity transform.
					models[2].translate(clipBox.boxX + (-colorValue), clipBox.boxY + (-brightness) + 5, -frameIndex + clipBox.boxZ);
					if (cycle != 0) {
						// Turns the box by the negative of the entity's yaw, cancelling the yaw
						// that the transform applies.
						models[2].rotateY(0x3fff & -cycle);
					}
				}
			}
		}
		return true;
	}

	/**
	 * Always returns false.
	 */
	final boolean isVisible(int check) {
		idleCheckCount++;
		return false;
	}

	// The minimap's name for hasModel.
	final boolean isVisible(byte check) {
		return hasModel(check);
	}

	/**
	 * True once decodeUpdate has created modelData; any check other than -119 clears
	 * alternateName.
	 */
	final boolean hasModel(byte check) {
		if (check != -119) {
			alternateName = null;
		}
		hasModelCount++;
		return modelData == null ? false : true;
	}

	/**
	 * Draws the entity and returns a MatchTable with one entry per model slot, or null when no
	 * body model can be built.
	 */
	final MatchTable resolveNode(Canvas3 canvas, byte check) {
		resolveCount++;
		if (modelData != null && buildSprites(canvas, false, 2048)) {
			Canvas4 transform = canvas.getTransform();
			int angle = walker.getPosition(1);
			transform.setRotation(angle);
			transform.setTranslation(colorValue, brightness - 20, frameIndex);
			// A shadow needs the shadows preference, a definition with hasShadow, and either no
			// override model or an override whose spot type casts shadows.
			if (Preferences.instance.characterShadows && getDefinition(5832).hasShadow
					&& (modelData.modelId == -1 || SpotRefs.spotTypes.getDefinition((byte) 91, modelData.modelId).castsShadow)) {
				TileDefinition use0 = animation != -1 && animationDelayState == 0 ? ClientGlobals.musicPlayer.getSequence(animation, (byte) -104) : null;
				TileDefinition use1 = currentAnim != -1 && !frozen && (!randomIdle || use0 == null)
						? ClientGlobals.musicPlayer.getSequence(currentAnim, (byte) -66) : null;
				int shadowOffset = 0;
				if (shadowMode != 0) {
					shadowOffset = getHeight(4);
				}
				// The frame comes from sequenceFrame when the base sequence plays and from
				// animationFrame otherwise.
				SceneRenderer shadow = ShadowModels.build(use1 == null ? animationFrame : sequenceFrame, curveX, (byte) -124, canvas, models[0], 240,
						use1 != null ? use1 : use0, loadCount, 160, 1, startPos, angle, 0, shadowOffset, 0);
				if (shadow != null) {
					canvas.setDepthWrite(false);
					shadow.setModel(transform, null, 0);
					canvas.setDepthWrite(true);
				}
			}
			// Only the entity in MipmapGenerator.lastTexture draws hint markers; its position is
			// undone first so marker offsets are measured from it.
			if (MipmapGenerator.lastTexture == this) {
				transform.setInverseTranslation(colorValue, brightness, frameIndex);
				for (int i = MarkerList.markers.length - 1; i >= 0; i--) {
					HintMarker marker = MarkerList.markers[i];
					if (marker != null && marker.modelId != -1) {
						if (marker.kind == 1) {
							// Kind 1 marks an entity looked up by index in SoundState.bufferPool,
							// shown within 9600 units (92160000 squared).
							ActorLink node = (ActorLink) SoundState.bufferPool.get(99, marker.targetIndex);
							if (node != null) {
								MobileEntity target = node.entity;
								int deltaX = -MipmapGenerator.lastTexture.colorValue + target.colorValue;
								addMinimapSprite(-MipmapGenerator.lastTexture.frameIndex + target.frameIndex, 0, transform, canvas, marker.modelId, deltaX, 92160000, models[0]);
							}
						}
						if (marker.kind == 2) {
							// Kind 2 marks a world point, moved by 256 units (half a tile) and
							// limited to radius << 9 units.
							int deltaX = -MipmapGenerator.lastTexture.colorValue + marker.worldX + 256;
							int deltaZ = -MipmapGenerator.lastTexture.frameIndex + (256 + marker.worldZ);
							int range = marker.radius << 9;
							addMinimapSprite(deltaZ, 0, transform, canvas, marker.modelId, deltaX, range * range, models[0]);
						}
						// Kind 10 marks a player by index and is skipped when the index falls
						// outside PlayerList.players.
						if (marker.kind == 10 && marker.targetIndex >= 0 && marker.targetIndex < PlayerList.players.length) {
							ActorEntity npc = PlayerList.players[marker.targetIndex];
							if (npc != null) {
								int deltaX = -MipmapGenerator.lastTexture.colorValue + npc.colorValue;
								addMinimapSprite(npc.frameIndex - MipmapGenerator.lastTexture.frameIndex, 0, transform, canvas, marker.modelId, deltaX, 92160000, models[0]);
							}
						}
					}
				}
				// Restores the entity's own rotation and translation after the markers.
				transform.setRotation(angle);
				transform.setTranslation(colorValue, brightness, frameIndex);
			}
			transform.setRotation(angle);
			transform.setTranslation(colorValue, brightness - 5, frameIndex);
			MatchTable result = LinkFactory.create(models.length, (byte) -81);
			buildModels(models, false, transform, canvas, (byte) 8);
			if (modelCache != null) {
				ClipRegion lights = modelCache.getSource();
				// The last argument is 1 for the entity in MipmapGenerator.lastTexture and 0 for
				// all others; with a modelCache its light source is passed as well.
				canvas.drawModels(models, lights, transform, result.entries, MipmapGenerator.lastTexture != this ? 0 : 1);
			} else {
				canvas.drawModels(models, transform, result.entries, this == MipmapGenerator.lastTexture ? 1 : 0);
			}
			models[0] = (models[3] = models[1] = models[2] = null);
			lastDrawCycle = FrameCounter.frame;
			if (check > -47) {
				floatBuffer = null;
			}
			return result;
		}
		return null;
	}

	/**
	 * Reads one appearance block from the start of the stream, since position is reset to 0. It
	 * updates the flags, size, slots, colors, names and state, then rebuilds modelData.
	 */
	final void decodeUpdate(int check, ByteStream stream) {
		stream.position = 0;
		readCount++;
		int flags = stream.readUnsignedByte((byte) -106);
		flagBits = (byte) (flags & 1);
		boolean oldFlag = wasFlagged;
		wasFlagged = (flags & 2) != 0;
		boolean hasOverrides = (flags & 4) != 0;
		int startX = super.getSize(-25747);
		// Bits 3-5 hold the size minus one, so 1..8. Flags 0x4D give flagBits 1, overrides on,
		// size 2 and subIndex 1.
		int activeOffset = 1 + (7 & flags >> 3);
		setScale((byte) -75, activeOffset);
		subIndex = (byte) (flags >> 6 & 3);
		// Shift binds looser than minus, so the position moves 256 units per size step and keeps
		// the footprint center of setPosition's formula.
		colorValue += getSize(-25747) - startX << 8;
		frameIndex += -startX + getSize(-25747) << 8;
		textIndex = stream.readByte(false);
		delayTicks = stream.readByte(false);
		targetIndex = stream.readByte(false);
		int animOverride = -1;
		moveSpeed = 0;
		int[] baseColors = new int[12];
		for (int i = 0; i < baseColors.length; i++) {
			int value = stream.readUnsignedByte((byte) -88);
			if (value == 0) {
				baseColors[i] = 0;
			} else {
				// Nonzero slots take two bytes as a big-endian id. 0x80 then 0x05 gives 32773,
				// which maps to paletteTable[5]; ids below 32768 store id - 256 with the sign bit.
				int id = stream.readUnsignedByte((byte) -74) + (value << 8);
				// A first slot of 65535 replaces the whole slot list with a model id and speed,
				// and the remaining slots are not read.
				if (i == 0 && id == 65535) {
					animOverride = stream.readUnsignedShort((byte) -114);
					moveSpeed = stream.readUnsignedByte((byte) -83);
					break;
				}
				if (id >= 32768) {
					id = LinkedNode2.paletteTable[id - 32768];
					baseColors[i] = TileSlot2.combineFlags(id, 1073741824);
					int aux = KeyTable.keyOwner.getSprite(-1, id).moveSpeed;
					if (aux != 0) {
						moveSpeed = aux;
					}
				} else {
					baseColors[i] = TileSlot2.combineFlags(id - 256, Integer.MIN_VALUE);
				}
			}
		}
		int[] newColors = new int[5];
		if (check <= 31) {
			copyRegion(null, 66, null, 94, 19, -30, true);
		}
		for (int i = 0; i < newColors.length; i++) {
			int value = stream.readUnsignedByte((byte) -69);
			// Color indices outside the palette for their slot fall back to 0.
			if (value < 0 || AppearanceSpec.palette[i].length <= value) {
				value = 0;
			}
			newColors[i] = value;
		}
		animationId = stream.readUnsignedShort((byte) -125);
		alternateName = nameText = stream.readString(false);
		sequenceIndex = stream.readUnsignedByte((byte) -94);
		if (hasOverrides) {
			mode = stream.readUnsignedShort((byte) -117);
			pendingAction = sequenceIndex;
			overlayId = -1;
			// 65535 on the wire means no mode and becomes -1.
			if (mode == 65535) {
				mode = -1;
			}
		} else {
			mode = 0;
			pendingAction = stream.readUnsignedByte((byte) -91);
			overlayId = stream.readUnsignedByte((byte) -62);
			if (overlayId == 255) {
				overlayId = -1;
			}
		}
		int old = lastState;
		lastState = stream.readUnsignedByte((byte) -77);
		if (lastState != 0) {
			int tw = widthValue;
			int oldX = baseX;
			int oldY = baseY;
			int th = heightValue;
			int ap = opacity;
			widthValue = stream.readUnsignedShort((byte) -114);
			baseX = stream.readUnsignedShort((byte) -124);
			baseY = stream.readUnsignedShort((byte) -122);
			heightValue = stream.readUnsignedShort((byte) -119);
			opacity = stream.readUnsignedByte((byte) -103);
			// ~a != ~b is a != b. The entity is refreshed only when the flag, the state or one of
			// the five values changes.
			if (wasFlagged != oldFlag || lastState != old || ~tw != ~widthValue || baseX != oldX || ~oldY != ~baseY
					|| ~heightValue != ~th || ~opacity != ~ap) {
				SceneHelper2.refreshEntity((byte) 79, this);
			}
		} else {
			// State 0 removes the entity instead of reading the five values.
			SceneHelper2.removeEntity(this, 0);
		}
		if (modelData == null) {
			modelData = new ModelBuilder2();
		}
		int prev = modelData.modelId;
		// The old texture indices are kept before reset so the local player's colors can be
		// compared with them afterward.
		int[] texIds = modelData.textureIndices;
		modelData.reset(19560, computeSpeed(1), animOverride, baseColors, flagBits == 1, newColors);
		// When the override model changes, the size may change too, so the world position is
		// recomputed from the path head.
		if (prev != animOverride) {
			colorValue = 512 * pathX[0] + getSize(-25747) * 256;
			frameIndex = 512 * pathZ[0] + getSize(-25747) * 256;
		}
		if (ResourceCache.activeIndex == playerIndex && texIds != null) {
			for (int i = 0; i < newColors.length; i++) {
				if (newColors[i] != texIds[i]) {
					KeyTable.keyOwner.clearSoftCache(0);
					break;
				}
			}
		}
		if (modelCache != null) {
			modelCache.reset();
		}
		// ~currentAnim != 0 means currentAnim != -1; a random idle animation the definition no
		// longer allows is dropped.
		if (~currentAnim != 0 && randomIdle) {
			ObjectDefinition2 host = this.getDefinition(5832);
			if (!host.allowsOverride(currentAnim, (byte) -102)) {
				currentAnim = -1;
				randomIdle = false;
			}
		}
	}

	static final void setGlobalTarget(int check, ScriptTarget selfObj, int targetY, int targetX) {
		// throws ArithmeticException for check values from -117 to -11
		int guard = -53 % ((-64 - check) / 54);
		setCount++;
		TargetCoords.targetY = targetY;
		ClientGlobals.sentinel = targetX;
		TargetHolder.target = selfObj;
	}

	/**
	 * Creates each of the two shared textures only while its static is null, so repeated calls
	 * keep the first ones.
	 */
	static final void loadSpriteCaches(int check) {
		// throws ArithmeticException for check values from -33 to 37
		int guard = -31 % ((check - 2) / 36);
		initCount++;
		if (CodecWrapper.primaryTexture == null) {
			PixelBuffer3 spriteLoader = new PixelBuffer3();
			CodecWrapper.primaryTexture = DataWrapper.wrap(false, 136, spriteLoader.createPixelData(128, 64, 16, 128));
		}
		if (OverlayFace.secondaryTexture == null) {
			TextureBuffer spriteLoader = new TextureBuffer();
			OverlayFace.secondaryTexture = DataWrapper.wrap(false, 136, spriteLoader.allocatePixels(16, 128, 128, (byte) 66));
		}
	}

	public static void releaseStatics(int check) {
		tempIndices = null;
		floatBuffer = null;
		if (check != 512) {
			tempIndices = null;
		}
	}

	/**
	 * Clears the attachment state and the active flag on this link, then repeats the same steps
	 * depth first on each child.
	 */
	static final void resetChain(LinkNode link, int check) {
		if (link.attachment != null) {
			link.attachment.state = 0;
		}
		link.active = false;
		clearCount++;
		if (check >= -14) {
			tempIndices = null;
		}
		for (LinkNode sub = link.firstChild(); sub != null; sub = link.nextChild()) {
			resetChain(sub, -56);
		}
	}

	/**
	 * Reads the whole file, using its length cast to int as the size.
	 */
	static final byte[] readFile(byte check, File f) {
		if (check < 59) {
			floatBuffer = null;
		}
		fileLoads++;
		byte[] b = FileLoader.read(f, 74, (int) f.length());
		return b;
	}

	/**
	 * Call counters, each raised by one method on every call.
	 */
	static int dbCount;
	static int buildCount;
	static int paintCount;
	static int deathCount;
	static int speedCount;
	static int hasModelCount;
	static int initCount;
	static int resetCount;
	static int setCount;
	static int fallCount;
	static int throwCount;
	static int moveCount;
	static int bindCount;
	static int clearCount;
	static int readCount;
	static int nameCount;
	static int toolCount;
	static int offsetCount;
	static int fileLoads;
	static int timerCount;
	static int renderCount;
	static int labelCount;

	static int resolveCount;

	static int idleCount;

	static int idleCheckCount;

	static
	{
		tempIndices = new int[32];
		floatBuffer = new float[4];
	}

	/**
	 * Unset ids and sizes start at -1 and opacity at 255.
	 */
	public ActorEntity() {
		frozen = false;
		lastDirection = -1;
		overlayId = -1;
		flagBits = (byte) 0;
		targetIndex = -1;
		baseY = -1;
		mode = 0;
		moveSpeed = 0;
		subIndex = (byte) 0;
		hidden = false;
		heightValue = -1;
		wasFlagged = false;
		opacity = 255;
		lastState = 0;
		widthValue = -1;
		sequenceIndex = 0;
		textIndex = (byte) 0;
		delayTicks = -1;
		animating = false;
		baseX = -1;
	}
}
