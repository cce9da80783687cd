/**
 * The world map's marker font (MenuWidget.drawMenuTooltip).
 */
final class FontCache {
	static FileLoader cacheEntry;
}
