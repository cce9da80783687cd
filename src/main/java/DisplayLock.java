/** The lock around the display (GameShell.displayLock): held while a display is in use, released by ConfigDecoder.shutdownDisplay. */
final class DisplayLock {
	boolean held;

	final void release(boolean check) {
		held = false;
	}
}
