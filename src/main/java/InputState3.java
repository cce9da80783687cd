/** The minimap's state: 2 and 5 hide the map (drawMinimap then only fills the clip shape). */
final class InputState3 {
	static int mode;
	/** Reset to 0 with the scene's statics (TileRenderer3.resetStatics). */
	static int counter;
}
