/**
 * The client's millisecond clock, never running backwards, and a few per-frame holders: the
 * scene and model caches, the click-cross timer and the list of scene lights.
 */
final class FrameRenderer {
	static LruCache sceneCache = new LruCache(64);
	static LruCache modelCache = new LruCache(50);
	static IntCache levelTable;
	/** Advances 20 a tick while the click cross shows; the cross sprite is flashTimer / 100. */
	static int flashTimer;
	private static long lastTime;
	private static long correction;

	/** System time plus the sum of every backward jump seen, so it never decreases. */
	static final synchronized long getCurrentTime(int check) {
		long now = System.currentTimeMillis();
		if(now < lastTime) {
			correction += lastTime - now;
		}
		lastTime = now;
		return now + correction;
	}

	// One of the server's per-item flag bits (NoiseGenerator.isSolid): bit 0x1000.
	static final boolean checkFlag(int check, int flags, int unused) {
		return (flags & 0x1000) != 0;
	}

	/** Adds a light to the scene; its index plus one is the id that region cells hold. */
	static final void addLocation(SynthTone light) {
		if(ObjectDefinition2.stateCount < ThreadUtil.tones.length) {
			ThreadUtil.tones[ObjectDefinition2.stateCount++] = light;
		}
	}

	/**
	 * The interface input pass of the tick (GlVertexBuffer.processFrame in game, processInterface
	 * on the login and lobby screens), once the hover and drag state of the frame is cleared. While
	 * the menu is closed it is built again: the entries of the components under the pointer
	 * (InterfaceMessageDispatcher), then, when no component took the pointer, those of the scene
	 * (MenuManager), in game only. Then the frame's first press is handled: in an
	 * open menu it runs the row pressed, if any, and closes the menu; otherwise the right button
	 * opens the menu, and the left one walks to the tile under it on the minimap, picks up the
	 * component pressed (PlayerInput.handleDrag clicks or drops it on release) or clicks the scene
	 * (DefinitionCache.click).
	 */
	static final void update(int check) {
		int mouseX = SceneLoc.resetState.getSavedFlags((byte) -90);
		int mouseY = SceneLoc.resetState.getFlags((byte) -25);
		Linkable press = (Linkable) Settings2.clickQueue.first((byte) 51);
		ObjectDefinition pressed = null;
		// PlayerInput.handleDrag moves a drag on only while both are set, and no file sets them: this
		// project's reading is that this pass met the dragged component and its drag area this tick
		SoundMixer.initialized = false;
		MipmapTexture.active = false;
		DefinitionStore.transmit();
		if (!MenuFlags.menuOpen) {
			// while a component is held the menu stays as the press found it: its release without a
			// drag runs the default entry (PlayerInput.handleDrag)
			if (ClientStateProbe.activeWidget == null) {
				MenuManager.clearState(888113385);
			}
			overScene = false;
			int group = ProgramUtil.activeGroupId;
			if (group != -1 && FrameTransform.isVisible(group, 0)) {
				ObjectDefinition[] components = ComponentOrder.orders[group] != null ? ComponentOrder.orders[group] : ModelBuilder.modelData[group];
				pressed = walk(components, -1, 0, 0, TileRenderer3.cullMode > 0 ? TileRenderer3.cullMode : FixedWidth.width, CanvasHeight.height > 0 ? CanvasHeight.height : FixedHeight.height, 0, 0, mouseX, mouseY, press);
			}
			FileCache.hoverTarget = DragState.target;
			// the scene is there in game only (the login and lobby screens run this pass too), under
			// no component or within the one that shows it (content type 1337, the game screen's viewport)
			boolean scene = !HoverFlags.hovered || overScene;
			if (scene && SphereMapEffect.pendingState == 10 && ClientStateProbe.activeWidget == null) {
				MenuManager.addMenuEntries(LocationSpawn.activeRenderer, mouseY, -31424, mouseX);
			}
		} else {
			// the open menu closes (NodeLink.reset) once the pointer is more than 10 pixels off it,
			// this project's margin; else the next press went only to close it
			if (mouseX < MenuFlags.menuX - 10 || mouseX > MenuFlags.menuX + MenuFlags.menuWidth + 10 || mouseY < MenuFlags.menuY - 10 || mouseY > MenuFlags.menuY + MenuFlags.menuHeight + 10) {
				NodeLink.reset(7);
			}
			MenuSelection.index = menuRow(mouseX, mouseY);
		}
		if (press == null || ClientStateProbe.activeWidget != null) {
			return;
		}
		int button = press.getButton((byte) -44);
		int x = press.getX(1);
		int y = press.getY((byte) -31);
		// where a scene option run by this press shows its click cross (runEntry)
		CursorState.mouseX = x;
		LiveState.mouseY = y;
		if (MenuFlags.menuOpen) {
			int row = menuRow(x, y);
			MenuEntry.close((byte) -107);
			if (row != -1) {
				ChatRecord entry = (ChatRecord) MenuEntries.pool.first((byte) 66);
				for (int i = 0; i < row; i++) {
					entry = (ChatRecord) MenuEntries.pool.next(-20740);
				}
				runEntry(entry);
			}
			return;
		}
		if (button == 2) {
			if (MenuCounters.seedCount > 0) {
				OverlayPanel.layoutTooltip(x, (byte) -52, y);
			}
			return;
		}
		if (button != 0) {
			return;
		}
		if (pressed != null && pressed.sceneDepth == ParticleEmitter2.seedBase && minimapWalk(pressed, x, y)) {
			return;
		}
		if (pressed != null) {
			// The drag area is the ancestor getShape levels up, the parent when that is 0.
			ObjectDefinition area = client.findContainer(pressed);
			for (int depth = client.getComponentSettings(pressed).getShape(true); depth > 1 && area != null && client.findContainer(area) != null; depth--) {
				area = client.findContainer(area);
			}
			if (area != null) {
				ClientStateProbe.activeWidget = pressed;
				StreamBuffer2.dragParent = area;
				MenuEntry.areaX = area.screenX;
				ScrollLimit.areaY = area.screenY;
				EntityUpdater.startX = pressed.screenX;
				MousePosition.startY = pressed.screenY;
				SceneObjectDecoder.offsetX = x - pressed.screenX;
				ModelData.offsetY = y - pressed.screenY;
				NodeCache.dragTicks = 0;
				BufferPool.busy = false;
				return;
			}
		}
		DefinitionCache.click(y, (byte) -8, x);
	}

