/**
 * Abstract grid with an origin and a power-of-two tile size. The static updateTile orders per-tile
 * drawing outward from the centre tile given by FlagCheckD.cameraTileX and InitCounter.initCount.
 */
abstract class TileGrid2 {

	abstract void markVisible(int x, int y, int z, int width, int height, int depth, int level, boolean[][] visible);

	// markVisible, under the name the minimap (TerrainRegion) uses.
	final void drawTileOverlays(int x, int y, int z, int width, int height, int depth, int level, boolean[][] visible) {
		markVisible(x, y, z, width, height, depth, level, visible);
	}

	abstract void applyMask(RenderNode node, int x, int y, int z, int w, boolean isStatic);

	/**
	 * Forwards its six arguments unchanged to the subclass's applyMask.
	 */
	final void clearShape(RenderNode node, int x, int y, int z, int w, boolean isStatic) {
		applyMask(node, x, y, z, w, isStatic);
	}

	abstract void flagCell(int x, int y);

	abstract void clearRegion(int x, int y, int size, boolean[][] visible, boolean flag);

	// ActionQueue's name for clearRegion.
	final void applyLayer(int x, int y, int size, boolean[][] visible, boolean flag) {
		clearRegion(x, y, size, visible, flag);
	}

	abstract boolean tryPlace(RenderNode node, int x, int y, int z, int w, boolean isStatic);

	abstract void reset();

	abstract void fillBuffer(Clip model, int[] data);

	abstract void drawLayers(int dstOffset, int rowSpan, int[] layerDstY, int[] layerDstX, int[] layerSrcY, int[] layerSrcX,
			int[] layerDstXY, int[] layerRow, int[] layerAlpha, int[] layerClipX, int[] layerClipY, int[] layerDepth,
			int[] layerColor, int left, int top, int clipW, boolean trimOpaque);

	abstract void applyOffset(int x, int y, int amount);

	/**
	 * Allocates a fresh array of length elements and has ArrayUtil2.copy fill it from source
	 * starting at offset. Every call raises callCount by one. A length of zero returns an empty
	 * array, and a negative length throws NegativeArraySizeException at the allocation.
	 */
	static final float[] copyScaled(int offset, int length, float[] source) {
		callCount++;
		float[] array = new float[length];
		ArrayUtil2.copy(source, offset, array, 0, length);
		return array;
	}

	/**
	 * Takes i as originX, j as originY and k as the requested tile size, which is rounded down to
	 * a power of two. For example, k = 100 halves through 50, 25, 12, 6, 3 and 1, leaving shift 6
	 * and tileSize 64.
	 */
	TileGrid2(int i, int j, int k) {
		boolean b = client.flowFlag != 0;
		this.originY = j;
		this.originX = i;
		// shift becomes log2 of k; when the flag is set one halving is done before the first check
		boolean flag = b;
		// shift starts at the field default 0, so it ends as the number of halvings. With the flag
		// clear, k = 1 gives shift 0 and tileSize 1. With the flag set, the same k is halved once
		// to 0, giving shift 1 and tileSize 2.
		while (flag || k >= 2) {
			k >>= 1;
			shift++;
			flag = false;
		}
		tileSize = 1 << shift;
	}

	static int defaultShift;

	abstract int sampleAt(int x, int y);

	// Short name of sampleAt (ground height at a world point) that Projectile calls.
	final int JA(int x, int y) {
		return sampleAt(x, y);
	}

	// Short name of applyOffset (raise a ground point's shade, as next to walls) that TileDrawer calls.
	final void EA(int x, int z, int amount) {
		applyOffset(x, z, amount);
	}

	abstract RenderNode lookupNode(int id, int column, RenderNode node);

