/** Centre tile y of the loaded map area; its x is MapLoadState.centreX. */
final class MapCentre {
	static int centreY;
}
