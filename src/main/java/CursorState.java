/** Where the click cross of ResourceCache3.drawCompass is drawn: x here, y in LiveState.mouseY. */
final class CursorState {
	static int mouseX;
}
