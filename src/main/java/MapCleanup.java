/** Starts a region load over (ActorState.loadMapRegions): no load stage reached yet. */
final class MapCleanup {
	static final void reset(int check) {
		MapLoadState.stage = 0;
	}
}
