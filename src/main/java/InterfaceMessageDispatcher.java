/**
 * Holds shared static caches and counters, and builds menu entries for an object definition.
 * logMessage adds one entry and counts it, and clearCaches sets the static caches and tables to
 * null. drawEntityOverlays adds entries in a fixed order: first an optional targeted entry, then
 * option slots 9 down to 5, then a display-name entry, then option slots 4 down to 0, and last an
 * entry added when the component settings report the definition walkable.
 */
final class InterfaceMessageDispatcher {
	static int sessionCount = 0;
	static int tickCount;
	static LruCache entityCache = new LruCache(50);
	static int logCount;
	static TileKey buffer = new TileKey(12, 0, 1, 0);
	static byte regionTiles[][][];
	static NodeCache lookupCache = new NodeCache(64);
	static RouteState[] modelArray;

	static final void logMessage(String message, byte check) {
		// Only check -44 logs; any other value returns before the entry is added or logCount
		// changes.
		if (check != -44) {
			return;
		}
		ObjectDefinition2.addEntry("", 0, "", message, 0, -107, "");
		logCount++;
	}

	public static void clearCaches(byte check) {
		regionTiles = null;
		buffer = null;
		lookupCache = null;
		entityCache = null;
		if (check > -101) {
			lookupCache = null;
		}
		modelArray = null;
	}

	static final void drawEntityOverlays(byte check, int ignored, ObjectDefinition definition, int reserved) {
		boolean flag = client.controlFlag != 0;
		if (WidgetRenderer2.flagged) {
				EntityDefinition param = InputState2.targetParam == -1 ? null : ByteSprite.activeScene.get(InputState2.targetParam, -3934);
				// ~(32 & targetFlags) != -1 holds only when bit 32 is set: flags 32 give -33,
				// flags 0 give -1. The entry is also skipped when param exists and the
				// definition's value for that parameter already equals param.value.
				if (client.getComponentSettings(definition).hasOverlay(2) && ~(32 & InputState2.targetFlags) != -1 && (param == null || definition.getIntParam((byte) -48, InputState2.targetParam, param.value) != param.value)) {
					MenuEntries.add(definition.modelKey, 0L, false, definition.heightClass, PingWorker.hostName, FrameArchive.instanceCount, 48,
										(new StringBuffer(String.valueOf(Projectile2.currentName))).append(" -> ").append(definition.description).toString(),
										definition.varbitIndex, true, false);
					DialogManager.setCount++;
				}
		}
		tickCount++;
		int guard = -22 % ((check - -68) / 44);
		// Slots 9 to 5 run from high to low with option index slot + 1 (10 down to 6) and action
		// code 1009; a null label adds nothing.
		for (int slot = 9; slot >= 5; slot--) {
			String label = WidgetRenderer.getLabel(definition, (byte) 39, slot);
			if (label != null) {
				MenuStats.optionCount++;
				MenuEntries.add(definition.modelKey, 1 + slot, false, definition.heightClass, label, CacheIndex.getOptionValue(slot, -1, definition), 1009, definition.description, definition.varbitIndex, true, false);
			}
		}
		String name = CacheNode2.getDisplayName(definition, 64);
		if (name != null) {
			InputState.displayNameCount++;
			MenuEntries.add(definition.modelKey, 0L, false, definition.heightClass, name, definition.minimapFunction, 4, definition.description, definition.varbitIndex, true, false);
		}
		// Here slot - -1 is slot + 1, so slot 0 gives option index 1, with action code 22.
		for (int slot = 4; slot >= 0; slot--) {
			String label = WidgetRenderer.getLabel(definition, (byte) 39, slot);
			if (label != null) {
				MenuEntries.add(definition.modelKey, slot - -1, false, definition.heightClass, label, CacheIndex.getOptionValue(slot, -1, definition), 22, definition.description,
									definition.varbitIndex, true, false);
				MenuStats.optionCount++;
			}
		}
		if (client.getComponentSettings(definition).isWalkable(-1)) {
			// Without a model name, the text comes from the examine label for the current dialog
			// id.
			if (definition.modelName == null) {
				MenuEntries.add(definition.modelKey, 0L, false, definition.heightClass, ComponentFactory.examineLabel.getText(DialogManager.dialogId, (byte) 127), -1, 5, "", definition.varbitIndex, true, false);
				if (flag) {
					MenuEntries.add(definition.modelKey, 0L, false, definition.heightClass, definition.modelName, -1, 5, "", definition.varbitIndex, true, false);
				}
			} else {
				MenuEntries.add(definition.modelKey, 0L, false, definition.heightClass, definition.modelName, -1, 5, "", definition.varbitIndex, true, false);
			}
			DateUtil.parseCount++;
		}
	}
}
