final class Constants {
	// The packet that drops a dragged component onto another (Transform.pushActorFields); the files give no opcode.
	static TypeFactory defaultMessage;

	/** False for an element or element category that scripts hid from the world map. */
	static final boolean isShown(byte check, CharTable element) {
		if (MapElementFilters.hiddenElements.get(-1, element.id) != null)
			return false;
		return element.group == -1 || MapCategoryFilters.hiddenCategories.get(-1, element.group) == null;
	}
}
