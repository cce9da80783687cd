/** Zoom of the fixed-size view, near end (script 6200). */
final class ZoomSettings {
	static short fixedNear = 256;
}