	/**
	 * Processes one tile node in up to four phases, each guarded by a flag. visibleFlag runs the
	 * first visit: the parent, extras, slots and body. extraKind covers a held-back diagonal
	 * piece. hiddenFlag handles multi-tile frames linked from the tile. activeFlag is the final
	 * pass, which retires the tile and releases its neighbours. Drawn pieces go through
	 * resolveNode. A phase returns early when other tiles must finish first, and neighbours
	 * finishing later put the tile back on FlagCheckD.actionQueue.
	 */
	static final void updateTile(DefinitionStore manager, ChainNode node) {
		// A tile already retired (activeFlag false) is skipped whole, so a tile queued twice does
		// nothing on the later call.
		if (!node.activeFlag)
			return;
		short x = node.originX;
		short y = node.originY;
		byte level = node.kind;
		byte shape = node.typeByte;
		// These are the tile's world coordinates: the tile index shifted by SceneConfig.tileShift,
		// plus Caches.spareA. With tileShift 7, x = 10 gives 1280 + spareA.
		int tx = (x << SceneConfig.tileShift) + Caches.spareA;
		int tz = (y << SceneConfig.tileShift) + Caches.spareA;
		// This is the same-level node grid, indexed [x][y]. Neighbour lookups below read it and
		// may find null entries.
		ChainNode[][] grid = ValueResolver.levelData[level];
		// This is a reference comparison, so the tile context is set only when both statics point
		// at the same array. The context gets slot 0's sample at the world point plus three
		// per-tile lookups.
		if (ClipShape.overlaySlots == WidgetUtil.widgets)
			AbstractWidget2.context.setTileContext(AbstractWidget.slots[0].sampleAt(tx, tz), ByteSprite.getPixel(x, y), SoundTables.lookupPixel(x, y), ModelLoader2.getFlags(x, y));
		if (node.visibleFlag) {
			// While GameClock.started is false, the ordering checks are skipped and the tile goes
			// ahead. The else branch sets it, so only the first tile handled in that state skips
			// them.
			if (GameClock.started) {
				// A tile waits while the node one level below at the same x, y is still active, so
				// lower levels finish first.
				if (level > 0) {
					ChainNode below = ValueResolver.levelData[level - 1][x][y];
					if (below != null && below.activeFlag) {
						return;
					}
				}
				// On each axis, the neighbour farther from the camera tile must finish first: x-1
				// when x is at or below cameraTileX, x+1 when at or above it, and likewise y
				// against initCount. That neighbour blocks while active if it still has
				// visibleFlag or this node's resetByte lacks that side's bit. The bits are 1 for
				// x-1, 4 for x+1, 8 for y-1 and 2 for y+1. The limits keep x±1 and y±1 inside the
				// checked range.
				if (x <= FlagCheckD.cameraTileX && x > ClassHelper.pendingCount) {
					ChainNode neighbor = grid[x - 1][y];
					if (neighbor != null && neighbor.activeFlag && (neighbor.visibleFlag || (node.resetByte & 1) == 0)) {
						return;
					}
				}
				if (x >= FlagCheckD.cameraTileX && x < SceneLimits.maxTileX - 1) {
					ChainNode neighbor = grid[x + 1][y];
					if (neighbor != null && neighbor.activeFlag && (neighbor.visibleFlag || (node.resetByte & 4) == 0)) {
						return;
					}
				}
				if (y <= InitCounter.initCount && y > ClassHelper.timeout) {
					ChainNode neighbor = grid[x][y - 1];
					if (neighbor != null && neighbor.activeFlag && (neighbor.visibleFlag || (node.resetByte & 8) == 0)) {
						return;
					}
				}
				if (y >= InitCounter.initCount && y < SceneLimits.maxTileZ - 1) {
					ChainNode neighbor = grid[x][y + 1];
					if (neighbor != null && neighbor.activeFlag && (neighbor.visibleFlag || (node.resetByte & 2) == 0)) {
						return;
					}
				}
			} else {
				GameClock.started = true;
			}
			// visibleFlag is cleared before drawing so this phase runs once per tile. Later calls
			// go on to the remaining phases.
			node.visibleFlag = false;
			// A parent node is handled at this tile's x, y using the parent's own typeByte. Its
			// cell is flagged when not walkable, then its slot and every entity on its chain are
			// resolved.
			if (node.parent != null) {
				ChainNode parent = node.parent;
				if (!TileVisibility.isWalkable(parent.typeByte, x, y))
					WidgetUtil.widgets[parent.typeByte].flagCell(x, y);
				ObjectEntry parentSlot = parent.slot;
				if (parentSlot != null) {
					// Every clipped draw follows the same order. First a per-tile call receives
					// manager and the tile position, then setClip reads manager.clipStart and
					// clipEnd, then resolveNode runs, so the clip used is the one read just after
					// that call. Here the call chosen depends on whether the parent slot's
					// typeMask meets this node's stateByte.
					if (ObjectDefinition2.clippingEnabled) {
						if ((parentSlot.typeMask & node.stateByte) != 0)
							MovementUtil.isAreaClear(manager, parentSlot.typeMask,
									shape, x, y);
						else
							WaveSynth.loadLocItems(manager, level, x, y);
						AbstractWidget2.context.setClip(manager.clipStart, manager.clipEnd);
					}
					parentSlot.resolveNode(AbstractWidget2.context, (byte) -88);
				}
				for (LinkedNode link = parent.chainHead; link != null; link = link.next) {
					AbstractScene linked = link.entity;
					if (linked != null) {
						if (ObjectDefinition2.clippingEnabled) {
							WaveSynth.loadLocItems(manager, level, x, y);
							AbstractWidget2.context.setClip(manager.clipStart, manager.clipEnd);
						}
						linked.resolveNode(AbstractWidget2.context, (byte) -126);
					}
				}
			}
			// flag is true when the tile's own shape is not walkable at x, y. It gates the
			// flagCell, extraRef and owner work in this phase.
			boolean flag = !TileVisibility.isWalkable(shape, x, y);
			if (flag)
				WidgetUtil.widgets[shape].flagCell(x, y);
			if (flag) {
				SceneBase extra = node.extraRef;
				if (extra != null && extra.interactive) {
					if (ObjectDefinition2.clippingEnabled) {
						WaveSynth.loadLocItems(manager, level, x, y);
						AbstractWidget2.context.setClip(manager.clipStart, manager.clipEnd);
					}
					// When resolveNode yields an entry, the entry is tagged with the drawn piece,
					// the level (maxValue), x (slot) and y (minValue), then inserted into
					// CodecWrapper.pending at 4. The same tagging follows each resolveNode below.
					// Interactive extras are drawn here, before the slots and body;
					// non-interactive ones come after them.
					MatchTable entry = extra.resolveNode(AbstractWidget2.context, (byte) -96);
					if (entry != null) {
						entry.matcher = extra;
						entry.maxValue = level;
						entry.slot = x;
						entry.minValue = y;
						CodecWrapper.pending.insert(4, entry);
					}
				}
			}
			// offset indexes a 3×3 table of camera positions relative to the tile. The x part is
			// 0, 1 or 2 as cameraTileX is above, equal to or below x. The y part adds 6, 3 or 0 as
			// initCount is above, equal to or below y. With the camera at (5, 5), tile (7, 5)
			// gives 2 + 3 = 5, and tile (5, 2) gives 1 + 6 = 7. With no slot and no body, offset
			// and mask stay 0.
			int offset = 0;
			int mask = 0;
			ObjectEntry slot = node.slot;
			AbstractWidget body = node.altBody;
			if (slot != null || body != null) {
				if (FlagCheckD.cameraTileX == x)
					offset++;
				else if (FlagCheckD.cameraTileX < x)
					offset += 2;
				if (InitCounter.initCount == y)
					offset += 3;
				else if (InitCounter.initCount > y)
					offset += 6;
				// mask gates the slot, altSlot and body draws in this phase. stateByte keeps
				// CacheArchive's entry for the same offset and gates the matching draws in the
				// final phase.
				mask = PathFlag.sideMasks[offset];
				node.stateByte = CacheArchive.wallMasks[offset];
			}
			if (slot != null)
				if ((slot.typeMask & TileSlot.widthTable[offset]) != 0) {
					if (slot.typeMask == 16) {
						node.extraKind = 3;
						node.frameIndex = ImageDecoder.table[offset];
						node.levelByte = (byte) (3 - node.frameIndex);
					} else if (slot.typeMask == 32) {
						node.extraKind = 6;
						node.frameIndex = NativeBuffer.bitsTable[offset];
						node.levelByte = (byte) (6 - node.frameIndex);
					} else if (slot.typeMask == 64) {
						node.extraKind = 12;
						node.frameIndex = DefinitionLoader2.codecTable[offset];
						node.levelByte = (byte) (12 - node.frameIndex);
					} else {
						node.extraKind = 9;
						node.frameIndex = CornerTable.values[offset];
						node.levelByte = (byte) (9 - node.frameIndex);
					}
				} else
					node.extraKind = 0;
			// The slot is drawn now only when its typeMask meets mask and
			// ResourceLoader2.isTileClear returns false for it.
			if (slot != null)
				if ((slot.typeMask & mask) != 0
						&& !ResourceLoader2.isTileClear(shape, x, y, slot.typeMask)) {
					if (ObjectDefinition2.clippingEnabled) {
						WaveSynth.loadLocItems(manager, level, x, y);
						AbstractWidget2.context.setClip(manager.clipStart, manager.clipEnd);
					}
					MatchTable entry = slot.resolveNode(AbstractWidget2.context, (byte) -110);
					if (entry != null) {
						entry.matcher = slot;
						entry.maxValue = level;
						entry.slot = x;
						entry.minValue = y;
						CodecWrapper.pending.insert(4, entry);
					}
				}
			// altSlot is considered only when the primary slot exists, under the same mask and
			// clear test.
			if (slot != null) {
				ObjectEntry obj = node.altSlot;
				if (obj != null && (obj.typeMask & mask) != 0
						&& !ResourceLoader2.isTileClear(shape, x, y, obj.typeMask)) {
					if (ObjectDefinition2.clippingEnabled) {
						WaveSynth.loadLocItems(manager, level, x, y);
						AbstractWidget2.context.setClip(manager.clipStart, manager.clipEnd);
					}
					MatchTable entry = obj.resolveNode(AbstractWidget2.context, (byte) -73);
					if (entry != null) {
						entry.matcher = obj;
						entry.maxValue = level;
						entry.slot = x;
						entry.minValue = y;
						CodecWrapper.pending.insert(4, entry);
					}
				}
			}
			AbstractScene scene;
			// A body that canPlaceAt rejects is drawn now when its placementMask meets mask. A
			// placementMask of exactly 256 instead chooses between the body and bodyRef by the
			// camera's position.
			if (body != null
					&& !ObjectDefinition3.canPlaceAt(shape, x, y,
							body.getLayoutValue(-122))) {
				scene = node.bodyRef;
				if ((body.placementMask & mask) != 0) {
					if (ObjectDefinition2.clippingEnabled) {
						WaveSynth.loadLocItems(manager, level, x, y);
						AbstractWidget2.context.setClip(manager.clipStart, manager.clipEnd);
					}
					MatchTable entry = body.resolveNode(AbstractWidget2.context, (byte) -57);
					if (entry != null) {
						entry.matcher = body;
						entry.maxValue = level;
						entry.slot = x;
						entry.minValue = y;
						CodecWrapper.pending.insert(4, entry);
					}
				} else if (body.placementMask == 256) {
					// dx and dz are the body's offsets from SpareValues.spare and
					// Texture3D.counter, mirrored by anchorY: 1 negates dx, 2 negates both, 3
					// negates dz. For offsets 10 and 4 with anchorY 1, dx = -10 and dz = 4. dz <
					// dx fails, so bodyRef is drawn if present. The final phase tests dz > dx
					// instead, so there it would draw the body.
					int dx = body.originX - SpareValues.spare;
					int dz = body.originZ - Texture3D.counter;
					int rotation = body.anchorY;
					if (rotation == 1 || rotation == 2)
						dx = -dx;
					if (rotation == 2 || rotation == 3)
						dz = -dz;
					if (ObjectDefinition2.clippingEnabled) {
						WaveSynth.loadLocItems(manager, level, x, y);
						AbstractWidget2.context.setClip(manager.clipStart, manager.clipEnd);
					}
					if (dz < dx) {
						MatchTable entry = body.resolveNode(AbstractWidget2.context, (byte) -73);
						if (entry != null) {
							entry.matcher = body;
							entry.maxValue = level;
							entry.slot = x;
							entry.minValue = y;
							CodecWrapper.pending.insert(4, entry);
						}
					} else if (scene != null) {
						MatchTable entry = scene.resolveNode(
								AbstractWidget2.context, (byte) -125);
						if (entry != null) {
							entry.matcher = scene;
							entry.maxValue = level;
							entry.slot = x;
							entry.minValue = y;
							CodecWrapper.pending.insert(4, entry);
						}
					}
				}
			}
			// Non-interactive extras, and an owner not marked dirty, are drawn after the slots and
			// body. A dirty owner waits for the final phase.
			if (flag) {
				SceneBase extra = node.extraRef;
				if (extra != null && !extra.interactive) {
					if (ObjectDefinition2.clippingEnabled) {
						WaveSynth.loadLocItems(manager, level, x, y);
						AbstractWidget2.context.setClip(manager.clipStart, manager.clipEnd);
					}
					MatchTable entry = extra.resolveNode(AbstractWidget2.context, (byte) -99);
					if (entry != null) {
						entry.matcher = extra;
						entry.maxValue = level;
						entry.slot = x;
						entry.minValue = y;
						CodecWrapper.pending.insert(4, entry);
					}
				}
				ViewportBase owner = node.owner;
				if (owner != null && !owner.dirty) {
					if (ObjectDefinition2.clippingEnabled) {
						WaveSynth.loadLocItems(manager, level, x, y);
						AbstractWidget2.context.setClip(manager.clipStart, manager.clipEnd);
					}
					MatchTable entry = owner.resolveNode(AbstractWidget2.context, (byte) -111);
					if (entry != null) {
						entry.matcher = owner;
						entry.maxValue = level;
						entry.slot = x;
						entry.minValue = y;
						CodecWrapper.pending.insert(4, entry);
					}
				}
			}
			// For each side set in resetByte, the active neighbour nearer the camera is queued,
			// since its first-phase check can wait on this tile's visibleFlag. Bit 4 pairs with
			// x+1, 2 with y+1, 1 with x-1 and 8 with y-1.
			byte sides = node.resetByte;
			if (sides != 0) {
				if (x < FlagCheckD.cameraTileX && (sides & 4) != 0) {
					ChainNode neighbor = grid[x + 1][y];
					if (neighbor != null && neighbor.activeFlag)
						FlagCheckD.actionQueue.enqueueEntryAlt(127, neighbor);
				}
				if (y < InitCounter.initCount && (sides & 2) != 0) {
					ChainNode neighbor = grid[x][y + 1];
					if (neighbor != null && neighbor.activeFlag)
						FlagCheckD.actionQueue.enqueueEntryAlt(124, neighbor);
				}
				if (x > FlagCheckD.cameraTileX && (sides & 1) != 0) {
					ChainNode neighbor = grid[x - 1][y];
					if (neighbor != null && neighbor.activeFlag)
						FlagCheckD.actionQueue.enqueueEntryAlt(106, neighbor);
				}
				if (y > InitCounter.initCount && (sides & 8) != 0) {
					ChainNode neighbor = grid[x][y - 1];
					if (neighbor != null && neighbor.activeFlag)
						FlagCheckD.actionQueue.enqueueEntryAlt(106, neighbor);
				}
			}
		}
		// This phase handles a diagonal piece held back in the first phase. While extraKind is
		// nonzero, the final phase returns early.
		if (node.extraKind != 0) {
			boolean blocked = true;
			// blocked stays true unless a linked frame not yet drawn this cycle has flags bits
			// within extraKind equal to frameIndex. Only a blocked node draws its slot here and
			// resets extraKind.
			for (LinkedNode link1 = node.chainHead; link1 != null; link1 = link1.next) {
				if (link1.entity.spanY != Flags.cycle
						&& (link1.flags & node.extraKind) == node.frameIndex) {
					blocked = false;
					break;
				}
			}
			if (blocked) {
				ObjectEntry obj = node.slot;
				if (!ResourceLoader2.isTileClear(shape, x, y, obj.typeMask)) {
					if (ObjectDefinition2.clippingEnabled) {
						// For types 16, 32, 64 and 128, the clip may come from the diagonal
						// neighbour toward the camera instead of this tile. That happens only when
						// the neighbour lies within the bounds tested (x > 0, y <
						// ObjectDefinition2.lastTileY and the like). Other types use this tile.
						if (obj.typeMask >= 16) {
							int xDelta = x - FlagCheckD.cameraTileX;
							int yDelta = y - InitCounter.initCount;
							// Example for type 16, with Caches.spareA = 1, tile (8, 3) and camera
							// (5, 5): yDelta + 1 = -1 and xDelta - 1 = 2. Since -1 < 2, the clip
							// comes from (7, 4).
							if (obj.typeMask == 16) {
								if (yDelta + Caches.spareA < xDelta - Caches.spareA && x > 0 && y < ObjectDefinition2.lastTileY)
									WaveSynth.loadLocItems(manager, level, x - 1, y + 1);
								else
									WaveSynth.loadLocItems(manager, level, x, y);
							} else if (obj.typeMask == 32) {
								if (yDelta + Caches.spareA < -xDelta - Caches.spareA && x < FrameSet2.lastTileX && y < ObjectDefinition2.lastTileY)
									WaveSynth.loadLocItems(manager, level, x + 1, y + 1);
								else
									WaveSynth.loadLocItems(manager, level, x, y);
							} else if (obj.typeMask == 64) {
								if (yDelta - Caches.spareA > xDelta + Caches.spareA && x < FrameSet2.lastTileX && y > 0)
									WaveSynth.loadLocItems(manager, level, x + 1, y - 1);
								else
									WaveSynth.loadLocItems(manager, level, x, y);
							} else if (obj.typeMask == 128) {
								if (yDelta - Caches.spareA > -xDelta + Caches.spareA && x > 0 && y > 0)
									WaveSynth.loadLocItems(manager, level, x - 1, y - 1);
								else
									WaveSynth.loadLocItems(manager, level, x, y);
							} else
								WaveSynth.loadLocItems(manager, level, x, y);
						} else
							WaveSynth.loadLocItems(manager, level, x, y);
						AbstractWidget2.context.setClip(manager.clipStart, manager.clipEnd);
					}
					MatchTable entry = obj.resolveNode(AbstractWidget2.context, (byte) -85);
					if (entry != null) {
						entry.matcher = obj;
						entry.maxValue = level;
						entry.slot = x;
						entry.minValue = y;
						CodecWrapper.pending.insert(4, entry);
					}
				}
				// extraKind is cleared once the piece has had its turn, drawn or not, which lets
				// the final phase proceed.
				node.extraKind = 0;
			}
		}
		// hiddenFlag is cleared on entry and set again whenever a frame must wait. A tile left
		// with it set returns at the end of this phase, skipping the later steps.
		if (node.hiddenFlag) {
			try {
				node.hiddenFlag = false;
				int count = 0;
				// collect the frames whose whole area is ready, with their distance from the camera tile
				label0: for (LinkedNode link2 = node.chainHead; link2 != null; link2 = link2.next) {
					AnimationFrame frame = link2.entity;
					// spanY equal to Flags.cycle marks a frame already drawn this cycle; the
					// selection below sets it.
					if (frame.spanY == Flags.cycle)
						continue;
					for (int x1 = frame.originY; x1 <= frame.offsetZ; x1++) {
						for (int x2 = frame.originX; x2 <= frame.spanX; x2++) {
							ChainNode node1 = grid[x1][x2];
							// A frame waits if any tile it covers has not had its first phase. It
							// also waits if a covered tile holds a diagonal piece whose in-frame
							// sides, built into newMask with resetByte's bit-per-side code, equal
							// node.levelByte.
							if (node1.visibleFlag) {
								node.hiddenFlag = true;
								continue label0;
							}
							if (node1.extraKind != 0) {
								int newMask = 0;
								if (x1 > frame.originY)
									newMask++;
								if (x1 < frame.offsetZ)
									newMask += 4;
								if (x2 > frame.originX)
									newMask += 8;
								if (x2 < frame.spanX)
									newMask += 2;
								if ((newMask & node1.extraKind) == node.levelByte) {
									node.hiddenFlag = true;
									continue label0;
								}
							}
						}
					}
					// Distance is the larger x reach from cameraTileX to either frame edge, plus
					// the same for y. For frame x 3..5, y 10..11 and camera (4, 6): max(1, 1) +
					// max(-4, 5) = 6.
					int out1 = FlagCheckD.cameraTileX - frame.originY;
					int out2 = frame.offsetZ - FlagCheckD.cameraTileX;
					if (out2 > out1)
						out1 = out2;
					int out3 = InitCounter.initCount - frame.originX;
					int out4 = frame.spanX - InitCounter.initCount;
					if (out4 > out3)
						out3 = out4;
					// Both manager arrays are indexed by count, so they must hold an entry for
					// every frame that gets this far.
					manager.pendingFrames[count] = frame;
					manager.pendingDistances[count++] = out1 + out3;
				}
				// draw the farthest pending frame first; ties go to the one farther from the camera
				for (;;) {
					if (count <= 0)
						break;
					// -50 lies below any distance from the formula above, which is at least 0 when
					// each edge pair is ordered. Ties compare squared distances from (colorValue,
					// frameIndex) to (spare, counter). Each pass marks one frame, so the loop runs
					// at most count times before bestIndex stays -1.
					int bestDistance = -50;
					int bestIndex = -1;
					for (int index = 0; index < count; index++) {
						AnimationFrame candidate = manager.pendingFrames[index];
						if (candidate.spanY != Flags.cycle) {
							int distance = manager.pendingDistances[index];
							if (distance > bestDistance) {
								bestDistance = distance;
								bestIndex = index;
							} else if (distance == bestDistance) {
								int dx = candidate.colorValue
										- SpareValues.spare;
								int dz = candidate.frameIndex
										- Texture3D.counter;
								int bestDx = (manager.pendingFrames[bestIndex].colorValue
										- SpareValues.spare);
								int bestDz = (manager.pendingFrames[bestIndex].frameIndex
										- Texture3D.counter);
								if ((dx * dx + dz * dz) > (bestDx
										* bestDx + bestDz * bestDz))
									bestIndex = index;
							}
						}
					}
					if (bestIndex == -1)
						break;
					AnimationFrame chosen = manager.pendingFrames[bestIndex];
					// The frame is marked before drawing so the selection, and later tiles linking
					// the same frame, skip it this cycle.
					chosen.spanY = Flags.cycle;
					// The frame is drawn unless MovementUtil.isAreaClear holds for its area. Its
					// covered tiles are re-queued either way.
					if (!MovementUtil.isAreaClear(shape, chosen.originY, chosen.offsetZ, chosen.originX, chosen.spanX, chosen.computeFrame(3891))) {
						if (ObjectDefinition2.clippingEnabled) {
							// rotationIndex 2 prunes the two edge neighbours on the camera's side
							// of the anti-diagonal (dy > -dx). Other nonzero values use the main
							// diagonal (dy > dx). rotationIndex 0 collects over the whole frame
							// area.
							if (chosen.rotationIndex != 0) {
								WaveSynth.loadLocItems(manager, level, x, y);
								int dx = x - FlagCheckD.cameraTileX;
								int dy = y - InitCounter.initCount;
								if (chosen.rotationIndex == 2) {
									if (dy > -dx)
										ArchiveCache.pruneLinks(manager,
												level, x, y - 1, x - 1, y);
									else
										ArchiveCache.pruneLinks(manager,
												level, x, y + 1, x + 1, y);
								} else if (dy > dx)
									ArchiveCache.pruneLinks(manager, level, x,
											y - 1, x + 1, y);
								else
									ArchiveCache.pruneLinks(manager, level, x,
											y + 1, x - 1, y);
							} else
								LoginSession.collectItems(manager, level,
										chosen.originY, chosen.originX, chosen.offsetZ,
										chosen.spanX);
							AbstractWidget2.context.setClip(manager.clipStart, manager.clipEnd);
						}
						// The queued entry records the frame's corner (originY, originX), not this
						// tile.
						MatchTable ExactMatcher = chosen.resolveNode(AbstractWidget2.context, (byte) -82);
						if (ExactMatcher != null) {
							ExactMatcher.matcher = chosen;
							ExactMatcher.maxValue = level;
							ExactMatcher.slot = chosen.originY;
							ExactMatcher.minValue = chosen.originX;
							CodecWrapper.pending.insert(4, ExactMatcher);
						}
					}
					// Every covered tile is queued again. Those with a pending diagonal piece get
					// one enqueue code; other active tiles, except this one, get another.
					for (int tileX = chosen.originY; tileX <= chosen.offsetZ; tileX++) {
						for (int tileY = chosen.originX; tileY <= chosen.spanX; tileY++) {
							ChainNode node1 = grid[tileX][tileY];
							if (node1.extraKind != 0)
								FlagCheckD.actionQueue.enqueueEntryAlt(123, node1);
							else if ((tileX != x || tileY != y) && node1.activeFlag)
								FlagCheckD.actionQueue.enqueueEntryAlt(126, node1);
						}
					}
				}
				// Some frame was held back, so the tile stops here and its final phase waits.
				if (node.hiddenFlag)
					return;
			} catch (Exception exception) {
				node.hiddenFlag = false;
			}
		}
		// The byte cast compares sizeOffset with the low 8 bits of FramebufferBinding.clearLimit;
		// for example, clearLimit 300 matches sizeOffset 44.
		if (node.objRef != null
				&& node.sizeOffset == (byte) (FramebufferBinding.clearLimit & 0xff)) {
			ClipRegion region = node.objRef;
			int base = WidgetUtil.widgets[level].heightAt(x, y);
			int offset;
			// The vertical span is the height gap to the level above at this tile. On the top
			// level it is 8 << tileShift, which is 1024 when tileShift is 7.
			if (level < ActionController.resetTimer - 1)
				offset = (WidgetUtil.widgets[level].heightAt(x, y)
						- WidgetUtil.widgets[level + 1].heightAt(x, y));
			else
				offset = 8 << SceneConfig.tileShift;
			// Only element 2 of projectBuffer is read after each projection: once at ground height
			// and once at base - offset. The two depths are ordered and widened by
			// NoiseMath.margin on both sides before the region is added.
			EntityDefinition.projector.project(tx, base, tz, manager.projectBuffer);
			int depthTop = manager.projectBuffer[2];
			EntityDefinition.projector.project(tx, base - offset, tz, manager.projectBuffer);
			int depthBottom = manager.projectBuffer[2];
			int min;
			int max;
			if (depthTop > depthBottom) {
				min = depthBottom;
				max = depthTop;
			} else {
				min = depthTop;
				max = depthBottom;
			}
			int lo = min - NoiseMath.margin;
			int hi = max + NoiseMath.margin;
			region.minDepth = lo;
			region.maxDepth = hi;
			region.hasDepthRange = true;
			AbstractWidget2.context.addRegion(region);
		}
		// The tile retires only after its diagonal piece is done and every active farther
		// neighbour has retired. The sides and limits match the first check, but without the
		// resetByte exception.
		if (node.activeFlag) {
			if (node.extraKind != 0)
				return;
			if (x <= FlagCheckD.cameraTileX && x > ClassHelper.pendingCount) {
				ChainNode neighbor = grid[x - 1][y];
				if (neighbor != null && neighbor.activeFlag)
					return;
			}
			if (x >= FlagCheckD.cameraTileX && x < SceneLimits.maxTileX - 1) {
				ChainNode neighbor = grid[x + 1][y];
				if (neighbor != null && neighbor.activeFlag)
					return;
			}
			if (y <= InitCounter.initCount && y > ClassHelper.timeout) {
				ChainNode neighbor = grid[x][y - 1];
				if (neighbor != null && neighbor.activeFlag)
					return;
			}
			if (y >= InitCounter.initCount && y < SceneLimits.maxTileZ - 1) {
				ChainNode neighbor = grid[x][y + 1];
				if (neighbor != null && neighbor.activeFlag)
					return;
			}
			// activeFlag is cleared exactly once, so visibleTileCount drops by one per tile.
			node.activeFlag = false;
			AmbientTerm.visibleTileCount--;
			ViewportBase owner = node.owner;
			if (owner != null && owner.dirty) {
				if (ObjectDefinition2.clippingEnabled) {
					WaveSynth.loadLocItems(manager, level, x, y);
					AbstractWidget2.context.setClip(manager.clipStart, manager.clipEnd);
				}
				MatchTable entry = owner.resolveNode(AbstractWidget2.context, (byte) -108);
				if (entry != null) {
					entry.matcher = owner;
					entry.maxValue = level;
					entry.slot = x;
					entry.minValue = y;
					CodecWrapper.pending.insert(4, entry);
				}
			}
			// Pieces whose masks meet the stateByte saved in the first phase are drawn now: body
			// or bodyRef first, then altSlot, then the primary slot.
			if (node.stateByte != 0) {
				AbstractWidget body = node.altBody;
				if (body != null
						&& !ObjectDefinition3.canPlaceAt(shape, x, y,
								body.getLayoutValue(-100))) {
					if ((body.placementMask & node.stateByte) != 0) {
						if (ObjectDefinition2.clippingEnabled) {
							WaveSynth.loadLocItems(manager, level, x, y);
							AbstractWidget2.context.setClip(manager.clipStart, manager.clipEnd);
						}
						MatchTable entry = body.resolveNode(AbstractWidget2.context, (byte) -51);
						if (entry != null) {
							entry.matcher = body;
							entry.maxValue = level;
							entry.slot = x;
							entry.minValue = y;
							CodecWrapper.pending.insert(4, entry);
						}
					} else if (body.placementMask == 256) {
						int dx = body.originX - SpareValues.spare;
						int dz = body.originZ - Texture3D.counter;
						int rotation = body.anchorY;
						if (rotation == 1 || rotation == 2)
							dx = -dx;
						if (rotation == 2 || rotation == 3)
							dz = -dz;
						if (ObjectDefinition2.clippingEnabled) {
							WaveSynth.loadLocItems(manager, level, x, y);
							AbstractWidget2.context.setClip(manager.clipStart, manager.clipEnd);
						}
						AbstractScene scene = node.bodyRef;
						if (dz > dx) {
							MatchTable entry = body.resolveNode(AbstractWidget2.context, (byte) -75);
							if (entry != null) {
								entry.matcher = body;
								entry.maxValue = level;
								entry.slot = x;
								entry.minValue = y;
								CodecWrapper.pending.insert(4, entry);
							}
						} else if (scene != null) {
							MatchTable entry = scene.resolveNode(
									AbstractWidget2.context, (byte) -65);
							if (entry != null) {
								entry.matcher = scene;
								entry.maxValue = level;
								entry.slot = x;
								entry.minValue = y;
								CodecWrapper.pending.insert(4, entry);
							}
						}
					}
				}
				ObjectEntry primary = node.slot;
				{
					ObjectEntry obj = node.altSlot;
					if (obj != null
							&& (obj.typeMask & node.stateByte) != 0
							&& !ResourceLoader2.isTileClear(shape, x, y,
									obj.typeMask)) {
						if (ObjectDefinition2.clippingEnabled) {
							MovementUtil.isAreaClear(manager, obj.typeMask, level, x, y);
							AbstractWidget2.context.setClip(manager.clipStart, manager.clipEnd);
						}
						MatchTable entry = obj.resolveNode(AbstractWidget2.context, (byte) -77);
						if (entry != null) {
							entry.matcher = obj;
							entry.maxValue = level;
							entry.slot = x;
							entry.minValue = y;
							CodecWrapper.pending.insert(4, entry);
						}
					}
				}
				if (primary != null
						&& (primary.typeMask & node.stateByte) != 0
						&& !ResourceLoader2.isTileClear(shape, x, y, primary.typeMask)) {
					if (ObjectDefinition2.clippingEnabled) {
						MovementUtil.isAreaClear(manager, primary.typeMask, level, x, y);
						AbstractWidget2.context.setClip(manager.clipStart, manager.clipEnd);
					}
					MatchTable entry = primary.resolveNode(AbstractWidget2.context, (byte) -107);
					if (entry != null) {
						entry.matcher = primary;
						entry.maxValue = level;
						entry.slot = x;
						entry.minValue = y;
						CodecWrapper.pending.insert(4, entry);
					}
				}
			}
			// If the node one level up at the same x, y is active, it goes to the queue through
			// prependEntry. That matches the first-phase check that makes upper tiles wait on this
			// one.
			if (level < ActionController.resetTimer - 1) {
				ChainNode above = ValueResolver.levelData[level + 1][x][y];
				if (above != null && above.activeFlag)
					FlagCheckD.actionQueue.prependEntry(above, 5000);
			}
			// Active neighbours nearer the camera are queued, since their final-phase checks wait
			// on this tile staying active.
			if (x < FlagCheckD.cameraTileX) {
				ChainNode neighbor = grid[x + 1][y];
				if (neighbor != null && neighbor.activeFlag)
					FlagCheckD.actionQueue.enqueueEntryAlt(104, neighbor);
			}
			if (y < InitCounter.initCount) {
				ChainNode neighbor = grid[x][y + 1];
				if (neighbor != null && neighbor.activeFlag)
					FlagCheckD.actionQueue.enqueueEntryAlt(93, neighbor);
			}
			if (x > FlagCheckD.cameraTileX) {
				ChainNode neighbor = grid[x - 1][y];
				if (neighbor != null && neighbor.activeFlag)
					FlagCheckD.actionQueue.enqueueEntryAlt(117, neighbor);
			}
			if (y > InitCounter.initCount) {
				ChainNode neighbor = grid[x][y - 1];
				if (neighbor != null && neighbor.activeFlag)
					FlagCheckD.actionQueue.enqueueEntryAlt(95, neighbor);
			}
		}
	}


