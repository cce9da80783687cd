/** Zoom of the fixed-size view, far end (script 6200). */
final class ZoomDefaults {
	static short fixedFar = 205;
}
