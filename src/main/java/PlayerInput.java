/**
 * Drives the widget being dragged and picks a mobile entity's current animation. handleDrag works
 * on ClientStateProbe.activeWidget each call: it clamps the pointer into the drag parent's area,
 * sets BufferPool.busy once the pointer leaves a dead zone, runs the widget's scripts while busy
 * and when the resetState flag one clears, and turns an unmoved end into a click. chooseAnimation
 * writes entity.currentAnim from the entity's definition, using the mode, the sign of turn and the
 * angle between the entity's facing and a direction.
 */
final class PlayerInput {

	public static void resetBuffers(byte check) {
		if (check != 47) {
			chooseAnimation(-77, -56, 14, null, true);
		}
		scratchArray = null;
	}

	static int updateCount;
	static int[] scratchArray = new int[1000];
	static int messageCount;
	static int toStringCount;
	static int animationCount;

	public PlayerInput() {
	}

	/**
	 * Any string conversion of a PlayerInput, string concatenation included, throws after counting
	 * the call.
	 */
	public final String toString() {
		toStringCount++;
		throw new IllegalStateException();
	}

	static final void handleDrag(byte check) {
		boolean bf = client.branchFlag != 0;
		WidgetUtil.refresh(ClientStateProbe.activeWidget, 0);
		updateCount++;
		NodeCache.dragTicks++;
		if (SoundMixer.initialized && MipmapTexture.active) {
			int pointX = SceneLoc.resetState.getSavedFlags((byte) -90);
			int pointY = SceneLoc.resetState.getFlags((byte) -25) - ModelData.offsetY;
			int clampX = pointX - SceneObjectDecoder.offsetX;
			// clampX stays at or right of MenuEntry.areaX, and clampX plus the widget's ruleIndex
			// stays within areaX plus the parent's ruleIndex, e.g. areaX 10, parent 100, widget 30
			// and clampX 90 give 120 > 110, so clampX becomes 80.
			if (clampX < MenuEntry.areaX) {
				clampX = MenuEntry.areaX;
			}
			if (~(MenuEntry.areaX - -StreamBuffer2.dragParent.ruleIndex) > ~(clampX - -ClientStateProbe.activeWidget.ruleIndex)) {
				clampX = StreamBuffer2.dragParent.ruleIndex + MenuEntry.areaX - ClientStateProbe.activeWidget.ruleIndex;
			}
			if (check != 5) {
				return;
			}
			if (ScrollLimit.areaY > pointY) {
				pointY = ScrollLimit.areaY;
			}
			if (ClientStateProbe.activeWidget.brightness + pointY > StreamBuffer2.dragParent.brightness + ScrollLimit.areaY) {
				pointY = ScrollLimit.areaY - -StreamBuffer2.dragParent.brightness - ClientStateProbe.activeWidget.brightness;
			}
			// offsetX and offsetY are the clamped position relative to the parent area, shifted by
			// the parent's rotationValue and tagCount, and are what the script events receive.
			int offsetX = -MenuEntry.areaX + clampX + StreamBuffer2.dragParent.rotationValue;
			int offsetY = -ScrollLimit.areaY + (pointY - -StreamBuffer2.dragParent.tagCount);
			// Flag one clear ends the drag: each branch below sets activeWidget to null.
			if (!SceneLoc.resetState.isFlagOneSet(-7)) {
				if (!BufferPool.busy) {
					// Clicks when InputFlags.mode is 1 or key 131 is held, and the menu (MenuCounters.seedCount)
					// holds more than 2 entries.
					if ((~InputFlags.mode == -2 || Keyboard.instance.isKeyDown(131, 0)) && ~MenuCounters.seedCount < -3) {
						// Both clicks add ModelData.offsetY and SceneObjectDecoder.offsetX back
						// onto the recorded start coordinates, undoing the offsets subtracted from
						// the pointer.
						DefinitionCache.click(ModelData.offsetY + MousePosition.startY, (byte) -8, SceneObjectDecoder.offsetX - -EntityUpdater.startX);
						if (!bf) {
							ClientStateProbe.activeWidget = null;
							return;
						}
					}
					// When neither click condition holds and isEnabled(false) is false, the drag
					// is dropped with no click.
					if (!MapSceneLoader.isEnabled(false)) {
						ClientStateProbe.activeWidget = null;
						return;
					}
					DefinitionCache.click(MousePosition.startY + ModelData.offsetY, (byte) -8, SceneObjectDecoder.offsetX - -EntityUpdater.startX);
					if (!bf) {
						ClientStateProbe.activeWidget = null;
						return;
					}
				}
				// A busy drag closes the menu, runs the texturesA script with the hover target,
				// and calls Transform.drop when there is a hover target and findContainer finds
				// the widget.
				MenuEntry.close((byte) -107);
				if (ClientStateProbe.activeWidget.texturesA != null) {
					ActionEvent2 actionEvent = new ActionEvent2();
					actionEvent.mouseY = offsetY;
					actionEvent.target = FileCache.hoverTarget;
					actionEvent.mouseX = offsetX;
					actionEvent.source = ClientStateProbe.activeWidget;
					actionEvent.arguments = ClientStateProbe.activeWidget.texturesA;
					ScriptInterpreter.loadScript(actionEvent);
				}
				if (FileCache.hoverTarget != null && client.findContainer(ClientStateProbe.activeWidget) != null) Transform.drop(ClientStateProbe.activeWidget, FileCache.hoverTarget, (byte) 70);
				ClientStateProbe.activeWidget = null;
			} else {
				// Once dragTicks exceeds decorOffset, moving more than weightClass from the start
				// on either axis sets BufferPool.busy, e.g. weightClass 5 with deltaX 6 or -6.
				if (~ClientStateProbe.activeWidget.decorOffset > ~NodeCache.dragTicks) {
					int deltaX = clampX - EntityUpdater.startX;
					int deltaY = pointY - MousePosition.startY;
					if (deltaX > ClientStateProbe.activeWidget.weightClass || ~deltaX > ~-ClientStateProbe.activeWidget.weightClass || ClientStateProbe.activeWidget.weightClass < deltaY || deltaY < -ClientStateProbe.activeWidget.weightClass) BufferPool.busy = true;
				}
				// While busy, the stretchModels script runs on every call with the current
				// offsets.
				if (ClientStateProbe.activeWidget.stretchModels != null && BufferPool.busy) {
					ActionEvent2 actionEvent = new ActionEvent2();
					actionEvent.arguments = ClientStateProbe.activeWidget.stretchModels;
					actionEvent.mouseY = offsetY;
					actionEvent.mouseX = offsetX;
					actionEvent.source = ClientStateProbe.activeWidget;
					ScriptInterpreter.loadScript(actionEvent);
				}
			}
		} else if (NodeCache.dragTicks > 1) {
			ClientStateProbe.activeWidget = null;
		}
	}

