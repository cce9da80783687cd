/**
 * Advances one tick of animation state for a mobile entity across five independent tracks: a
 * primary sequence, two overlay tracks resolved through model builders, a main animation held back
 * by a delay state, and a list of slot animations. Each track fetches its sequence definition,
 * increments a timer and steps the frame once the timer passes that frame's duration in tileKinds,
 * queueing a sprite whenever the frame changes. Looping tracks jump back by shadowMode frames past
 * the end and stop after opacity loops. The next-frame fields hold the frame that follows, or -1
 * when none does.
 */
final class AnimationUpdater {

	static int instanceCount;

	/**
	 * Incremented once at the start of every updateSequences call, including calls that return
	 * before the main animation runs.
	 */
	static int updateCount;

	short[] shortBufferA;

	short[] shortBufferB;

	byte[] byteBuffer;

	short[] shortBufferC;

	/**
	 * Advances all animation sequences of the entity by one tick.
	 */
	static final void updateSequences(byte arg, MobileEntity entity) {
		// Every early exit below is guarded by n == 0; with a nonzero n those breaks are skipped
		// and the statements after them run as well.
		int n = client.flowFlag;
		// Reset every tick; only the main animation track sets it again, to its sequence's
		// groupId.
		entity.collisionMask = 0;
		updateCount++;
		l1: {
			if (entity.currentAnim != -1) {
				// A missing definition or one without sprites ends the primary track by setting
				// currentAnim to -1.
				TileDefinition tileDef = ClientGlobals.musicPlayer.getSequence(entity.currentAnim, (byte) -87);
				if (tileDef == null || tileDef.tileSprites == null) {
					entity.currentAnim = -1;
					entity.randomIdle = false;
					if (n == 0)
						break l1;
				}
				entity.frameTimer++;
				// The frame advances once the timer exceeds its duration; with tileKinds[frame] =
				// 3 the timer restarts at 1, counts 2, 3, 4, and the step happens at 4, so each
				// frame lasts three ticks.
				if (entity.sequenceFrame < tileDef.tileSprites.length && entity.frameTimer > tileDef.tileKinds[entity.sequenceFrame]) {
					entity.sequenceFrame++;
					entity.frameTimer = 1;
					entity.nextFrame++;
					SpriteQueue.queueSprite(entity.sequenceFrame, entity.frameIndex,
							(byte) 1, entity == MipmapGenerator.lastTexture,
							entity.colorValue, tileDef, entity.layerType);
				}
				// ~a >= ~b is a <= b, so this fires once sequenceFrame has reached the sprite
				// count; the primary sequence always restarts at frame 0 rather than looping back
				// by shadowMode.
				if (~tileDef.tileSprites.length >= ~entity.sequenceFrame) {
					entity.frameTimer = 0;
					entity.sequenceFrame = 0;
					// In random-idle mode a fresh sequence is picked at every wrap; a result of -1
					// ends idle mode.
					if (entity.randomIdle) {
						entity.currentAnim = entity.getDefinition(5832).pickRandomOption(arg ^ 0xfffff518);
						if (entity.currentAnim == -1) {
							entity.randomIdle = false;
							if (n == 0)
								break l1;
						}
						tileDef = ClientGlobals.musicPlayer.getSequence(entity.currentAnim,
								(byte) -97);
					}
					SpriteQueue.queueSprite(entity.sequenceFrame, entity.frameIndex,
							(byte) 1, entity == MipmapGenerator.lastTexture,
							entity.colorValue, tileDef, entity.layerType);
				}
				// With 4 sprites and sequenceFrame 3, nextFrame would be 4 and wraps to 0,
				// matching the restart above.
				entity.nextFrame = 1 + entity.sequenceFrame;
				if (~tileDef.tileSprites.length >= ~entity.nextFrame) {
					entity.nextFrame = 0;
				}
			}

		}
		l2: {
			// The overlay waits until the clock reaches spotStart, so a later spotStart delays the
			// overlay's start.
			if (entity.spotAnimation != -1 && GameClock.cycle >= entity.spotStart) {
				ModelBuilder builder = DefinitionLoaders.modelBuilders.get(entity.spotAnimation,
						(byte) -96);
				int modelId = builder.modelId;
				// ~modelId != 0 is modelId != -1; a builder without a sequence clears the overlay.
				if (~modelId != 0) {
					TileDefinition tileDef = ClientGlobals.musicPlayer.getSequence(modelId, (byte) -120);
					l3: {
						if (builder.hasAlpha) {
							// ~mode != -4 is mode != 3. For looping builders, when queuedSteps >
							// 0, cycle >= forceStartTime and cycle > forceEndTime, mode 1 pushes
							// spotStart to the next cycle and mode 3 cancels the overlay.
							if (~tileDef.mode != -4) {
								if (tileDef.mode != 1 || entity.queuedSteps <= 0
										|| GameClock.cycle < entity.forceStartTime
										|| entity.forceEndTime >= GameClock.cycle)
									break l3;
								entity.spotStart = 1 + GameClock.cycle;
								if (n == 0)
									break l2;
							}
							if (~entity.queuedSteps < -1
									&& ~GameClock.cycle <= ~entity.forceStartTime
									&& ~GameClock.cycle < ~entity.forceEndTime) {
								entity.spotAnimation = -1;
								if (n == 0)
									break l2;
							}
						}
					}
					if (tileDef != null && tileDef.tileSprites != null) {
						// A negative frame marks a fresh start: it is set to 0 and the first
						// sprite is queued.
						if (~entity.secondaryFrame > -1) {
							entity.secondaryFrame = 0;
							SpriteQueue.queueSprite(0, entity.frameIndex, (byte) 1,
									MipmapGenerator.lastTexture == entity, entity.colorValue,
									tileDef, entity.layerType);
						}
						entity.secondaryTimer++;
						if (~tileDef.tileSprites.length < ~entity.secondaryFrame
								&& entity.secondaryTimer > tileDef.tileKinds[entity.secondaryFrame]) {
							entity.secondaryTimer = 1;
							entity.secondaryFrame++;
							SpriteQueue.queueSprite(entity.secondaryFrame, entity.frameIndex,
									(byte) 1, entity == MipmapGenerator.lastTexture,
									entity.colorValue, tileDef, entity.layerType);
						}
						l4: {
							// Frame has reached the sprite count: non-looping builders clear the
							// overlay, looping ones jump back.
							if (~tileDef.tileSprites.length >= ~entity.secondaryFrame) {
								if (builder.hasAlpha) {
									entity.spotLoops++;
									// Past the end, a repeating animation jumps back shadowMode
									// frames: with 10 sprites and shadowMode 4, frame 10 becomes
									// 6. spotLoops counts these loops and opacity caps them.
									entity.secondaryFrame -= tileDef.shadowMode;
									// ~a <= ~b is a >= b, so the overlay ends once spotLoops
									// reaches opacity.
									if (~entity.spotLoops <= ~tileDef.opacity) {
										entity.spotAnimation = -1;
										if (n == 0)
											break l4;
									}
									if (entity.secondaryFrame < 0
											|| ~entity.secondaryFrame <= ~tileDef.tileSprites.length) {
										entity.spotAnimation = -1;
										if (n == 0)
											break l4;
									}
									SpriteQueue.queueSprite(entity.secondaryFrame,
											entity.frameIndex, (byte) 1,
											MipmapGenerator.lastTexture == entity,
											entity.colorValue, tileDef,
											entity.layerType);
									if (n != 0)
										entity.spotAnimation = -1;
								} else
									entity.spotAnimation = -1;
							}
						}
						entity.nextSecondaryFrame = entity.secondaryFrame + 1;
						// A following frame inside the sprite range is kept as is.
						if (~tileDef.tileSprites.length < ~entity.nextSecondaryFrame)
							break l2;
						if (builder.hasAlpha) {
							entity.nextSecondaryFrame -= tileDef.shadowMode;
							// The next frame is kept only if one more loop stays under opacity and
							// the jumped-back frame lies in [0, length); every other case stores
							// -1.
							if (~(entity.spotLoops + 1) > ~tileDef.opacity) {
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
					// Reached when the definition or its sprites are missing.
					entity.spotAnimation = -1;
					if (n != 0)
						entity.spotAnimation = -1;
				} else
					entity.spotAnimation = -1;
			}
		}
		l5: {
			// Same rules as the first overlay, with tertiaryTick as the start gate and
			// tertiaryFrame, tertiaryTimer and tertiaryCycles as its state.
			if (entity.modelLookupB != -1 && entity.tertiaryTick <= GameClock.cycle) {
				ModelBuilder builder = DefinitionLoaders.modelBuilders.get(
						entity.modelLookupB, (byte) 122);
				int modelId = builder.modelId;
				if (~modelId != 0) {
					TileDefinition tileDef = ClientGlobals.musicPlayer.getSequence(modelId, (byte) -82);
					l6: {
						if (builder.hasAlpha) {
							if (~tileDef.mode != -4) {
								// ~queuedSteps >= -1 is queuedSteps <= 0; mode 1 postpones and
								// mode 3 cancels under the same movement window as the first
								// overlay.
								if (tileDef.mode != 1
										|| ~entity.queuedSteps >= -1
										|| ~GameClock.cycle > ~entity.forceStartTime
										|| entity.forceEndTime >= GameClock.cycle)
									break l6;
								entity.tertiaryTick = GameClock.cycle + 1;
								if (n == 0)
									break l5;
							}
							if (entity.queuedSteps > 0
									&& GameClock.cycle >= entity.forceStartTime
									&& ~GameClock.cycle < ~entity.forceEndTime) {
								entity.modelLookupB = -1;
								if (n == 0)
									break l5;
							}
						}
					}
					if (tileDef != null && tileDef.tileSprites != null) {
						// ~tertiaryFrame > -1 means the frame is negative, i.e. a fresh start.
						if (~entity.tertiaryFrame > -1) {
							entity.tertiaryFrame = 0;
							SpriteQueue.queueSprite(0, entity.frameIndex, (byte) 1,
									MipmapGenerator.lastTexture == entity, entity.colorValue,
									tileDef, entity.layerType);
						}
						entity.tertiaryTimer++;
						if (~entity.tertiaryFrame > ~tileDef.tileSprites.length
								&& tileDef.tileKinds[entity.tertiaryFrame] < entity.tertiaryTimer) {
							entity.tertiaryTimer = 1;
							entity.tertiaryFrame++;
							SpriteQueue.queueSprite(entity.tertiaryFrame, entity.frameIndex,
									(byte) 1, entity == MipmapGenerator.lastTexture,
									entity.colorValue, tileDef, entity.layerType);
						}
						l7: {
							if (~tileDef.tileSprites.length >= ~entity.tertiaryFrame) {
								if (!builder.hasAlpha) {
									entity.modelLookupB = -1;
									if (n == 0)
										break l7;
								}
								// Here the jump back happens before the loop counter rises; the
								// track survives only while tertiaryCycles stays below opacity and
								// the frame stays in range.
								entity.tertiaryFrame -= tileDef.shadowMode;
								entity.tertiaryCycles++;
								if (~tileDef.opacity < ~entity.tertiaryCycles) {
									if (~entity.tertiaryFrame > -1
											|| entity.tertiaryFrame >= tileDef.tileSprites.length) {
										entity.modelLookupB = -1;
										if (n == 0)
											break l7;
									}
									SpriteQueue.queueSprite(entity.tertiaryFrame,
											entity.frameIndex, (byte) 1,
											MipmapGenerator.lastTexture == entity,
											entity.colorValue, tileDef,
											entity.layerType);
									if (n != 0)
										entity.modelLookupB = -1;
								} else
									entity.modelLookupB = -1;
							}
						}
						entity.nextTertiaryFrame = 1 + entity.tertiaryFrame;
						// A following frame inside the sprite range ends the work for this track.
						if (entity.nextTertiaryFrame < tileDef.tileSprites.length)
							break l5;
						if (builder.hasAlpha) {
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
					entity.modelLookupB = -1;
					if (n != 0)
						entity.modelLookupB = -1;
				} else
					entity.modelLookupB = -1;
			}
		}
		l8: {
			// An animationDelayState of 0 lets the overlay animate further down. Mode 1 sets it to 2
			// while the entity is moving, at or after startTime and past endTime. The decrement at
			// the end of each call brings it back to 0 once that condition stops holding.
			if (entity.animation != -1 && ~entity.animationDelayState >= -2) {
				TileDefinition tileDef = ClientGlobals.musicPlayer.getSequence(entity.animation, (byte) -88);
				// Mode 3 cancels the main animation when queuedSteps > 0, cycle >= forceStartTime
				// and cycle > forceEndTime; otherwise it carries on.
				if (tileDef.mode == 3) {
					if (~entity.queuedSteps >= -1
							|| GameClock.cycle < entity.forceStartTime
							|| GameClock.cycle <= entity.forceEndTime)
						break l8;
					entity.animation = -1;
					if (n == 0)
						break l8;
				}
				if (~tileDef.mode == -2) {
					if (entity.queuedSteps > 0
							&& ~entity.forceStartTime >= ~GameClock.cycle
							&& GameClock.cycle > entity.forceEndTime)
						entity.animationDelayState = 2;
				}
			}

		}
		// Any arg other than -75 returns here, skipping the main animation, the delay countdown
		// and all slots.
		if (arg != -75)
			return;
		l9: {
			// ~x != 0 is x != -1 and ~x == -1 is x == 0: the main animation runs only when the
			// delay state is 0.
			if (~entity.animation != 0 && ~entity.animationDelayState == -1) {
				TileDefinition tileDef = ClientGlobals.musicPlayer.getSequence(entity.animation, (byte) 121);
				if (tileDef == null || tileDef.tileSprites == null) {
					entity.animation = -1;
					if (n == 0)
						break l9;
				}
				entity.animationTick++;
				// ~a > ~b is a < b: the frame steps when the tick count exceeds the frame's
				// duration.
				if (~entity.animationFrame > ~tileDef.tileSprites.length
						&& ~tileDef.tileKinds[entity.animationFrame] > ~entity.animationTick) {
					entity.animationTick = 1;
					entity.animationFrame++;
					SpriteQueue.queueSprite(
							entity.animationFrame,
							entity.frameIndex,
							(byte) 1,
							entity == MipmapGenerator.lastTexture,
							entity.colorValue,
							tileDef,
							entity.layerType);
				}
				l10: {
					// This uses the same loop-back rule as above, counted by animationLoops and
					// capped by opacity.
					if (entity.animationFrame >= tileDef.tileSprites.length) {
						entity.animationFrame -= tileDef.shadowMode;
						entity.animationLoops++;
						if (entity.animationLoops >= tileDef.opacity) {
							entity.animation = -1;
							if (n == 0)
								break l10;
						}
						if (entity.animationFrame >= 0
								&& tileDef.tileSprites.length > entity.animationFrame) {
							SpriteQueue.queueSprite(
									entity.animationFrame,
									entity.frameIndex,
									(byte) 1,
									entity == MipmapGenerator.lastTexture,
									entity.colorValue,
									tileDef,
									entity.layerType);
							if (n != 0)
								entity.animation = -1;
						} else
							entity.animation = -1;
					}
				}
				entity.nextAnimationFrame = 1 + entity.animationFrame;
				l11: {
					// With 10 sprites, shadowMode 4 and frame 9, the next frame 10 becomes 6,
					// unless loops + 1 has reached opacity, which gives -1.
					if (~entity.nextAnimationFrame <= ~tileDef.tileSprites.length) {
						entity.nextAnimationFrame -= tileDef.shadowMode;
						if (~tileDef.opacity >= ~(entity.animationLoops + 1)) {
							entity.nextAnimationFrame = -1;
							if (n == 0)
								break l11;
						}
						if (entity.nextAnimationFrame < 0
								|| entity.nextAnimationFrame >= tileDef.tileSprites.length)
							entity.nextAnimationFrame = -1;
					}
				}
				// Reached only when the main animation ran; the mask comes from its sequence's
				// groupId.
				entity.collisionMask = tileDef.groupId;
			}
		}
		// Example: a state of 2 set this tick becomes 1 here; if the movement window no longer
		// holds next tick, it drops to 0 then, and the main animation resumes on the tick after.
		if (~entity.animationDelayState < -1)
			entity.animationDelayState--;
		// Visits each slot of entity.slots in order; null slots are skipped.
		int index = 0;
		// The length check runs at the top of a pass only while checkBounds is true; the end of
		// each pass sets it, so with n == 0 every index is checked before slots is read.
		boolean checkBounds = n == 0;
		while (true) {
			if (checkBounds) {
				if (~index <= ~entity.slots.length)
					break;
				checkBounds = false;
			}
			AnimationSlot scene = entity.slots[index];
			l13: {
				if (scene != null) {
					// A positive delay is a start delay. It counts down by one per tick, and
					// the slot does not animate until it reaches 0.
					if (scene.delay > 0) {
						scene.delay--;
						if (n == 0)
							break l13;
					}
					// A missing definition or one without sprites removes the slot from the
					// entity.
					TileDefinition tileDef = ClientGlobals.musicPlayer.getSequence(scene.sequenceId, (byte) 91);
					if (tileDef == null || tileDef.tileSprites == null) {
						entity.slots[index] = null;
						if (n == 0)
							break l13;
					}
					scene.cycle++;
					if (scene.frame < tileDef.tileSprites.length
							&& ~tileDef.tileKinds[scene.frame] > ~scene.cycle) {
						scene.cycle = 1;
						scene.frame++;
						SpriteQueue.queueSprite(scene.frame, entity.frameIndex, (byte) 1,
								MipmapGenerator.lastTexture == entity, entity.colorValue,
								tileDef, entity.layerType);
					}
					l14: {
						// Loop-back per slot: frame, cycle (its timer) and loops (the loop count). The
						// slot is cleared once loops reaches opacity or the
						// frame falls out of range.
						if (scene.frame >= tileDef.tileSprites.length) {
							scene.frame -= tileDef.shadowMode;
							scene.loops++;
							if (~tileDef.opacity >= ~scene.loops) {
								entity.slots[index] = null;
								if (n == 0)
									break l14;
							}
							if (~scene.frame <= -1
									&& scene.frame < tileDef.tileSprites.length) {
								SpriteQueue.queueSprite(scene.frame, entity.frameIndex,
										(byte) 1, MipmapGenerator.lastTexture == entity,
										entity.colorValue, tileDef,
										entity.layerType);
								if (n != 0)
									entity.slots[index] = null;
							} else
								entity.slots[index] = null;
						}
					}
					// nextFrame holds the following frame, or -1 when none follows.
					scene.nextFrame = 1 + scene.frame;
					// ~len >= ~next is next >= len; past the end the next frame is jumped back by
					// shadowMode.
					if (~tileDef.tileSprites.length >= ~scene.nextFrame) {
						scene.nextFrame -= tileDef.shadowMode;
						// Only when loops + 1 is still below opacity can the jumped-back frame
						// survive, and then only inside [0, length); otherwise -1.
						if (~tileDef.opacity < ~(scene.loops + 1)) {
							if (~scene.nextFrame > -1
									|| ~tileDef.tileSprites.length >= ~scene.nextFrame) {
								scene.nextFrame = -1;
								if (n != 0)
									scene.nextFrame = -1;
							}
						} else
							scene.nextFrame = -1;
					}
				}
			}
			// Advances to the next slot even when the current one was cleared, so cleared slots
			// stay as null entries in the array.
			index++;
			checkBounds = true;
		}

	}
}
