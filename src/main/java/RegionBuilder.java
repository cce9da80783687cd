/**
 * Ends a region packet (ActorState.loadMapRegions): sets the centre of the new map area, marks it
 * static (not built from instanced chunks) and switches to the building state of the current one
 * (login screen 3 to 4, lobby 7 to 8, else buildState), which client.java runs loadStatics in.
 */
final class RegionBuilder {
	static final void build(boolean forced, int check, int centreY, int buildState, int centreX) {
		MapLoadState.centreX = centreX;
		MapCentre.centreY = centreY;
		InstanceState.mode = 0;
		int state = SphereMapEffect.pendingState;
		StateSwitch.setState(-22149, state == 3 ? 4 : state == 7 ? 8 : buildState);
	}
}