	static final void chooseAnimation(int turn, int mode, int angleIndex, MobileEntity entity, boolean force) {
		boolean bf = client.branchFlag != 0;
		animationCount++;
		ObjectDefinition2 definition = entity.getDefinition(5832);
		// Masking with 16383 keeps heading and angle in 0..16383, e.g. targetYaw 100 and position
		// 200 give heading 16284.
		int heading = 16383 & entity.targetYaw + -entity.walker.position;
		select: {
			// At heading 0 with idleTicks up to 25, mode -1 keeps a random idle still listed by
			// containsOption or picks a new one, randomIdle staying true unless the pick is -1;
			// otherwise a negative or positive turn takes standTurnLeftAnim or standTurnRightAnim
			// when set, else primaryId.
			if (mode == -1) {
				if (~heading == -1 && ~entity.idleTicks >= -26) {
					if (entity.randomIdle && definition.containsOption(entity.currentAnim, (byte) -115)) {
						break select;
					}
					entity.currentAnim = definition.pickRandomOption(2733);
					entity.randomIdle = ~entity.currentAnim != 0;
					if (!bf) {
						break select;
					}
				}
				standing: {
					if (~turn > -1 && definition.standTurnLeftAnim != -1) {
						entity.currentAnim = definition.standTurnLeftAnim;
						if (!bf) {
							break standing;
						}
					}
					if (~turn < -1 && ~definition.standTurnRightAnim != 0) {
						entity.currentAnim = definition.standTurnRightAnim;
						if (bf) {
							entity.currentAnim = definition.primaryId;
						}
					} else {
						entity.currentAnim = definition.primaryId;
					}
				}
				entity.randomIdle = false;
				if (!bf) {
					break select;
				}
			}
			// moving without a fixed facing: pick by mode and turn direction
			if (entity.targetIndex == -1 || ~heading > -10241 && ~heading < -2049) {
				// Here ~mode == -3 means mode 2, which takes hueAlt, while mode 0 takes
				// nameTextId, each when set, else primaryId.
				if (heading == 0 && ~entity.idleTicks >= -26) {
					entity.randomIdle = false;
					if (~mode == -3 && definition.hueAlt != -1) {
						entity.currentAnim = definition.hueAlt;
						if (!bf) {
							break select;
						}
					}
					if (mode == 0 && definition.nameTextId != -1) {
						entity.currentAnim = definition.nameTextId;
						if (!bf) {
							break select;
						}
					}
					entity.currentAnim = definition.primaryId;
					if (!bf) {
						break select;
					}
				}
				// A negative turn takes the left variant and a positive turn the right one when
				// set, else the base: hueAlt for mode 2, nameTextId for mode 0, primaryId for
				// other modes or unset bases.
				turning: {
					if (mode == 2 && definition.hueAlt != -1) {
						if (turn < 0 && ~definition.runTurnLeftAnim != 0) {
							entity.currentAnim = definition.runTurnLeftAnim;
							if (!bf) {
								break turning;
							}
						}
						if (~turn >= -1 || ~definition.runTurnRightAnim == 0) {
							entity.currentAnim = definition.hueAlt;
							if (!bf) {
								break turning;
							}
						}
						entity.currentAnim = definition.runTurnRightAnim;
						if (!bf) {
							break turning;
						}
					}
					if (mode == 0 && definition.nameTextId != -1) {
						if (~turn > -1 && ~definition.walkTurnLeftAnim != 0) {
							entity.currentAnim = definition.walkTurnLeftAnim;
							if (!bf) {
								break turning;
							}
						}
						if (~turn >= -1 || definition.walkTurnRightAnim == -1) {
							entity.currentAnim = definition.nameTextId;
							if (!bf) {
								break turning;
							}
						}
						entity.currentAnim = definition.walkTurnRightAnim;
						if (!bf) {
							break turning;
						}
					}
					if (~turn <= -1 || definition.moveTurnLeftAnim == -1) {
						if (turn <= 0 || ~definition.moveTurnRightAnim == 0) {
							entity.currentAnim = definition.primaryId;
							if (!bf) {
								break turning;
							}
						}
						entity.currentAnim = definition.moveTurnRightAnim;
						if (bf) {
							entity.currentAnim = definition.moveTurnLeftAnim;
						}
					} else {
						entity.currentAnim = definition.moveTurnLeftAnim;
					}
				}
				entity.randomIdle = false;
				if (!bf) {
					break select;
				}
			}
			// facing a target: pick by the angle between movement and facing
			int angle = AngleTable.directions[angleIndex] + -entity.walker.position & 16383;
			// Angles fall into (2048, 6144], (6144, 10240), [10240, 14336) and the rest; e.g. mode
			// 2 maps 4096 to ambientLight, 8192 to mapIconId and 12288 to clipFlag when set, else
			// hueAlt, mode 0 uses rotationAlt, sideId and ambientTint over nameTextId, and other
			// modes moveLeftAnim, moveBackAnim and moveRightAnim over primaryId.
			strafing: {
				if (mode == 2 && ~definition.hueAlt != 0) {
					if (angle > 2048 && angle <= 6144 && definition.ambientLight != -1) {
						entity.currentAnim = definition.ambientLight;
						if (!bf) {
							break strafing;
						}
					}
					if (angle >= 10240 && angle < 14336 && definition.clipFlag != -1) {
						entity.currentAnim = definition.clipFlag;
						if (!bf) {
							break strafing;
						}
					}
					if (angle <= 6144 || angle >= 10240 || definition.mapIconId == -1) {
						entity.currentAnim = definition.hueAlt;
						if (!bf) {
							break strafing;
						}
					}
					entity.currentAnim = definition.mapIconId;
					if (!bf) {
						break strafing;
					}
				}
				if (mode == 0 && definition.nameTextId != -1) {
					if (~angle >= -2049 || angle > 6144 || ~definition.rotationAlt == 0) {
						if (~angle > -10241 || ~angle <= -14337 || ~definition.ambientTint == 0) {
							if (~angle < -6145 && ~angle > -10241 && definition.sideId != -1) {
								entity.currentAnim = definition.sideId;
								if (!bf) {
									break strafing;
								}
							}
							entity.currentAnim = definition.nameTextId;
							if (!bf) {
								break strafing;
							}
						}
						entity.currentAnim = definition.ambientTint;
						if (!bf) {
							break strafing;
						}
					}
					entity.currentAnim = definition.rotationAlt;
					if (!bf) {
						break strafing;
					}
				}
				if (~angle >= -2049 || ~angle < -6145 || definition.moveLeftAnim == -1) {
					if (angle >= 10240 && ~angle > -14337 && definition.moveRightAnim != -1) {
						entity.currentAnim = definition.moveRightAnim;
						if (!bf) {
							break strafing;
						}
					}
					if (~angle < -6145 && angle < 10240 && ~definition.moveBackAnim != 0) {
						entity.currentAnim = definition.moveBackAnim;
						if (!bf) {
							break strafing;
						}
					}
					entity.currentAnim = definition.primaryId;
					if (bf) {
						entity.currentAnim = definition.moveLeftAnim;
					}
				} else {
					entity.currentAnim = definition.moveLeftAnim;
				}
			}
			entity.randomIdle = false;
		}
		if (!force) {
			postMessage(73, (byte) 42, 55, false, null);
		}
	}

	static final void postMessage(int code, byte kind, int value, boolean flag, String text) {
		// Only kind -11 is counted and forwarded to HuffmanCodec.searchItems; any other kind
		// returns at once.
		if (kind != -11) {
			return;
		}
		messageCount++;
		HuffmanCodec.searchItems(value, flag, text, code, null, false, -1);
	}
}
