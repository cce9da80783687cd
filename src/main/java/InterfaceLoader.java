/** Loads an interface group opened under a component and runs its animations (SceneObjectDecoder.updateEntities). */
final class InterfaceLoader {
	static final void load(boolean check, int group) {
		if (FrameTransform.isVisible(group, 0)) {
			SceneObjectDecoder.updateEntities(-1, ModelBuilder.modelData[group], 0);
		}
	}
}
