/**
 * World-map settings that scripts change.
 */
final class MapSettings {
	/** The first value that script 5426 sets. */
	static int primaryValue;

	/**
	 * Flashes every marker of one element category, as ScreenNode.resetState does for one element.
	 */
	static final void selectCategory(int check, int category) {
		Bzip2Decoder.pendingBits = category;
		TempCounters.tempCounterAf = 100;
		HslColor.pendingCount = 3;
		WidgetRenderer2.noneValue = -1;
	}
}