	/**
	 * The interface part of the tick on the login and lobby screens (client.doLogic), as the game
	 * tick (GlVertexBuffer.processFrame) runs it: the frame's presses are taken (movements are sent
	 * in game only, so they are dropped), the hover state is cleared, the input pass runs, then the
	 * three script event queues in their order, and a dragged component moves on.
	 */
	static final void processInterface() {
		MotionQueue.collect(SceneLoc.resetState);
		MotionQueue.samples.reset(-1);
		Canvas2.hoveredWidget = null;
		DragState.target = null;
		HoverFlags.hovered = false;
		SelectionFlags.selected = false;
		if (!MenuFlags.menuOpen) {
			MenuSelection.index = -1;
		}
		update(-29745);
		runEvents(FrameSet2.widgetEvents);
		runEvents(WidgetEventQueue.events);
		runEvents(SoundTables.queue);
		runKeyAndTimerListeners();
		if (Canvas2.hoveredWidget == null) {
			MaterialSlot.hoverTicks = 0;
		}
		if (ClientStateProbe.activeWidget != null) {
			PlayerInput.handleDrag((byte) 5);
		}
	}

	/**
	 * The listeners of typed text and of the tick, whose readers the files don't name: this
	 * project's choice runs, for each component of the open interface, its tailModels for each
	 * key press the frame took (Keyboard.swapInputQueues), with the event's keyCode and keyChar
	 * set as the console takes them (InputController), then its sideModels once a tick.
	 */
	static final void runKeyAndTimerListeners() {
		int group = ProgramUtil.activeGroupId;
		if (group == -1 || ModelBuilder.modelData[group] == null) {
			return;
		}
		for (ObjectDefinition component : ModelBuilder.modelData[group]) {
			if (component == null) {
				continue;
			}
			for (int index = 0; component.tailModels != null && index < ViewCell.eventCount; index++) {
				KeyPress press = SpriteCache.objectPool[index];
				ActionEvent2 event = new ActionEvent2();
				event.source = component;
				event.arguments = component.tailModels;
				event.keyCode = press.getKeyCode(false);
				event.keyChar = press.getKeyChar(17220);
				ScriptInterpreter.loadScript(event);
			}
			if (component.sideModels != null) {
				ActionEvent2 event = new ActionEvent2();
				event.source = component;
				event.arguments = component.sideModels;
				ScriptInterpreter.loadScript(event);
			}
		}
	}

