/** Scene and map view settings. */
final class ViewSettings {
	/** Scene tile size, the occluder culling distance. */
	static int ambientCalls;
	/** Map zoom: marker offsets are scaled by 256 / (zoom + 256). */
	static int zoom;
}
