/**
 * Edges of the map view that markers are pinned inside when they point off it.
 */
final class ScreenBounds {
	static int screenX;
	static int screenY;
	static int zoomX;
	static int clipBottom;
}