	/** Runs a queue's script events, oldest first; one of a created child no longer in its parent's slot is dropped. */
	private static final void runEvents(ActorUpdater queue) {
		for (ActionEvent2 event = (ActionEvent2) queue.poll(0); event != null; event = (ActionEvent2) queue.poll(0)) {
			ObjectDefinition component = event.source;
			if (component.heightClass >= 0) {
				ObjectDefinition parent = ComponentLookup.find(component.modelKey, (byte) 71);
				if (parent == null || parent.childDefs == null || parent.childDefs.length <= component.heightClass || parent.childDefs[component.heightClass] != component) {
					continue;
				}
			}
			ScriptInterpreter.loadScript(event);
		}
	}

	/**
	 * Walks the components of a list whose parent is parentId as client.drawInterface draws them,
	 * clipped to x1, y1 to x2, y2: each one that holds the pointer becomes the hovered component
	 * and adds its menu entries, and a drop target under a dragged component becomes the drag
	 * target. Gives the last component that holds the press, or null.
	 */
	private static final ObjectDefinition walk(ObjectDefinition[] components, int parentId, int x1, int y1, int x2, int y2, int offsetX, int offsetY, int mouseX, int mouseY, Linkable press) {
		ObjectDefinition pressed = null;
		for (int index = 0; index < components.length; index++) {
			ObjectDefinition component = components[index];
			if (component == null || component.mapFunction != parentId || client.isHidden(component)) {
				continue;
			}
			int x = offsetX + component.previewIndex;
			int y = offsetY + component.lightLevel;
			component.screenX = x;
			component.screenY = y;
			SoundMixer.initialized |= component == ClientStateProbe.activeWidget;
			MipmapTexture.active |= component == StreamBuffer2.dragParent;
			int left = x > x1 ? x : x1;
			int top = y > y1 ? y : y1;
			int right = x + component.ruleIndex < x2 ? x + component.ruleIndex : x2;
			int bottom = y + component.brightness < y2 ? y + component.brightness : y2;
			// a layer only holds others (what it holds takes the pointer), and the scene's viewport
			// (1337) leaves the pointer and the press to the scene (MenuManager, DefinitionCache.click)
			boolean scene = component.sceneDepth == MenuWidget.baseSeed;
			if (mouseX >= left && mouseX < right && mouseY >= top && mouseY < bottom) {
				Canvas2.hoveredWidget = component;
				HoverFlags.hovered |= component.flags != 0;
				// the scene is under the pointer within its viewport until a layer drawn over it (the
				// world map's) holds the pointer, which takes it as a component does; text over it
				// (the friends list) leaves it to the scene
				HoverFlags.hovered |= !scene;
				overScene = scene || overScene && component.flags != 0;
				MaterialSlot.hoverTicks++;
				if (ClientStateProbe.activeWidget == null) {
					InterfaceMessageDispatcher.drawEntityOverlays((byte) -112, 0, component, 0);
				} else if (component != ClientStateProbe.activeWidget && client.getComponentSettings(component).isBlocked(-2659)) {
					DragState.target = component;
				}
			}
			if (!scene && press != null && press.getX(1) >= left && press.getX(1) < right && press.getY((byte) -31) >= top && press.getY((byte) -31) < bottom) {
				pressed = component;
				SelectionFlags.selected = true;
			}
			if (component.flags == 0 && left < right && top < bottom) {
				ObjectDefinition inner = walk(components, component.modelKey, left, top, right, bottom, x - component.rotationValue, y - component.tagCount, mouseX, mouseY, press);
				if (inner != null) {
					pressed = inner;
				}
				if (component.childDefs != null) {
					inner = walk(component.childDefs, component.modelKey, left, top, right, bottom, x - component.rotationValue, y - component.tagCount, mouseX, mouseY, press);
					if (inner != null) {
						pressed = inner;
					}
				}
			}
		}
		return pressed;
	}

