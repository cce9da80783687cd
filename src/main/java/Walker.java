/**
 * Keeps one placed scene object animated and rendered. The constructor and reload choose an
 * animation sequence from the object's resolved definition and a starting frame, and advance moves
 * the frame forward by the cycles elapsed on GameClock.cycle. createRenderer ties these together:
 * it re-resolves the definition, reloads when the definition changed, advances, then builds either
 * an animated model or a cached static renderer. release and createRenderer share renderNode and
 * flags, so the previous placement is taken out of the scene layers before a new one goes in. draw
 * attaches a Buffer2 to the model's effects and sprites and advances it with the clock.
 */
final class Walker {
	/**
	 * Counters incremented each time the matching method runs.
	 */
	static int tickCalls = 0;
	static int createDisplayCalls = 0;
	static int finalizeCalls = 0;
	static int easeCalls = 0;
	static int queryCalls = 0;
	int defId;
	static int loadCalls = 0;
	static int getterCalls = 0;
	static int drawCalls = 0;
	private byte level;
	private int lastX;
	static int initCalls = 0;
	private TileDefinition tile;
	int typeId;
	private int lastY;
	static GroupCache groupCache;
	private boolean flipped;
	static int spawnCount = 0;
	/**
	 * Four-entry array created on the first animated scene placement and passed to
	 * LayerPlacer.place and NodeLink.drawLayers; null after a static-model placement.
	 */
	private boolean[] flags;
	private RenderNode renderNode;
	private boolean visible;
	/**
	 * Cycles already spent in the current frame: advance stores what is left after stepping, and
	 * reload starts it at 1 or at a random point inside the frame.
	 */
	private int offset;
	/**
	 * Frame after pathIndex, wrapped back by shadowMode past the end, or -1 when there is none; it
	 * is passed to the model builder alongside pathIndex.
	 */
	private int nextIndex;
	private int stepsLeft;
	Buffer2 buffer;
	private int heightOffset;
	int sizeExtra;
	static int releaseCount = 0;
	private int lastFlagOb;
	/**
	 * Current frame index into tile.tileSprites and tile.tileKinds; tileKinds gives each frame's
	 * length in cycles.
	 */
	private int pathIndex;
	/**
	 * Set when a fixed sequence id was given; advance and createRenderer then stop picking a
	 * sequence from the definition.
	 */
	private boolean locked;
	/**
	 * Id of the definition last rendered; -1 forces a reload and a fresh static model on the next
	 * createRenderer.
	 */
	private int lastModel = -1;
	private byte moveType;
	/**
	 * Frame and definition id of the model now placed in the scene; createRenderer compares them
	 * so an unchanged model is not added again.
	 */
	private int cachedIndex;
	static int reinitCount = 0;
	static int walkCount = 0;
	static int resetCalls = 0;
	private SceneRenderer renderer;

	protected final void finalize() {
		++finalizeCalls;
		if (this.buffer != null)
			this.buffer.release();
	}

