final class OverlayManager {

	// Runs the load (mode 0) or unload (mode 1) listeners of every component of an interface, once it is loaded.
	static final void showOverlay(int mode, int check, int interfaceId) {
		if (FrameTransform.isVisible(interfaceId, 0)) {
			ProducingGraphicsBuffer.processEntities(mode, ModelBuilder.modelData[interfaceId], false);
		}
	}
}
