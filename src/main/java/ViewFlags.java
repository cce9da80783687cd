/** Set when the camera zoom steps in or out or the camera is placed (LayerType.applyCameraZoom, LightingState.resetCameraState, SceneState.setCameraPosition). */
final class ViewFlags {
	static boolean changed;
	/** The view switch that SmoothFilter.applyParams sets. */
	static boolean enabled;
}
