/**
 * Screen bounds of a map marker drawn by MenuWidget.drawMenuTooltip: its icon and its text box,
 * kept so that a click can find the marker.
 */
final class LinkedEdge extends CacheNode2 {
	TileCache marker;
	int iconLeft;
	int iconTop;
	int iconRight;
	int iconBottom;
	int textLeft;
	int textTop;
	int textRight;
	int textBottom;

	LinkedEdge(TileCache marker) {
		this.marker = marker;
	}
}