	/**
	 * Steps the animation up to the present cycle and queues every frame it passes with
	 * SpriteQueue.queueSprite at (x, y); only guard 3337 does any work. When the sequence ends
	 * with no valid loop-back frame, tile becomes null and the outer loop reloads one, while a
	 * locked walker stops with no sequence.
	 */
	private final void advance(int x, int y, int guard) {
		boolean cont = client.drawRectCalls != 0;
		if (guard != 3337)
			return;
		++walkCount;
		while (true) {
			if (this.tile == null) {
				if (this.locked)
					return;
				this.reload(-1, 0);
				if (this.tile == null)
					return;
			}
			// Cycles elapsed since the current frame began. stepsLeft holds that start cycle, so
			// with GameClock.cycle 500 and stepsLeft 420, remain is 80.
			int remain = -this.stepsLeft + GameClock.cycle;
			boolean checkFirst = true;
			// After a long pause, skip whole loops of the sequence at once
			if (remain > 100 && this.tile.shadowMode > 0) {
				// First frame of the repeating tail: with 10 frames and shadowMode 3, frames 7 to
				// 9 loop.
				int wrap = -this.tile.shadowMode + this.tile.tileSprites.length;
				if (cont) {
					remain -= this.tile.tileKinds[this.pathIndex];
					this.pathIndex++;
				}
				while (wrap > this.pathIndex && remain > this.tile.tileKinds[this.pathIndex]) {
					remain -= this.tile.tileKinds[this.pathIndex];
					this.pathIndex++;
				}
				if (wrap <= this.pathIndex) {
					int loopLength = 0;
					int i = wrap;
					if (cont) {
						loopLength += this.tile.tileKinds[i];
						i++;
					}
					for (; this.tile.tileSprites.length > i; i++)
						loopLength += this.tile.tileKinds[i];
					// Inside the loop, drop whole passes: remain 250 over a 60-cycle loop leaves
					// 10.
					remain %= loopLength;
				}
				this.nextIndex = 1 + this.pathIndex;
				if (this.tile.tileSprites.length <= this.nextIndex) {
					this.nextIndex -= this.tile.shadowMode;
					if (this.nextIndex < 0 || this.tile.tileSprites.length <= this.nextIndex) {
						this.nextIndex = -1;
						if (cont)
							checkFirst = false;
					}
				}
			}
			// Pass every frame whose length remain exceeds, so a frame whose length equals remain
			// stays current; checkFirst false forces one step regardless.
			while (!checkFirst || remain > this.tile.tileKinds[this.pathIndex]) {
				checkFirst = true;
				SpriteQueue.queueSprite(this.pathIndex, y, (byte) 1, false, x,
						this.tile, this.moveType);
				remain -= this.tile.tileKinds[this.pathIndex];
				this.pathIndex++;
				if (this.tile.tileSprites.length <= this.pathIndex) {
					// Past the last frame, jump back shadowMode frames to loop; landing outside
					// the range ends the sequence.
					this.pathIndex -= this.tile.shadowMode;
					if (this.pathIndex < 0 || this.tile.tileSprites.length <= this.pathIndex) {
						this.tile = null;
						if (!cont)
							break;
					}
				}
				this.nextIndex = 1 + this.pathIndex;
				if (this.tile.tileSprites.length <= this.nextIndex) {
					this.nextIndex -= this.tile.shadowMode;
					if (this.nextIndex < 0 || this.tile.tileSprites.length <= this.nextIndex)
						this.nextIndex = -1;
				}
			}
			// The sequence ran out: pick a new one and start over
			if (this.tile == null)
				continue;
			// The leftover becomes time spent in the new frame, and stepsLeft is backdated by it
			// so the next call measures from the frame's start.
			this.offset = remain;
			this.stepsLeft = GameClock.cycle - remain;
			return;
		}
	}

	/**
	 * Returns the cached Model3 for id, otherwise reads file id of group 0 from groupCache and
	 * decodes it when data exists. With no data an empty finished model is built and cached all
	 * the same. A guard below 30 also runs createDisplay.
	 */
	static final Model3 loadModel(int guard, int id) {
		++loadCalls;
		Model3 model = ((Model3) Caches.modelCache.get(id, -83));
		if (model != null)
			return model;
		byte data[] = groupCache.getFileDataOf(0, id, 1);
		if (guard < 30)
			createDisplay(57, true, -60, 111, -26);
		model = new Model3();
		if (data != null)
			model.decode(new ByteStream(data), (byte) -128);
		model.finishDecode(255);
		Caches.modelCache.put(id, true, model);
		return model;
	}

	// The particle archive: emitter definitions in group 0 (loadModel).
	static final void setArchive(GroupCache archive, byte check) {
		groupCache = archive;
	}

	/**
	 * Sets groupCache to null whatever flag is.
	 */
	public static void clearGroupCache(boolean flag) {
		if (!flag)
			groupCache = null;
		groupCache = null;
	}

	/**
	 * Removes the current render node from the scene layers at the last stored position, then
	 * drops the node and its flags; with no node placed the layers are left alone.
	 */
	final void release(int guard, Canvas3 canvas) {
		++releaseCount;
		if (this.renderNode != null) {
			NodeLink.drawLayers(this.renderNode, this.level, this.lastX, this.lastY,
					this.flags);
			this.renderNode = null;
			this.flags = null;
		}
		if (guard < 99)
			release(34, null);
	}

	/**
	 * Returns the value taken from the last built model's getCycle, 0 after a failed build, or
	 * -32768 before any build.
	 */
	final int getHeightOffset(byte guard) {
		if (guard <= 23)
			reload(-105, -39);
		++getterCalls;
		return this.heightOffset;
	}

