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
}
