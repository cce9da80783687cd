/**
 * Draws the minimap and holds a small sample writer. drawMinimap clips to the rectangle given by
 * def, then draws the rotated and zoomed map image and a series of markers: world map markers,
 * icon table entries, cached keyed markers on the current plane, NPCs, players, blinking hint
 * arrows and a flag. It reads shared game state throughout and changes none of it apart from
 * counters. The instance methods keep a running weighted sum in accumulator: renderRow adds to it,
 * writeSample clamps it, stores it as a byte at position and clears it, and flush resets both.
 */
class MinimapRenderer extends TextureBuilder {

	static int drawCount;
	static int stepCount;
	static int resetCount2;
	private int accumulator;
	private int[] powers2 = new int[size];
	static EntityBatch identityCache = new EntityBatch(0, 0);
	static int updateCount;
	private byte[] buffer;
	static LruCache cache;
	static int counter = 0;
	private int position;
	static int tickCount2;
	static int adjustCount;
	static int drawTotal;
	static ErrorToken emptyTemplate;
	static int marker;

	static {
		cache = new LruCache(20);
		marker = 0;
		emptyTemplate = new ErrorToken("", 11);
	}

	/**
	 * Always calls getBufferSize; stepCount counts only the calls with arg0 true.
	 */
	static final void refresh(boolean arg0) {
		SceneEntity.nodeCache.getBufferSize(-1);
		if (!arg0) {
			return;
		}
		stepCount++;
	}

