/**
 * Finds an interface component by its id, the interface in the high 16 bits and the component in
 * the low 16, loading the interface first when it is not loaded yet.
 */
final class ComponentLookup {

	static final ObjectDefinition find(int id, byte check) {
		int group = id >>> 16;
		if (!FrameTransform.isVisible(group, 0) || ModelBuilder.modelData[group] == null) {
			return null;
		}
		return ModelBuilder.modelData[group][id & 0xffff];
	}

	/** The dynamic child with the given index, or the component itself for index -1. */
	static final ObjectDefinition find(int id, int check, int child) {
		ObjectDefinition component = find(id, (byte) 71);
		if (child == -1) {
			return component;
		}
		if (component == null || component.childDefs == null || child >= component.childDefs.length) {
			return null;
		}
		return component.childDefs[child];
	}
}
