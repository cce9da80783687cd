// The highest world id of the list SpriteTile.decodeSettings read.
final class ne {
	static int a;
}
