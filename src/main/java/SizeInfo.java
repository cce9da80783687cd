/** Scripted camera look-at: scene tile y. */
final class SizeInfo {
	static int sizeI;
}
