/** A zoom of the game view that scripts set (6201) and read (6204). */
final class ZoomLimits {
	static short resizableNear = 256;
}
