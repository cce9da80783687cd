/** Set when the camera zoom steps in or out (LayerType.applyCameraZoom, LightingState.resetCameraState). */
final class ViewFlags {
	static boolean changed;
}
