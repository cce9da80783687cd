/** Zoom of the resizable view, far end (script 6201); the near end is ZoomLimits.resizableNear. */
final class ZoomBounds {
	static short resizableFar = 320;
}