	/**
	 * originY is set from the constructor's second argument.
	 */
	int originY;

	abstract void fillLayers(int dstOffset, int rowSpan, int[] layerDstY, int[] layerDstX, int[] layerSrcY, int[] layerSrcX, int[] layerDstXY, int[] layerRow, int[] layerAlpha, int[] layerClipX, int left, int top, int clipW, boolean trimOpaque);

	abstract void stampShape(RenderNode node, int x, int y, int z, int w, boolean isStatic);

	abstract int heightAt(int x, int y);

	// The names LandscapeGrid builds a plane's ground under: a corner height, a plain tile, a
	// blended tile and the end of the build.
	final int tileHeight(int x, int y) {
		return heightAt(x, y);
	}

	/**
	 * addTile passes every argument in order to drawLayers, so each value lands in drawLayers'
	 * parameter at the same position.
	 */
	final void addTile(int x, int y, int[] vertexX, int[] primaryOffsets, int[] vertexY, int[] secondaryOffsets, int[] faceA,
			int[] faceB, int[] faceC, int[] textures, int[] secondaryTextures, int[] colours, int[] scales, int leftShade,
			int rightShade, int topShade, boolean castsShadow) {
		drawLayers(x, y, vertexX, primaryOffsets, vertexY, secondaryOffsets, faceA, faceB, faceC, textures, secondaryTextures,
				colours, scales, leftShade, rightShade, topShade, castsShadow);
	}

	final void addBlendedTile(int x, int y, int[] vertexX, int[] primaryOffsets, int[] vertexY, int[] secondaryOffsets,
			int[] textures, int[] tints, int[] colours, int[] scales, int leftShade, int rightShade, int topShade,
			boolean castsShadow) {
		fillLayers(x, y, vertexX, primaryOffsets, vertexY, secondaryOffsets, textures, tints, colours, scales, leftShade,
				rightShade, topShade, castsShadow);
	}

	/**
	 * finish ends a build through the subclass's reset.
	 */
	final void finish() {
		reset();
	}

	/**
	 * originX is set from the constructor's first argument.
	 */
	int originX;
	/**
	 * shift is the number of halvings done in the constructor; tileSize is 1 << shift.
	 */
	int shift;
	/**
	 * callCount is raised by copyScaled on every call; nothing in this class resets it.
	 */
	static int callCount;
	int tileSize;
}
