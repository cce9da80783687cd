final class MousePosition {
	/** The pointer's y when the drag of ClientStateProbe.activeWidget began. */
	static int startY;

	/**
	 * Opens interface interfaceId inside component componentId and, when runListeners is set, runs
	 * the load listeners of its components.
	 */
	static final Helper open(int type, byte check, int componentId, int interfaceId, boolean runListeners) {
		Helper helper = new Helper();
		helper.linkedId = interfaceId;
		helper.type = type;
		MidiSynth.voiceCache.put(componentId, -1, helper);
		ObjectDefinition parent = ComponentLookup.find(componentId, (byte) 71);
		if (parent != null) {
			CollisionBox.markVisible(parent, 0);
		}
		if (runListeners) {
			ScriptInterpreter.dispatchGroupListeners(interfaceId);
		}
		return helper;
	}

	/**
	 * Draws the mouse-over text at the top left of the screen while no menu is open
	 * (RenderState.renderFrame): the label of the default entry, the newest of the menu being built,
	 * formatted as the open menu draws its rows. Nothing is drawn without entries or while a
	 * component is dragged.
	 */
	static final void render(int check, Canvas3 canvas) {
		if (MenuCounters.seedCount <= 0 || ClientStateProbe.activeWidget != null) {
			return;
		}
		ChatRecord entry = (ChatRecord) MenuEntries.pool.last((byte) 66);
		if (entry == null) {
			return;
		}
		String label = RsaKeyHolder.formatDisplayName(92, entry);
		SpriteHolder.spriteCache.drawFormatted(4, 15, label, GlyphSet.current, MenuTextClip.iconOffsets, 0xffffffff, (byte) 118, 0);
	}
}
