/** The selected entry of a list, -1 for none (ScaleFilter.resetTextureState clears it). */
final class Input {
	static int selectedIndex = -1;
}