	/** The row of the open menu at (x, y), as MenuManager.getHoverIndex bands them; -1 for none. */
	private static final int menuRow(int x, int y) {
		if (x <= MenuFlags.menuX || x >= MenuFlags.menuX + MenuFlags.menuWidth) {
			return -1;
		}
		for (int row = 0; row < MenuCounters.seedCount; row++) {
			int rowY = 16 * (MenuCounters.seedCount - 1 - row) + MenuFlags.menuY + (MenuStyle.legacy ? 33 : 31);
			if (y > rowY - 13 && y <= rowY + 3) {
				return row;
			}
		}
		return -1;
	}

	/**
	 * The minimap press at (x, y) on the component drawn as the minimap (MinimapRenderer.drawMinimap):
	 * while the map shows and the press is inside its shape, the offset from the map's centre is
	 * turned back by the rotation and scale SceneBase.drawMarker places markers with, around the
	 * same centre tile, and the tile there is walked to (ImageDecoder.writeOutput flag 1). False
	 * when nothing is walked to.
	 */
	private static final boolean minimapWalk(ObjectDefinition minimap, int x, int y) {
		int row = y - minimap.screenY;
		int col = x - minimap.screenX;
		if (InputState3.mode == 2 || InputState3.mode == 5 || MinimapState.mapImage == null || minimap.rotationSrc == null
				|| row < 0 || row >= minimap.rotationSrc.length || col < minimap.rotationSrc[row] || col >= minimap.rotationSrc[row] + minimap.modelMasks[row]) {
			return false;
		}
		int camX;
		int camY;
		int angle;
		if (FrameTransform.iterationCount != 4) {
			camX = MipmapGenerator.lastTexture.colorValue;
			camY = MipmapGenerator.lastTexture.frameIndex;
			angle = (int) RenderCacheEntry.fade + BaseTexture.drift & 16383;
		} else {
			camX = ModelHeader.loadCount;
			camY = AppearanceSpec.counterO;
			angle = (int) RenderCacheEntry.fade & 16383;
		}
		long sin = TrigTables.sinTable[angle];
		long cos = TrigTables.cosTable[angle];
		if (FrameTransform.iterationCount != 4) {
			sin = sin * 256 / (ResourceCache3.drift + 256);
			cos = cos * 256 / (ResourceCache3.drift + 256);
		}
		long sx = x - (minimap.screenX + minimap.ruleIndex / 2);
		long sy = y - (minimap.screenY + minimap.brightness / 2);
		long norm = sin * sin + cos * cos;
		// drawMarker puts the offset (dx, dy) at sx = (dy sin + dx cos) >> 14, sy = -((dy cos - dx sin) >> 14)
		int dx = (int) Math.floorDiv(sx * cos + sy * sin << 14, norm);
		int dy = (int) Math.floorDiv(sx * sin - sy * cos << 14, norm);
		// 4 map units a tile, as the markers are placed
		ImageDecoder.writeOutput(dx + camX / 128 >> 2, 1, (byte) 88, dy + camY / 128 >> 2);
		return true;
	}

