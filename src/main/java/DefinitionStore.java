/**
 * The lights and the frame ordering of the scene tile being drawn. clipStart holds up to four
 * lights (their outputs, from ThreadUtil.tones) and clipEnd how many are set; TileGrid2 hands both
 * to the context before it draws. pendingFrames and pendingDistances order the tile's frames by
 * their distance from the camera tile.
 */
final class DefinitionStore {
	// A server packet type of TextureLoader.getLookupTable whose opcode and size no code names.
	static IntCache intCache;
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
