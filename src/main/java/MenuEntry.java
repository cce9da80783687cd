/**
 * Holds one world or login entry's strings and numbers. Its statics drive the right-click
 * selection path: selectItem records the chosen item and id, then may call handleSelection. That
 * runs only while WidgetRenderer2.flagged is set, fires the item's script and clears the selection
 * state. resetMenus drops the shared menuSlots array.
 */
final class MenuEntry {
	/** Closes the open right-click menu. */
	static final void close(byte arg0) {
		MenuFlags.menuOpen = false;
	}
	/** Screen x of the drag parent's area (PlayerInput.handleDrag). */
	static int areaX;

	String label;

	int worldId;

	static int nextId;

	String host;

	static int loginCount;

	static int selectedIndex = -1;

	String token;

	/**
	 * Stamped from RangeTracker at construction and again by each setDetails.
	 */
	int sessionTime = RangeTracker.nextCounter(-107);

	int category;

	int flags;

	int mode;

	static int updateCount;

	static ModelData2[] menuSlots = new ModelData2[4];

	String address;

	static boolean ready = false;

	String description;

	static final void handleSelection(byte arg0) {
		updateCount++;
		if (!WidgetRenderer2.flagged)
			return;
		// Run only when the flag is set; clearing it below makes later calls return early until it
		// is set again.
		ObjectDefinition target = ComponentLookup.find(ValueTable.pendingCount, -1,
				ActorUpdater.selectedId);
		// The script event fires only when the found definition has cornerModels.
		if (target != null && target.cornerModels != null) {
			ActionEvent2 event = new ActionEvent2();
			event.arguments = target.cornerModels;
			event.source = target;
			ScriptInterpreter.loadScript(event);
		}
		GlTexture.pendingState = -1;
		TargetState.selectedSlot = -1;
		// The -25 sent by selectItem does not exceed -24, so that path keeps menuSlots.
		if (arg0 > -24)
			resetMenus(true);
		WidgetRenderer2.flagged = false;
		if (target != null)
			CollisionBox.markVisible(target, 0);
	}

	public static void resetMenus(boolean arg0) {
		if (arg0)
			selectedIndex = -19;
		menuSlots = null;
	}

	final void setDetails(String arg0, byte arg1, int arg2, int arg3,
			String arg4, String arg5, String arg6, int arg7, String arg8) {
		sessionTime = RangeTracker.nextCounter(-121);
		loginCount++;
		mode = arg3;
		address = arg4;
		description = arg8;
		category = arg2;
		// Any value but 2 clears menuSlots, leaving selectedIndex alone.
		if (arg1 != 2)
			resetMenus(false);
		// The world id is copied from ConfigStore at call time, not passed in.
		worldId = ConfigStore.store.worldId;
		token = arg0;
		flags = arg7;
		host = arg5;
		label = arg6;
	}

	static final void selectItem(int id, ObjectDefinition item, int decodeValue,
			boolean arg3) {
		SoundFilter.activeTone = item;
		SelectionInfo.lastId = id;
		nextId++;
		ChannelDecoder.decodeState = decodeValue;
		if (!arg3)
			handleSelection((byte) -25);
	}

	MenuEntry(int mode, int category, String description, String address,
			String token, String host, int flags, String label) {
		this.label = label;
		this.host = host;
		this.address = address;
		this.flags = flags;
		worldId = ConfigStore.store.worldId;
		this.mode = mode;
		this.description = description;
		this.category = category;
		this.token = token;
	}
}
