/**
 * The lights and the frame ordering of the scene tile being drawn. clipStart holds up to four
 * lights (their outputs, from ThreadUtil.tones) and clipEnd how many are set; TileGrid2 hands both
 * to the context before it draws. pendingFrames and pendingDistances order the tile's frames by
 * their distance from the camera tile.
 */
final class DefinitionStore {
	// The server packet of a whole inventory (update). No file names its opcode or size; these are
	// this project's choice, and the stand-in follows them.
	static IntCache intCache = new IntCache(83, -2);
	/** The inventory definitions (sizes). */
	static InventoryTypeLoader definitions = new InventoryTypeLoader();
	/** The inventories by id; the second table holds the alternate copies (lookup's alternate flag). */
	static NodeCache inventories = new NodeCache(128);
	static NodeCache alternateInventories = new NodeCache(128);
	/** The definitions whose sprites <img=n> tags show (NodeCache.buildImageTags); set by whoever loads them. */
	static SlotDefinitions sceneData;

	/**
	 * Lays component out again inside its parent, or inside the game canvas when it has none
	 * (scripts that move or resize it).
	 */
	static final void relayout(ObjectDefinition component, byte check) {
		// ruleIndex is a component's width and brightness its height (script ops 1502, 1503); the
		// layouts take the parent's height first (TerrainShader.layoutWidget, TrigTables.layoutWidget).
		int width = TileRenderer3.cullMode;
		int height = CanvasHeight.height;
		if (component.mapFunction != -1) {
			ObjectDefinition parent = ComponentLookup.find(component.mapFunction, (byte) 71);
			if (parent == null) {
				return;
			}
			width = parent.ruleIndex;
			height = parent.brightness;
		}
		TerrainShader.layoutWidget(component, height, width, false, (byte) 113);
		TrigTables.layoutWidget(height, width, component, (byte) -122);
	}

	/** Lays the root interface group out again at the game canvas size (after WaterProgram.reloadPrograms opens a new root). */
	static final void refresh(boolean defer, boolean check) {
		if (ProgramUtil.activeGroupId != -1) {
			BorderPanel.handleSelect(-2, ProgramUtil.activeGroupId, CanvasHeight.height, TileRenderer3.cullMode, defer);
		}
	}

	/** The inventories that changed since the open interface last heard of them (transmit). */
	private static int[] changed = new int[32];
	private static int changedCount;

	/**
	 * The inventory packet (intCache): the inventory's id and slot count (shorts), then each slot's
	 * item id plus one (a short, 0 for an empty slot) and count (an int). The inventory is put in
	 * place of the one held and counted as changed.
	 */
	static final void update(PacketBuffer in) {
		int id = in.readUnsignedShort((byte) -120);
		int slots = in.readUnsignedShort((byte) -120);
		FrameSet2 items = new FrameSet2();
		items.frameIds = new int[slots];
		items.values = new int[slots];
		for (int slot = 0; slot < slots; slot++) {
			items.frameIds[slot] = in.readUnsignedShort((byte) -120) - 1;
			items.values[slot] = in.readInt(-1);
		}
		FrameSet2 held = lookup(id, false, 27628);
		if (held != null) {
			held.unlink(30604);
		}
		inventories.put((long) id, -1, items);
		if (changedCount < changed.length) {
			changed[changedCount++] = id;
		}
	}

	/**
	 * Once the open interface is loaded, each of its components whose inventory triggers
	 * (vertexOffsets, script op 1414) name a changed inventory queues its inventory listener
	 * (shadowModels) for the tick's script events (FrameRenderer.update).
	 */
	static final void transmit() {
		int group = ProgramUtil.activeGroupId;
		if (changedCount == 0 || group == -1 || !FrameTransform.isVisible(group, 0)) {
			return;
		}
		for (ObjectDefinition component : ModelBuilder.modelData[group]) {
			if (component == null || component.shadowModels == null || component.vertexOffsets == null) {
				continue;
			}
			search: for (int trigger : component.vertexOffsets) {
				for (int i = 0; i < changedCount; i++) {
					if (trigger == changed[i]) {
						ActionEvent2 event = new ActionEvent2();
						event.source = component;
						event.arguments = component.shadowModels;
						WidgetEventQueue.events.add(event, 31316);
						break search;
					}
				}
			}
		}
		changedCount = 0;
	}

	/** The inventory with this id, or null when the server sent none. */
	static final FrameSet2 lookup(int id, boolean alternate, int check) {
		return (FrameSet2) (alternate ? alternateInventories : inventories).get(check, (long) id);
	}
	Clip[] clipStart = new Clip[4];
	int clipEnd;
	// A tile can list no more frames than the scene holds (AnimationFrames.frames).
	AnimationFrame[] pendingFrames = new AnimationFrame[5000];
	int[] pendingDistances = new int[5000];
	// x, y and depth of a projected point.
	int[] projectBuffer = new int[3];
}
