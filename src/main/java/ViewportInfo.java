/** Height of the scene view inside the canvas; ViewportBase.updateLayout sets it with the width. */
final class ViewportInfo {
	static int viewHeight;
}