	/**
	 * Builds the model to draw at (x, y). Returns null in three cases: the definition no longer
	 * resolves (any placed node is removed first), guard is nonzero, or cacheOnly is set with
	 * nothing to add. addToScene survives only when the object is visible and the level value for
	 * lastRegion is nonzero. The definition must also have changed or, at level value 2 or more,
	 * the frame changed or blending is pending.
	 */
	final SceneRenderer createRenderer(boolean addToScene, int renderFlags, int x, int y, int guard, Canvas3 canvas, boolean cacheOnly) {
		boolean cont = client.drawRectCalls != 0;
		++tickCalls;
		ObjectDefinition4 def = NpcRefs.npcTypes.get(this.defId, (byte) 125);
		if (def.modelIds != null)
			def = def.resolveVariant(-1, ParticleEmitter2.lastEffect);
		if (def == null) {
			this.release(116, canvas);
			this.cachedIndex = -1;
			this.lastFlagOb = -1;
			this.lastModel = -1;
			return null;
		}
		// A new definition id means a new sequence and a stale static renderer, unless the
		// sequence is locked.
		if (this.locked == false && this.lastModel != def.id) {
			this.renderer = null;
			this.reload(-1, 0);
		}
		this.advance(x, y, 3337 + guard);
		if (addToScene) {
			addToScene &= this.visible
					& Preferences.instance.getLevelValue(TerrainLightmap.lastRegion, (byte) 91) != 0;
			addToScene &= this.lastFlagOb != def.id
					|| (this.tile != null
							&& Preferences.instance.getLevelValue(TerrainLightmap.lastRegion, (byte) 91) >= 2
							&& (this.cachedIndex != this.pathIndex || ((this.tile.enabled2 || ActionEvent2.alwaysBlend)
									&& this.pathIndex != this.nextIndex)));
		}
		if (guard != 0)
			return null;
		if (cacheOnly && !addToScene) {
			this.lastModel = def.id;
			return null;
		}
		// Take the old placement out first and clear the markers, so a failed build leaves nothing
		// recorded.
		if (addToScene) {
			NodeLink.drawLayers(this.renderNode, this.level, this.lastX, this.lastY,
					this.flags);
			this.lastFlagOb = -1;
			this.cachedIndex = -1;
		}
		// grid is this object's level and far the one above it; level 3 has none above.
		TileGrid2 grid = (WidgetUtil.widgets[this.level]);
		TileGrid2 far;
		if (this.flipped) {
			far = AbstractWidget.slots[0];
			if (cont)
				far = this.level < 3 ? (WidgetUtil.widgets[1 + this.level]) : null;
		} else
			far = this.level < 3 ? (WidgetUtil.widgets[1 + this.level]) : null;
		SceneRenderer model = null;
		if (this.tile != null) {
			if (addToScene)
				renderFlags |= 262144;
			// Type 11 is built as type 10 with 4 added to sizeExtra, here and in getWorldModel
			// below.
			model = def.buildModelWithEffects(
					canvas, this.nextIndex, this.lastY, far,
					grid.sampleAt(this.lastX, this.lastY), grid, this.offset,
					this.pathIndex,
					this.typeId != 11 ? this.sizeExtra : this.sizeExtra + 4,
					renderFlags, this.typeId == 11 ? 10 : this.typeId, this.lastX,
					this.tile, 2);
			if (model != null) {
				if (addToScene) {
					if (this.flags == null)
						this.flags = new boolean[4];
					this.renderNode = model.createRenderNode(this.renderNode);
					LayerPlacer.place(this.renderNode, this.level, x, y, this.flags);
					this.lastFlagOb = def.id;
					this.cachedIndex = this.pathIndex;
				}
				this.heightOffset = model.getCycle();
				if (cont) {
					this.flags = null;
					this.renderNode = null;
					this.heightOffset = 0;
				}
			} else {
				this.renderNode = null;
				this.flags = null;
				this.heightOffset = 0;
			}
			this.renderer = null;
		} else {
			// Reuse the static renderer only when it exists, already has every requested flag bit
			// and belongs to this definition. Requesting flags 5 from a renderer with flags 4
			// gives 5 & 4 = 4, so it rebuilds with 5 | 4 = 5.
			if ((this.renderer == null || (renderFlags != (renderFlags & this.renderer
					.getFlags())))
					|| -this.lastModel != -def.id) {
				if (this.renderer != null)
					renderFlags |= this.renderer.getFlags();
				ClientConfig result = def.getWorldModel(
						grid,
						this.typeId != 11 ? this.typeId : 10,
						this.lastX,
						~this.typeId != -12 ? this.sizeExtra : 4
								+ this.sizeExtra, 31302, canvas,
						this.lastY, addToScene,
						grid.sampleAt(this.lastX, this.lastY), far, renderFlags);
				if (result != null) {
					this.renderer = model = result.renderer;
					if (addToScene) {
						this.flags = null;
						this.renderNode = result.node;
						LayerPlacer.place(this.renderNode, this.level, x, y, null);
						this.cachedIndex = -1;
						this.lastFlagOb = def.id;
					}
					this.heightOffset = model.getCycle();
				} else {
					this.flags = null;
					this.renderNode = null;
					this.heightOffset = 0;
					this.renderer = null;
				}
			} else
				model = this.renderer;
		}
		// Record position and definition so later calls can remove this placement and detect
		// changes.
		this.lastX = x;
		this.lastY = y;
		this.lastModel = def.id;
		return model;
	}