	/**
	 * Does nothing unless mode is 4 and def yields a clip shape. After the map image, markers are
	 * drawn in a fixed order, and later ones overdraw earlier ones: NPCs over icons, players over
	 * NPCs, then arrows and the flag on top.
	 */
	static final void drawMinimap(ObjectDefinition def, Canvas3 canvas, int mode, int screenY, int screenX) {
		drawTotal++;
		if (mode != 4) {
			return;
		}
		ClipShape clip = def.buildModel(canvas, 8);
		if (clip == null) {
			return;
		}
		// def.ruleIndex and def.brightness act as the width and height of the minimap area, and
		// their halves give its centre.
		canvas.setClip(screenX, screenY, screenX + def.ruleIndex, screenY + def.brightness);
		if (InputState3.mode != 2 && InputState3.mode != 5 && MinimapState.mapImage != null) {
			int camX;
			int camY;
			int rot;
			int zoom;
			// One branch takes the camera from lastTexture, with rotation from fade plus drift and
			// zoom of 4096 - 16 * drift. The other uses fixed coordinates, rotation from fade
			// alone and zoom 4096.
			if (FrameTransform.iterationCount != 4) {
				camX = MipmapGenerator.lastTexture.colorValue;
				camY = MipmapGenerator.lastTexture.frameIndex;
				// The 0x3fff mask keeps rotation in 0..16383, so -100 becomes 16284.
				rot = (int) -RenderCacheEntry.fade - -BaseTexture.drift & 0x3fff;
				zoom = -(16 * ResourceCache3.drift) + 4096;
			} else {
				camX = ModelHeader.loadCount;
				camY = AppearanceSpec.counterO;
				rot = (int) -RenderCacheEntry.fade & 0x3fff;
				zoom = 4096;
			}
			// Map offsets are in units of 128 world coordinates. With camX 6400 and areaWidth 104,
			// mapX is 50 + 48 = 98; with camY 0 and areaLength 104, mapY is 48 + 416 = 464.
			int mapX = camX / 128 + (48 - 2 * (-104 + MapSize.areaWidth));
			int mapY = -(camY / 128) + (48 + SpriteData.areaLength * 4 + -(2 * (SpriteData.areaLength - 104)));
			// Java keeps only the low five bits of an int shift count, so the rotation is shifted
			// left by 2.
			MinimapState.mapImage.drawMap(screenX + def.ruleIndex / 2.0F, def.brightness / 2.0F + screenY, mapX, mapY,
					zoom, rot << 1744585954, clip, screenX, screenY);
			for (StateHolder holder = (StateHolder) MinimapIcons.queue.first((byte) 120); holder != null;
					holder = (StateHolder) MinimapIcons.queue.next(-20740)) {
				int slot = holder.pageIndex;
				// Each position packs a y coordinate in its low 14 bits and an x coordinate above
				// it, extracted by the shift (effectively 14). Markers sit 4 pixels per unit plus
				// 2, relative to the camera.
				int tileX = ((0xffff3dd & WorldMap.markerData.positions[slot]) >> 2061333774) - WorldOrigin.baseX;
				int tileY = (WorldMap.markerData.positions[slot] & 0x3fff) - ModelDecoder.releaseCount;
				int iconX = -(camX / 128) + 2 + tileX * 4;
				EntityDefinition.renderEntityOutline(-(camY / 128) + (2 + 4 * tileY), 2, clip, def, canvas,
						WorldMap.markerData.elementIds[slot], iconX, screenX, screenY);
			}
			for (int idx = 0; idx < Canvas3.iconCount; idx++) {
				int tileX = -(camX / 128) + (2 + 4 * IconXTable.xs[idx]);
				int tileY = 2 + 4 * IconZTable.zs[idx] - camY / 128;
				ObjectDefinition4 scenery = NpcRefs.npcTypes.get(IconTypeTable.types[idx], (byte) 64);
				if (scenery.modelIds != null) {
					scenery = scenery.resolveVariant(mode - 5, VarState.instance);
					// ~impostorId != 0 means impostorId != -1, so a variant with id -1 draws
					// nothing.
					if (scenery != null && (~scenery.impostorId != 0)) {
						EntityDefinition.renderEntityOutline(tileY, 2, clip, def, canvas, scenery.impostorId, tileX, screenX, screenY);
					}
				} else {
					EntityDefinition.renderEntityOutline(tileY, 2, clip, def, canvas, scenery.impostorId, tileX, screenX, screenY);
				}
			}
			for (CacheNode2 node = (WidgetUtil) InterfaceMessageDispatcher.lookupCache.first(-64); node != null;
					node = (WidgetUtil) InterfaceMessageDispatcher.lookupCache.next(mode ^ 4)) {
				// The key holds the plane in bits 28 to 29, y in bits 14 to 27 and x in bits 0 to
				// 13. Only keys on the current plane are drawn.
				int nodePlane = (int) (node.key >> 371534428 & 3L);
				if (~nodePlane == ~WorldState.plane) {
					int markerX = -WorldOrigin.baseX + (int) (node.key & 16383L);
					int markerY = -ModelDecoder.releaseCount + (int) (node.key >> -288232178 & 16383L);
					int dotX = (2 + (-(camX / 128) + markerX * 4));
					SceneBase.drawMarker(-(camY / 128) + (2 + markerY * 4), dotX, screenX, screenY, clip, def,
							MinimapSprites.dots[0], 61);
				}
			}
			for (int idx = 0; idx < NpcList.count; idx++) {
				int npcIndex = NpcList.inView[idx];
				ActorLink npcNode = (ActorLink) SoundState.bufferPool.get(18, npcIndex);
				if (npcNode != null) {
					Npc npc = npcNode.npc;
					// ~a == ~b is just a == b, so only NPCs on the local entity's layer appear.
					if (npc.isVisible((byte) -119) && ~npc.layerType == ~MipmapGenerator.lastTexture.layerType) {
						ObjectDefinition3 npcType = npc.definition;
						if (npcType != null && npcType.modelIds != null) {
							npcType = npcType.resolveImpostor(VarState.instance, (byte) -32);
						}
						if (npcType != null && npcType.showOnMap && npcType.isInteractive) {
							int dxNpc = -(camX / 128) + npc.colorValue / 128;
							int dyNpc = -(camY / 128) + npc.frameIndex / 128;
							// A map icon id of -1 means there is no icon, so a plain dot is drawn.
							if (~npcType.mapIconId == 0) {
								SceneBase.drawMarker(dyNpc, dxNpc, screenX, screenY, clip, def, MinimapSprites.dots[1],
										100);
							} else {
								EntityDefinition.renderEntityOutline(dyNpc, mode ^ 6, clip, def, canvas, npcType.mapIconId, dxNpc,
										screenX, screenY);
							}
						}
					}
				}
			}
			int playerCount = PlayerList.count;
			int[] playerIndices = PlayerList.indices;
			for (int idx = 0; idx < playerCount; idx++) {
				ActorEntity player = PlayerList.players[playerIndices[idx]];
				// The reference comparison skips the local entity itself.
				if (player != null && player.isVisible((byte) -119) && MipmapGenerator.lastTexture != player
						&& ~player.layerType == ~MipmapGenerator.lastTexture.layerType) {
					int dxPlayer = -(camX / 128) + player.colorValue / 128;
					int dyPlayer = player.frameIndex / 128 - camY / 128;
					boolean matchA = false;
					for (int idx2 = 0; idx2 < TileDrawer.resetTimer; idx2++) {
						// ~values[idx2] != -1 means the value is nonzero.
						if (player.nameText.equals(DisplayNames.primary[idx2]) && ~CacheArchive.values[idx2] != -1) {
							matchA = true;
							break;
						}
					}
					boolean matchB = false;
					for (int idx2 = 0; idx2 < ScrollBarWidget.count; idx2++) {
						if (player.nameText.equals(ParticleEmitter.entries[idx2].name)) {
							matchB = true;
							break;
						}
					}
					boolean flagI = false;
					// Two entities share a moveSpeed group only when both values are nonzero and
					// equal.
					if (~MipmapGenerator.lastTexture.moveSpeed != -1 && player.moveSpeed != 0
							&& ~player.moveSpeed == ~MipmapGenerator.lastTexture.moveSpeed) {
						flagI = true;
					}
					// The dot is chosen by priority: highlighted first, then matchA, matchB and
					// flagI, with dots[2] as the default.
					if (player.highlighted) {
						SceneBase.drawMarker(dyPlayer, dxPlayer, screenX, screenY, clip, def, MinimapSprites.dots[6],
								48);
					} else {
						if (matchA) {
							SceneBase.drawMarker(dyPlayer, dxPlayer, screenX, screenY, clip, def,
									MinimapSprites.dots[3], 82);
						} else {
							if (matchB) {
								SceneBase.drawMarker(dyPlayer, dxPlayer, screenX, screenY, clip, def,
										MinimapSprites.dots[5], 96);
							} else {
								if (!flagI) {
									SceneBase.drawMarker(dyPlayer, dxPlayer, screenX, screenY, clip, def,
											MinimapSprites.dots[2], 46);
								} else {
									SceneBase.drawMarker(dyPlayer, dxPlayer, screenX, screenY, clip, def,
											MinimapSprites.dots[4], 49);
								}
							}
						}
					}
				}
			}
			InputState[] arrows = HintArrowList.entries;
			for (int idx = 0; idx < arrows.length; idx++) {
				InputState arrow = arrows[idx];
				// Hint arrows blink: shown for 10 of every 20 ticks
				if (arrow != null && ~arrow.type != -1 && GameClock.cycle % 20 < 10) {
					// ~type == -2 means type 1, which targets an NPC index. Type 2 targets a
					// position, and ~type == -11 (type 10) targets a bounds-checked player index.
					if (~arrow.type == -2) {
						ActorLink npcNode = (ActorLink) SoundState.bufferPool.get(18, arrow.targetIndex);
						if (npcNode != null) {
							AnimationFrame target = npcNode.npc;
							int dxArrow = target.colorValue / 128 - camX / 128;
							int dyArrow = target.frameIndex / 128 - camY / 128;
							HintArrowDrawer.draw((byte) -52, dyArrow, def, screenX, clip, arrow.style, 360000L, dxArrow,
									screenY);
						}
					}
					if (arrow.type == 2) {
						int dxArrow = -(camX / 128) + arrow.x / 128;
						int dyArrow = -(camY / 128) + arrow.y / 128;
						// The shift count reduces to 7, so range is multiplied by 128 and squared.
						// Types 1 and 10 pass a fixed 360000 instead.
						long l = arrow.range << -1945502425;
						HintArrowDrawer.draw((byte) 126, dyArrow, def, screenX, clip, arrow.style, l * l, dxArrow,
								screenY);
					}
					if (~arrow.type == -11 && arrow.targetIndex >= 0 && PlayerList.players.length > arrow.targetIndex) {
						AnimationFrame target = PlayerList.players[arrow.targetIndex];
						if (target != null) {
							int dxArrow = -(camX / 128) + target.colorValue / 128;
							int dyArrow = target.frameIndex / 128 - camY / 128;
							HintArrowDrawer.draw((byte) 125, dyArrow, def, screenX, clip, arrow.style, 360000L, dxArrow,
									screenY);
						}
					}
				}
			}
			if (FrameTransform.iterationCount != 4) {
				// The flag is drawn only when NodeCache.noIndex is not 0.
				if (~NodeCache.noIndex != -1) {
					// Despite the names, y is the horizontal offset (from noIndex and camX) and x
					// the vertical one. This matches drawMarker's vertical-first order.
					int y = NodeCache.noIndex * 4 - -2 - camX / 128 + (-2 + MipmapGenerator.lastTexture.getSize(-25747) * 2);
					int x = AlphaMaskBuilder.timeout * 4 - -2 - (camY / 128 - (-1 + MipmapGenerator.lastTexture.getSize(-25747)) * 2);
					SceneBase.drawMarker(x, y, screenX, screenY, clip, def, FlagSprites.sprites[FlagState.alternate ? 1 : 0],
							125);
				}
				// Marks the centre of the minimap area, offset by one pixel, with a small fill.
				canvas.fillRect(-1 + (screenY - -(def.brightness / 2)), 3, 3, screenX - (-(def.ruleIndex / 2) - -1), -1,
						31);
			}
		} else {
			// -16777216 is 0xFF000000, opaque black, filling the clip when the map is not drawn.
			canvas.fillShape(-16777216, clip, screenX, screenY);
		}
	}

