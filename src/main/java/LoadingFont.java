/** Group id, in the sprite and font metric archives, of the font the loading message is drawn in. */
final class LoadingFont {
	static int id;
}