	/**
	 * Creates a Buffer2 at the current cycle when the model has effects or sprites and no live
	 * buffer exists. It then targets the model at rect, updates the buffer with those lists when
	 * update is set or else only advances it, and sets its bounds from moveType, angle and
	 * position.
	 */
	final void draw(Canvas3 canvas, Canvas4 rect, int x, int y, SceneRenderer model, int z, int angle, byte guard, boolean update) {
		++drawCalls;
		ColorTable[] effects = model.getEffects();
		PathNode[] sprites = model.getSprites();
		if ((this.buffer == null || this.buffer.finished)
				&& (effects != null || sprites != null)) {
			ObjectDefinition4 def = NpcRefs.npcTypes.get(this.defId, (byte) 64);
			if (def.modelIds != null)
				def = def.resolveVariant(-1,
						ParticleEmitter2.lastEffect);
			if (def != null)
				this.buffer = Buffer2.create(GameClock.cycle, true);
		}
		if (guard >= -11)
			this.heightOffset = -28;
		if (this.buffer != null) {
			model.setRenderTarget(rect);
			if (update) {
				this.buffer.update(canvas, GameClock.cycle, effects, sprites, false);
				if (client.drawRectCalls != 0)
					this.buffer.advance(GameClock.cycle);
			} else
				this.buffer.advance(GameClock.cycle);
			this.buffer.setBounds(this.moveType, angle, y, z, x);
		}
	}

	/**
	 * With guard -81 or lower, runs createRenderer at the stored position with cacheOnly set, so a
	 * model is built and placed only when the scene needs one.
	 */
	final void placeAt(byte guard, Canvas3 canvas) {
		++reinitCount;
		if (guard <= -81)
			createRenderer(true, 262144, this.lastX, this.lastY, 0, canvas,
					true);
	}

	final boolean isVisible(int guard) {
		if (guard < 73)
			return false;
		++queryCalls;
		return this.visible;
	}