	/**
	 * Runs a menu entry by its opcode, for the entries whose handlers the client has: a component
	 * option (22, 1009), the use of a component (4, which starts its targeting), a target used
	 * on a component (48, which ends it), where param1 is the component's slot, param2 its id, and
	 * a walk to a tile of the scene (58), and the options of locs, NPCs and ground items. "Use on
	 * tile" (46) and "Face here" (19) have no packet in the files.
	 */
	static final void runEntry(ChatRecord entry) {
		int opcode = entry.level;
		if (opcode != 4 && opcode != 48 && opcode != 22 && opcode != 1009) {
			// an option on the scene shows the click cross (ResourceCache3.drawCompass) where it
			// was pressed: the yellow one (sprites 0-3) for a walk, the red one (4-7) for the rest
			TileGrid3.spare = opcode == 58 ? 1 : 2;
			flashTimer = 0;
		}
		if (opcode == 17 || opcode == 45 || opcode == 44 || opcode == 1006) {
			runLocOption(entry, opcode);
		}
		if (opcode == 22 || opcode == 1009) {
			CacheUtil.handleMenuAction((int) entry.timeStamp, 2, entry.value, entry.examine, entry.weight);
		} else if (opcode == 4) {
			ObjectDefinition component = ComponentLookup.find(entry.weight, -1, entry.value);
			if (component != null) {
				SpriteLoader2 settings = client.getComponentSettings(component);
				ComponentEvents.trigger(component, settings.getFlags(false), (byte) 94, settings.tileX);
			}
		} else if (opcode == 48) {
			ObjectDefinition component = ComponentLookup.find(entry.weight, -1, entry.value);
			if (component != null) {
				ErrorReporter.handleObject(component, 30804);
			}
			MenuEntry.handleSelection((byte) -62);
		} else if (opcode == 58) {
			// "walk here" (MenuManager.addMenuEntries): the tile is param1, param2 of the scene
			ImageDecoder.writeOutput(entry.value, 0, (byte) 88, entry.weight);
		} else {
			runNpcOption(entry, opcode >= 2000 ? opcode - 2000 : opcode);
			runPlayerOption(entry, opcode >= 2000 ? opcode - 2000 : opcode);
			runItemOption(entry, opcode);
		}
	}

	/**
	 * A player's option (ResourceLoader.sendPlayerMessage: TextureCache.shapeOffsets by the
	 * option's slot; entry's id is his slot): the packet of a player's option as ClientConfig.apply
	 * writes it, the option's slot and his index, then the route to him, as FileCache's finds it.
	 */
	private static final void runPlayerOption(ChatRecord entry, int opcode) {
		for (int slot = 0; slot < TextureCache.shapeOffsets.length; slot++) {
			ActorEntity player = TextureCache.shapeOffsets[slot] == opcode ? PlayerList.players[(int) entry.timeStamp] : null;
			if (player != null) {
				ItemSlotRenderer.showMessage((byte) 118, ClientConfig.playerOptionPacket);
				Output.stream.writeByte((byte) -82, slot);
				Output.stream.writeShort((int) entry.timeStamp, 1502242504);
				int size = player.getScale(-25747);
				PathFinder.findPath(-102, 0, size, -2, player.pathX[0], 0, size, player.pathZ[0], true);
			}
		}
	}

	/** The menu opcodes of a ground item's five options (MenuManager.addMenuEntries), slots 0 to 4. */
	private static final int[] ITEM_OPTIONS = {2, 59, 3, 23, 6};

	/**
	 * A ground item's option (entry's id is the item, param1 and param2 its tile of the scene):
	 * its packet, then the route to the tile. The files hold no sender of these options; this
	 * project's choice is one client packet type of size 8 that no code of the files sends: the
	 * tile's x and y in the world, the item, the option's slot and the run key.
	 */
	private static final void runItemOption(ChatRecord entry, int opcode) {
		for (int slot = 0; slot < ITEM_OPTIONS.length; slot++) {
			if (ITEM_OPTIONS[slot] == opcode) {
				ItemSlotRenderer.showMessage((byte) 118, ComponentLayout.scratchBuffer);
				Output.stream.writeShort(entry.value + WorldOrigin.baseX, 1502242504);
				Output.stream.writeShort(entry.weight + ModelDecoder.releaseCount, 1502242504);
				Output.stream.writeShort((int) entry.timeStamp, 1502242504);
				Output.stream.writeByte((byte) 48, slot);
				Output.stream.writeByte((byte) 48, Keyboard.instance.isKeyDown(82, -125) ? 1 : 0);
				PathFinder.findPath(-102, 0, 1, -2, entry.value, 0, 1, entry.weight, true);
			}
		}
	}

