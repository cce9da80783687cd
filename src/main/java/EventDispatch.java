/**
 * Queues sound events: queueEvent appends a DefinitionLoader of kind 3 (voice volume) or 2 (area
 * volume) to TextureBuilder.slots and advances SoundEvents.count; release clears the statics.
 */
final class EventDispatch {
	static int callCount;
	static TypeFactory pool = new TypeFactory(72, -1);
	static int[] buffer;
	public static void release(boolean arg0) {
		pool = null;
		if (!arg0)
			queueEvent(79, false, 66, false, 71, 116);
		buffer = null;
	}
	static final void queueEvent(int arg0, boolean arg2, int arg3, boolean arg4, int arg5, int arg6) {
		// The event is dropped when the chosen volume is 0, arg6 is 0, arg0 is -1 or 50 events are
		// already queued.
		if ((arg2 ? Preferences.instance.voiceVolume : Preferences.instance.areaSoundVolume) != 0 && ~arg6 != -1 && ~SoundEvents.count > -51 && ~arg0 != 0)
			TextureBuilder.slots[SoundEvents.count++] = new DefinitionLoader(arg2 ? (byte) 3 : (byte) 2, arg0, arg6, arg3, arg5, 0);
		callCount++;
		if (arg4)
			pool = null;
	}
}
