/** After a long blocking draw, restarts the shell's frame clock so the lost time is not caught up. */
final class Timing {
	static final void update(int check) {
		LoginSession.currentStream.reset(-19014);
	}
}
