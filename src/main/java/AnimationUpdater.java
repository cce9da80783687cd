/**
 * Per-tick frame stepping for an entity's base sequence, its secondary and tertiary animations,
 * its overlay animation and its overlay slots.
 */
final class AnimationUpdater {

	static int instanceCount;

	static int updateCount;

	short[] shortBufferA;

	short[] shortBufferB;

	byte[] byteBuffer;

	short[] shortBufferC;

	/**
	 * Advances all animation sequences of the entity by one tick.
	 */
	static final void updateSequences(byte arg, MobileEntity entity) {
		// Each labelled early exit is taken only when this flag is zero; with a nonzero flag,
		// execution falls through into the steps that follow.
		int n = client.flowFlag;
		// Cleared on every call, so it holds a group id only on ticks where the overlay animation
		// runs.
		entity.collisionMask = 0;
		updateCount++;
		l1: {
			if (entity.animation != -1) {
				TileDef tileDef = DefinitionStore.tileDefLoader.lookupTileDef(entity.animation, (byte) -87);
				if (tileDef == null || tileDef.tileSprites == null) {
					entity.animation = -1;
					entity.sequenceActive = false;
					if (n == 0)
						break l1;
				}
				entity.frameTimer++;
				// A frame is held while its timer is at most its duration in tileKinds. With a
				// duration of 3, the frame advances on the fourth tick. The timer restarts at 1
				// because that tick already counts toward the new frame.
				if (entity.sequenceFrame < tileDef.tileSprites.length && entity.frameTimer > tileDef.tileKinds[entity.sequenceFrame]) {
					entity.sequenceFrame++;
					entity.frameTimer = 1;
					entity.nextFrame++;
					SpriteQueue.queueSprite(entity.sequenceFrame, entity.lookupKey,
							(byte) 1, entity == MipmapGenerator.lastTexture,
							entity.spriteFlags, tileDef, entity.groupFlags);
				}
				// Once the frame index reaches the sprite count, playback restarts at frame 0, and
				// an active chain moves on to its next sequence id.
				if (~tileDef.tileSprites.length >= ~entity.sequenceFrame) {
					entity.frameTimer = 0;
					entity.sequenceFrame = 0;
					if (entity.sequenceActive) {
						entity.animation = entity.getSequenceProvider(5832).nextSequenceId(arg ^ 0xfffff518);
						if (entity.animation == -1) {
							entity.sequenceActive = false;
							if (n == 0)
								break l1;
						}
						tileDef = DefinitionStore.tileDefLoader.lookupTileDef(entity.animation,
								(byte) -97);
					}
					SpriteQueue.queueSprite(entity.sequenceFrame, entity.lookupKey,
							(byte) 1, entity == MipmapGenerator.lastTexture,
							entity.spriteFlags, tileDef, entity.groupFlags);
				}
				// This is the frame after the current one, wrapping to 0: with 4 sprites and frame
				// 3 it becomes 0.
				entity.nextFrame = 1 + entity.sequenceFrame;
				if (~tileDef.tileSprites.length >= ~entity.nextFrame) {
					entity.nextFrame = 0;
				}
			}

		}
		l2: {
			if (entity.secondaryId != -1 && GameClock.ticks >= entity.secondaryTick) {
				ModelBuilder builder = LoaderRegistry.mapLoader.getModelBuilder(entity.secondaryId,
						(byte) -96);
				int modelId = builder.modelId;
				if (~modelId != 0) {
					TileDef tileDef = DefinitionStore.tileDefLoader.lookupTileDef(modelId, (byte) -120);
					l3: {
						if (builder.repeating) {
							// Mode 3 ends the secondary animation while the entity is moving, at
							// or after startTime and past endTime. Mode 1 under the same
							// conditions postpones it to the next tick.
							if (~tileDef.mode != -4) {
								if (tileDef.mode != 1 || entity.moveSpeed <= 0
										|| GameClock.ticks < entity.startTime
										|| entity.endTime >= GameClock.ticks)
									break l3;
								entity.secondaryTick = 1 + GameClock.ticks;
								if (n == 0)
									break l2;
							}
							if (~entity.moveSpeed < -1
									&& ~GameClock.ticks <= ~entity.startTime
									&& ~GameClock.ticks < ~entity.endTime) {
								entity.secondaryId = -1;
								if (n == 0)
									break l2;
							}
						}
					}
					if (tileDef != null && tileDef.tileSprites != null) {
						// A negative frame means the animation has not started; playback begins at
						// frame 0 and that frame is queued at once.
						if (~entity.secondaryFrame > -1) {
							entity.secondaryFrame = 0;
							SpriteQueue.queueSprite(0, entity.lookupKey, (byte) 1,
									MipmapGenerator.lastTexture == entity, entity.spriteFlags,
									tileDef, entity.groupFlags);
						}
						entity.secondaryTimer++;
						if (~tileDef.tileSprites.length < ~entity.secondaryFrame
								&& entity.secondaryTimer > tileDef.tileKinds[entity.secondaryFrame]) {
							entity.secondaryTimer = 1;
							entity.secondaryFrame++;
							SpriteQueue.queueSprite(entity.secondaryFrame, entity.lookupKey,
									(byte) 1, entity == MipmapGenerator.lastTexture,
									entity.spriteFlags, tileDef, entity.groupFlags);
						}
						l4: {
							if (~tileDef.tileSprites.length >= ~entity.secondaryFrame) {
								if (builder.repeating) {
									entity.tintLightness++;
									// Past the end, a repeating animation jumps back shadowMode
									// frames: with 10 sprites and shadowMode 4, frame 10 becomes
									// 6. pathIndex counts these loops and opacity caps them.
									entity.secondaryFrame -= tileDef.shadowMode;
									if (~entity.tintLightness <= ~tileDef.opacity) {
										entity.secondaryId = -1;
										if (n == 0)
											break l4;
									}
									// A loop-back that lands outside the sprite range ends the
									// animation instead of queuing that frame.
									if (entity.secondaryFrame < 0
											|| ~entity.secondaryFrame <= ~tileDef.tileSprites.length) {
										entity.secondaryId = -1;
										if (n == 0)
											break l4;
									}
									SpriteQueue.queueSprite(entity.secondaryFrame,
											entity.lookupKey, (byte) 1,
											MipmapGenerator.lastTexture == entity,
											entity.spriteFlags, tileDef,
											entity.groupFlags);
									if (n != 0)
										entity.secondaryId = -1;
								} else
									entity.secondaryId = -1;
							}
						}
						// This predicts the following frame. A value of -1 means none follows,
						// either because the animation does not repeat or because the loop limit
						// or sprite range would be exceeded.
						entity.nextSecondaryFrame = entity.secondaryFrame + 1;
						if (~tileDef.tileSprites.length < ~entity.nextSecondaryFrame)
							break l2;
						if (builder.repeating) {
							entity.nextSecondaryFrame -= tileDef.shadowMode;
							if (~(entity.tintLightness + 1) > ~tileDef.opacity) {
								if (~entity.nextSecondaryFrame <= -1
										&& ~tileDef.tileSprites.length < ~entity.nextSecondaryFrame)
									break l2;
								entity.nextSecondaryFrame = -1;
								if (n == 0)
									break l2;
							}
							entity.nextSecondaryFrame = -1;
							if (n == 0)
								break l2;
						}
						entity.nextSecondaryFrame = -1;
						if (n == 0)
							break l2;
					}
					// Reached when the definition or its sprites are null.
					entity.secondaryId = -1;
					if (n != 0)
						entity.secondaryId = -1;
				} else
					entity.secondaryId = -1;
			}
		}
		l5: {
			if (entity.tertiaryId != -1 && entity.tertiaryTick <= GameClock.ticks) {
				ModelBuilder builder = LoaderRegistry.mapLoader.getModelBuilder(
						entity.tertiaryId, (byte) 122);
				int modelId = builder.modelId;
				if (~modelId != 0) {
					TileDef tileDef = DefinitionStore.tileDefLoader.lookupTileDef(modelId, (byte) -82);
					l6: {
						if (builder.repeating) {
							if (~tileDef.mode != -4) {
								if (tileDef.mode != 1
										|| ~entity.moveSpeed >= -1
										|| ~GameClock.ticks > ~entity.startTime
										|| entity.endTime >= GameClock.ticks)
									break l6;
								entity.tertiaryTick = GameClock.ticks + 1;
								if (n == 0)
									break l5;
							}
							if (entity.moveSpeed > 0
									&& GameClock.ticks >= entity.startTime
									&& ~GameClock.ticks < ~entity.endTime) {
								entity.tertiaryId = -1;
								if (n == 0)
									break l5;
							}
						}
					}
					if (tileDef != null && tileDef.tileSprites != null) {
						if (~entity.tertiaryFrame > -1) {
							entity.tertiaryFrame = 0;
							SpriteQueue.queueSprite(0, entity.lookupKey, (byte) 1,
									MipmapGenerator.lastTexture == entity, entity.spriteFlags,
									tileDef, entity.groupFlags);
						}
						entity.tertiaryTimer++;
						if (~entity.tertiaryFrame > ~tileDef.tileSprites.length
								&& tileDef.tileKinds[entity.tertiaryFrame] < entity.tertiaryTimer) {
							entity.tertiaryTimer = 1;
							entity.tertiaryFrame++;
							SpriteQueue.queueSprite(entity.tertiaryFrame, entity.lookupKey,
									(byte) 1, entity == MipmapGenerator.lastTexture,
									entity.spriteFlags, tileDef, entity.groupFlags);
						}
						l7: {
							if (~tileDef.tileSprites.length >= ~entity.tertiaryFrame) {
								if (!builder.repeating) {
									entity.tertiaryId = -1;
									if (n == 0)
										break l7;
								}
								// This uses the same loop-back rule as the secondary animation,
								// counted by tertiaryCycles; looping continues while
								// tertiaryCycles is below opacity.
								entity.tertiaryFrame -= tileDef.shadowMode;
								entity.tertiaryCycles++;
								if (~tileDef.opacity < ~entity.tertiaryCycles) {
									if (~entity.tertiaryFrame > -1
											|| entity.tertiaryFrame >= tileDef.tileSprites.length) {
										entity.tertiaryId = -1;
										if (n == 0)
											break l7;
									}
									SpriteQueue.queueSprite(entity.tertiaryFrame,
											entity.lookupKey, (byte) 1,
											MipmapGenerator.lastTexture == entity,
											entity.spriteFlags, tileDef,
											entity.groupFlags);
									if (n != 0)
										entity.tertiaryId = -1;
								} else
									entity.tertiaryId = -1;
							}
						}
						entity.nextTertiaryFrame = 1 + entity.tertiaryFrame;
						if (entity.nextTertiaryFrame < tileDef.tileSprites.length)
							break l5;
						if (builder.repeating) {
							entity.nextTertiaryFrame -= tileDef.shadowMode;
							if (~(entity.tertiaryCycles + 1) > ~tileDef.opacity) {
								if (~entity.nextTertiaryFrame <= -1
										&& entity.nextTertiaryFrame < tileDef.tileSprites.length)
									break l5;
								entity.nextTertiaryFrame = -1;
								if (n == 0)
									break l5;
							}
							entity.nextTertiaryFrame = -1;
							if (n == 0)
								break l5;
						}
						entity.nextTertiaryFrame = -1;
						if (n == 0)
							break l5;
					}
					entity.tertiaryId = -1;
					if (n != 0)
						entity.tertiaryId = -1;
				} else
					entity.tertiaryId = -1;
			}
		}
		l8: {
			// An overlayState of 0 lets the overlay animate further down. Mode 1 sets it to 2
			// while the entity is moving, at or after startTime and past endTime. The decrement at
			// the end of each call brings it back to 0 once that condition stops holding.
			if (entity.overlayId != -1 && ~entity.overlayState >= -2) {
				TileDef tileDef = DefinitionStore.tileDefLoader.lookupTileDef(entity.overlayId, (byte) -88);
				// Mode 3 removes the overlay under the same moving-and-past-endTime condition.
				if (tileDef.mode == 3) {
					if (~entity.moveSpeed >= -1
							|| GameClock.ticks < entity.startTime
							|| GameClock.ticks <= entity.endTime)
						break l8;
					entity.overlayId = -1;
					if (n == 0)
						break l8;
				}
				if (~tileDef.mode == -2) {
					if (entity.moveSpeed > 0
							&& ~entity.startTime >= ~GameClock.ticks
							&& GameClock.ticks > entity.endTime)
						entity.overlayState = 2;
				}
			}

		}
		// Only an arg of -75 goes on to the overlay frames and the overlays array; any other value
		// ends the tick here.
		if (arg != -75)
			return;
		l9: {
			if (~entity.overlayId != 0 && ~entity.overlayState == -1) {
				TileDef tileDef = DefinitionStore.tileDefLoader.lookupTileDef(entity.overlayId, (byte) 121);
				if (tileDef == null || tileDef.tileSprites == null) {
					entity.overlayId = -1;
					if (n == 0)
						break l9;
				}
				entity.overlayTimer++;
				if (~entity.overlayFrame > ~tileDef.tileSprites.length
						&& ~tileDef.tileKinds[entity.overlayFrame] > ~entity.overlayTimer) {
					entity.overlayTimer = 1;
					entity.overlayFrame++;
					SpriteQueue.queueSprite(
							entity.overlayFrame,
							entity.lookupKey,
							(byte) 1,
							entity == MipmapGenerator.lastTexture,
							entity.spriteFlags,
							tileDef,
							entity.groupFlags);
				}
				l10: {
					// This uses the same loop-back rule as above, counted by overlayCycles and
					// capped by opacity.
					if (entity.overlayFrame >= tileDef.tileSprites.length) {
						entity.overlayFrame -= tileDef.shadowMode;
						entity.overlayCycles++;
						if (entity.overlayCycles >= tileDef.opacity) {
							entity.overlayId = -1;
							if (n == 0)
								break l10;
						}
						if (entity.overlayFrame >= 0
								&& tileDef.tileSprites.length > entity.overlayFrame) {
							SpriteQueue.queueSprite(
									entity.overlayFrame,
									entity.lookupKey,
									(byte) 1,
									entity == MipmapGenerator.lastTexture,
									entity.spriteFlags,
									tileDef,
									entity.groupFlags);
							if (n != 0)
								entity.overlayId = -1;
						} else
							entity.overlayId = -1;
					}
				}
				entity.nextOverlayFrame = 1 + entity.overlayFrame;
				l11: {
					if (~entity.nextOverlayFrame <= ~tileDef.tileSprites.length) {
						entity.nextOverlayFrame -= tileDef.shadowMode;
						if (~tileDef.opacity >= ~(entity.overlayCycles + 1)) {
							entity.nextOverlayFrame = -1;
							if (n == 0)
								break l11;
						}
						if (entity.nextOverlayFrame < 0
								|| entity.nextOverlayFrame >= tileDef.tileSprites.length)
							entity.nextOverlayFrame = -1;
					}
				}
				// groupId is published only on ticks where the overlay animation ran.
				entity.collisionMask = tileDef.groupId;
			}
		}
		if (~entity.overlayState < -1)
			entity.overlayState--;
		// Visits each slot of entity.overlays in order; null slots are skipped.
		int index = 0;
		boolean checkBounds = n == 0;
		while (true) {
			if (checkBounds) {
				if (~index <= ~entity.overlays.length)
					break;
				checkBounds = false;
			}
			Overlay scene = entity.overlays[index];
			l13: {
				if (scene != null) {
					// A positive flags value is a start delay. It counts down by one per tick, and
					// the slot does not animate until it reaches 0.
					if (scene.flags > 0) {
						scene.flags--;
						if (n == 0)
							break l13;
					}
					TileDef tileDef = DefinitionStore.tileDefLoader.lookupTileDef(scene.depth, (byte) 91);
					if (tileDef == null || tileDef.tileSprites == null) {
						entity.overlays[index] = null;
						if (n == 0)
							break l13;
					}
					scene.level++;
					if (scene.tileY < tileDef.tileSprites.length
							&& ~tileDef.tileKinds[scene.tileY] > ~scene.level) {
						scene.level = 1;
						scene.tileY++;
						SpriteQueue.queueSprite(scene.tileY, entity.lookupKey, (byte) 1,
								MipmapGenerator.lastTexture == entity, entity.spriteFlags,
								tileDef, entity.groupFlags);
					}
					l14: {
						// Loop-back per slot: tileY is the frame, level is its timer and height is
						// the loop count. The slot is cleared once height reaches opacity or the
						// frame falls out of range.
						if (scene.tileY >= tileDef.tileSprites.length) {
							scene.tileY -= tileDef.shadowMode;
							scene.height++;
							if (~tileDef.opacity >= ~scene.height) {
								entity.overlays[index] = null;
								if (n == 0)
									break l14;
							}
							if (~scene.tileY <= -1
									&& scene.tileY < tileDef.tileSprites.length) {
								SpriteQueue.queueSprite(scene.tileY, entity.lookupKey,
										(byte) 1, MipmapGenerator.lastTexture == entity,
										entity.spriteFlags, tileDef,
										entity.groupFlags);
								if (n != 0)
									entity.overlays[index] = null;
							} else
								entity.overlays[index] = null;
						}
					}
					// tileX holds the following frame, or -1 when none follows.
					scene.tileX = 1 + scene.tileY;
					if (~tileDef.tileSprites.length >= ~scene.tileX) {
						scene.tileX -= tileDef.shadowMode;
						if (~tileDef.opacity < ~(scene.height + 1)) {
							if (~scene.tileX > -1
									|| ~tileDef.tileSprites.length >= ~scene.tileX) {
								scene.tileX = -1;
								if (n != 0)
									scene.tileX = -1;
							}
						} else
							scene.tileX = -1;
					}
				}
			}
			index++;
			checkBounds = true;
		}

	}
}
