/** Number of scene occluders in ChatHandler.panels. */
final class PanelCounter {
	static int count;
}
