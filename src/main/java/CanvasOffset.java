/** Position of the game canvas inside the component that holds it. */
final class CanvasOffset {
	static int x;
	static int y;
}