	/** Whether the pointer is within the component that shows the scene (walk, this pass). */
	private static boolean overScene;

	/** The menu opcodes of an NPC's five options (LoadingScreen.addEntityMenuOptions), slots 0 to 4. */
	private static final int[] NPC_OPTIONS = {12, 60, 13, 51, 49};

	/**
	 * An NPC's option (entry's id is the NPC's index): its packet, then the route to the NPC, as
	 * FileCache sends a player's option. The files hold no sender of these options; this
	 * project's choice is the five client packet types of size 3 that no code of the files sends,
	 * in the order of the slots, each the NPC's index and the run key (as ImageDecoder.writeOutput).
	 */
	private static final void runNpcOption(ChatRecord entry, int opcode) {
		TypeFactory[] packets = {StateHolder3.handleA, PixelSampler.lookupTable, LocPlacement.typeFactory, AbstractWidget2.pool, PlasmaTexture.pixelCache};
		for (int slot = 0; slot < NPC_OPTIONS.length; slot++) {
			ActorLink link = (ActorLink) SoundState.bufferPool.get(18, entry.timeStamp);
			if (NPC_OPTIONS[slot] == opcode && link != null) {
				ItemSlotRenderer.showMessage((byte) 118, packets[slot]);
				Output.stream.writeShort((int) entry.timeStamp, 1502242504);
				Output.stream.writeByte((byte) 48, Keyboard.instance.isKeyDown(82, -125) ? 1 : 0);
				int size = link.npc.getSize(-25747);
				PathFinder.findPath(-102, 0, size, -2, link.npc.pathX[0], 0, size, link.npc.pathZ[0], true);
			}
		}
	}

	/**
	 * A loc's option (MenuManager: 17, 45 and 44 its first three, 1006 examine), where param1 and
	 * param2 are its tile of the scene and the id's high half its type, bits 14 to 18 of the low
	 * half its shape and 20 to 21 its rotation (InputState2.objectKey). The files hold no sender of
	 * these options; this project's choice is the three client packet types of size 7 that no
	 * code of the files sends, each the loc's tile (x, then y), its type and the run key, and for
	 * examine one of size 2, the type alone. The route to the loc is then found as FileCache's
	 * player option finds it (a wall by its shape and rotation, any other loc as an object of its
	 * size). The loc's fourth and fifth options (8, 1012) would need two packets more, which the
	 * files don't hold, and are not sent.
	 */
	private static final void runLocOption(ChatRecord entry, int opcode) {
		if (opcode == 1006) {
			ItemSlotRenderer.showMessage((byte) 118, RenderBuffers.byteCache);
			Output.stream.writeShort((int) entry.timeStamp, 1502242504);
			return;
		}
		int id = (int) (entry.timeStamp >>> 32);
		int shape = (int) entry.timeStamp >> 14 & 0x1f;
		int rotation = (int) entry.timeStamp >> 20 & 3;
		ItemSlotRenderer.showMessage((byte) 118, opcode == 17 ? ConfigDecoder.registry : opcode == 45 ? FileCache2.textureStore : GlTexture2.pool);
		Output.stream.writeShort(entry.value + WorldOrigin.baseX, 1502242504);
		Output.stream.writeShort(entry.weight + ModelDecoder.releaseCount, 1502242504);
		Output.stream.writeShort(id, 1502242504);
		Output.stream.writeByte((byte) 48, Keyboard.instance.isKeyDown(82, -125) ? 1 : 0);
		ObjectDefinition4 type = NpcRefs.npcTypes.get(id, (byte) 85);
		if (shape < 10) {
			PathFinder.findPath(-102, rotation, 0, shape, entry.value, 0, 0, entry.weight, true);
		} else {
			int sizeX = rotation == 1 || rotation == 3 ? type.sizeY : type.sizeX;
			int sizeY = rotation == 1 || rotation == 3 ? type.sizeX : type.sizeY;
			PathFinder.findPath(-102, 0, sizeX, -1, entry.value, 0, sizeY, entry.weight, true);
		}
	}
}
