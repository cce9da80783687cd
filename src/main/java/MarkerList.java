/** The hint arrows that ActorEntity draws over their targets. */
final class MarkerList {
	static HintMarker[] markers = new HintMarker[4];
}
