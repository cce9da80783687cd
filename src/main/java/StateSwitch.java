/** Sets the game state (SphereMapEffect.pendingState; 10 is in game). */
final class StateSwitch {
	static final void setState(int check, int state) {
		SphereMapEffect.pendingState = state;
	}
}
