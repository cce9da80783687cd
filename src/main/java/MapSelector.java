/** Switches the scene between its main planes and the one-plane overlay (underwater) scene. */
final class MapSelector {
	static final void selectMap(boolean overlay) {
		if (overlay) {
			ValueResolver.levelData = OverlayLayer.tileGrid;
			WidgetUtil.widgets = ClipShape.overlaySlots;
		} else {
			ValueResolver.levelData = TileLayers.tiles;
			WidgetUtil.widgets = AbstractWidget.slots;
		}
	}
}
