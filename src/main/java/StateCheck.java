/** Game-state test of WindowLayout: true in game (10) and while its region builds (11). */
final class StateCheck {
	static final boolean isActive(byte check, int state) {
		return state == 10 || state == 11;
	}
}
