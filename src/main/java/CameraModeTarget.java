/** The camera pitch that the mode 5 move eases towards. */
final class CameraModeTarget {
	static int mode;
}
