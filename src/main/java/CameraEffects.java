/** Camera shake control. */
final class CameraEffects {
	/** Stops every camera shake axis (5507). */
	static final void reset(byte check) {
		for (int axis = 0; axis < Npc.flags.length; axis++) {
			Npc.flags[axis] = false;
		}
	}
}
