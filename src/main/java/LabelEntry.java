/** A text shown on a tile until GameClock.cycle reaches expiresAt (LandscapeGrid.queueLabel). */
final class LabelEntry extends LinkedNode3 {
	int expiresAt;
	String text;
	int size;
	int land;
	int colour;
	int x;
	int y;
}
