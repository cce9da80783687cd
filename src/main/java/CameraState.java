/** Session values: an account value that scripts read, and camera placement state. */
final class CameraState {
	/** An account value that scripts read (6907). */
	static int accountValue;
	/** Set when the local player is placed anew (ViewTracker.onLocalMove); the frame loop clears it. */
	static boolean moved;

	// LinkedNode2's name for StateSwitch.setState.
	static final void setState(int check, int state) {
		StateSwitch.setState(check, state);
	}

	/**
	 * Called last in a region load, after the game state is set (StaticElementLoader.loadStatics).
	 * The first commit shows only this call, so what it does is not recovered; it does nothing: the
	 * camera follows the player from the login on (LinkedNode2.resetState sets its mode,
	 * CameraScroller.updateCamera eases it after him each frame) without it.
	 */
	static final void reset(byte check) {
	}
}
