/** The minimap's state: 2 and 5 hide the map (drawMinimap then only fills the clip shape). */
final class InputState3 {
	static int mode;
}
