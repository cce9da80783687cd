/**
 * Drives per-cycle menu state and sends a text message. handleInput either opens a config table at
 * the map centre or syncs mode state and updates the clock. sendMessage writes a sized
 * value-and-string payload to Output.stream.
 */
final class MenuHandler {

	static int handleCount = 0;
	static int lastState = 0;
	static int sendCount = 0;
	static int updateCount = 0;

	static final void handleInput(int check) {
		updateCount++;
		// ~a != ~b is the same as a != b.
		if (!Preferences.instance.isRemoveRoofs(TerrainLightmap.lastRegion, false) && ~ConfigEntry.createCount != ~lastState) {
			ConfigTable.open(false, -127, MapCentre.centreY, 11, MapLoadState.centreX);
		} else {
			EntityBatch.syncModeState(0, LocationSpawn.activeRenderer);
			int unused = -12 % ((check - -30) / 36);
			if(~SphereMapEffect.cachedIndex != ~ConfigEntry.createCount) {
				GameClock.update((byte) -124);
			}

		}
	}

	static final void sendMessage(int check, String text, int value) {
		ItemSlotRenderer.showMessage((byte) 118, StateHolder.cacheLock);
		KeyTable.keyEventCount++;
		sendCount++;
		// The size, one plus the measured text length, goes first; the value and then the text
		// must follow in that order.
		Output.stream.writeSize((byte) -82, 1 + ResourceLoader2.measureString(1, text));
		if(check != 360) {
			handleInput(-53);
		}

		Output.stream.writeValue((byte) 116, value);
		Output.stream.writeString(text, -127);
	}
}