	void writeByte(byte arg0, int arg1, int arg2) {
		if (arg2 != 768203713) {
			releaseCaches((byte) 84);
		}
		drawCount++;
		// The shift count reduces to 1, so the masked byte is halved and offset by 127 before
		// being stored at position.
		buffer[position++] = (byte) (127 + (BitUtil.and(arg0, 255) >> 768203713));
	}

	final void renderRow(byte arg0, int arg1, int arg2) {
		// The shift count reduces to 12 and powers2 holds 4096·arg5^i. For example, with arg5 0.5
		// and arg1 2, powers2 is 1024, and arg2 400 adds 400·1024 >> 12 = 100.
		accumulator += arg2 * powers2[arg1] >> -545150260;
		if (arg0 >= -93) {
			return;
		}
		adjustCount++;
	}

	final void writeSample(byte arg0) {
		updateCount++;
		if (arg0 != 92) {
			flush((byte) -93);
		}
		// The absolute value is clamped to 4095 and shifted right by 4, giving 0..255. For
		// example, -5000 becomes 4095 and then 255.
		accumulator = Math.abs(accumulator);
		if (accumulator >= 4096) {
			accumulator = 4095;
		}
		writeByte((byte) (accumulator >> -833510140), position++, 768203713);
		accumulator = 0;
	}

	final void flush(byte arg0) {
		if (arg0 > -29) {
			position = -93;
		}
		resetCount2++;
		// Both cursor and sum go back to zero whatever arg0 is.
		position = 0;
		accumulator = 0;
	}

	MinimapRenderer(int arg0, int arg1, int arg2, int arg3, int arg4, float arg5) {
		super(arg0, arg1, arg2, arg3, arg4);
		for (int idx = 0; idx < size; idx++) {
			// The short cast wraps entries once arg5^idx reaches 8, since 4096·8 exceeds 32767.
			powers2[idx] = (short) (int) (4096.0 * Math.pow(arg5, idx));
		}
	}

	public static void releaseCaches(byte arg0) {
		// (arg0 - 1) / 44 is zero for arg0 from -42 to 44, and then the modulo throws
		// ArithmeticException before any field is cleared.
		int pad = -53 % ((arg0 - 1) / 44);
		identityCache = null;
		emptyTemplate = null;
		cache = null;
	}
}