	/**
	 * Chooses a sequence and starting frame. With sequenceId -1 the id comes from mapIconSetId or
	 * a random entry of randomModelIds, taken from the resolved definition or otherwise the
	 * unresolved one. It returns early when the current sequence is already one of those entries.
	 * A final id of -1 clears tile.
	 */
	private final void reload(int sequenceId, int minNext) {
		boolean cont = client.drawRectCalls != 0;
		++resetCalls;
		boolean solid1 = false;
		resolve: if (sequenceId == -1) {
			ObjectDefinition4 base = NpcRefs.npcTypes.get(this.defId, (byte) 127);
			ObjectDefinition4 mn = base;
			if (base.modelIds != null)
				base = base.resolveVariant(-1,
						ParticleEmitter2.lastEffect);
			if (base == null)
				return;
			// Keep the unresolved definition only when the variant differs from it
			if (base == mn)
				mn = null;
			if (base.randomModelIds == null) {
				if (base.mapIconSetId != -1) {
					if (base.id == this.lastModel)
						break resolve;
					solid1 = base.isSolidObject;
					sequenceId = base.mapIconSetId;
					if (!cont)
						break resolve;
				}
				if (mn != null && mn.randomModelIds != null) {
					if (this.tile != null
							&& mn.hasModelId(-84, this.tile.lastIndex))
						return;
					sequenceId = mn.getRandomModelId((byte) 39);
					if (mn.id == this.lastModel)
						break resolve;
					solid1 = mn.isSolidObject;
					if (!cont)
						break resolve;
				}
				if (mn == null
						|| mn.mapIconSetId == -1
						|| this.lastModel == mn.id)
					break resolve;
				solid1 = mn.isSolidObject;
				sequenceId = mn.mapIconSetId;
				if (!cont)
					break resolve;
			}
			if (this.tile != null && base.hasModelId(-84, this.tile.lastIndex))
				return;
			sequenceId = base.getRandomModelId((byte) 39);
			if (base.id != this.lastModel)
				solid1 = base.isSolidObject;
		}
		if (~sequenceId == 0) {
			this.tile = null;
			return;
		}
		this.renderer = null;
		// Same sequence as loaded: when its sizeX is 0 the current frame is kept, otherwise
		// playback restarts below.
		if (this.tile != null && sequenceId == this.tile.lastIndex) {
			if (~this.tile.sizeX == -1)
				return;
		} else
			this.tile = ClientGlobals.musicPlayer.getSequence(sequenceId, (byte) -109);
		if (this.tile.tileSprites == null) {
			this.tile = null;
			return;
		}
		if (!solid1) {
			this.pathIndex = 0;
			this.offset = 1;
			if (cont) {
				this.pathIndex = (int) (Math.random() * this.tile.tileSprites.length);
				// Random point within the frame, 1-based: a frame of length 8 gives an offset from
				// 1 to 8.
				this.offset = 1 - -((int) (Math.random() * (this.tile.tileKinds[this.pathIndex])));
			}
		} else {
			this.pathIndex = (int) (Math.random() * this.tile.tileSprites.length);
			this.offset = 1 - -((int) (Math.random() * (this.tile.tileKinds[this.pathIndex])));
		}
		this.nextIndex = 1 + this.pathIndex;
		// No next frame when minNext exceeds it or it runs past the end; unlike advance, this does
		// not wrap by shadowMode.
		if (minNext > this.nextIndex
				|| this.tile.tileSprites.length <= this.nextIndex)
			this.nextIndex = -1;
		// Backdate the frame start by offset so advance counts the offset as already elapsed.
		this.stepsLeft = -this.offset + GameClock.cycle;
	}

	/**
	 * Creates and initialises a ClipBoundsY for id; unless skipSetup is set, stores first, second
	 * and third in its three value fields.
	 */
	static final void createDisplay(int third, boolean skipSetup, int second, int id, int first) {
		++spawnCount;
		ClipBoundsY display = ClipBoundsY.create(1248116640, id, 10);
		display.init(12142);
		if (skipSetup)
			return;
		display.intValue = first;
		display.secondValue = second;
		display.thirdValue = third;
	}

	/**
	 * Locks the walker so the definition no longer picks its sequence; with guard above 18 it then
	 * loads sequenceId.
	 */
	final void hide(byte guard, int sequenceId) {
		this.locked = true;
		++initCalls;
		if (guard <= 18)
			return;
		reload(sequenceId, 0);
	}

	// Quintic smoothstep: 6t^5 - 15t^4 + 10t^3
	static final float smooth(float t, int guard) {
		if (guard != 10)
			return -0.38661346F;
		++easeCalls;
		return t * (t * t) * (t * (t * 6.0F - 15.0F) + 10.0F);
	}

	/**
	 * Marks the object visible only when the canvas supports shadows, the definition casts shadows
	 * and the object is not flipped. A given sequenceId locks the walker to that sequence, while
	 * -1 lets the definition choose. heightOffset stays -32768 until a model is built.
	 */
	Walker(Canvas3 canvas, ObjectDefinition4 def, int type, int size, int moveType,
			int level, int x, int y, boolean flipped, int sequenceId) {
		this.heightOffset = -32768;
		this.lastFlagOb = -1;
		this.cachedIndex = -1;
		this.locked = false;
		this.flipped = false;
		this.typeId = type;
		this.flipped = flipped;
		this.sizeExtra = size;
		this.lastX = x;
		this.moveType = (byte) moveType;
		this.lastY = y;
		this.level = (byte) level;
		this.defId = def.id;
		this.visible = (canvas.supportsShadows() && def.castsShadow && !this.flipped);
		if (sequenceId != -1)
			this.locked = true;
		this.reload(sequenceId, 0);
	}

	// TileDefinition's name for hide.
	final void update(byte guard, int sequenceId) {
		hide(guard, sequenceId);
	}
}
