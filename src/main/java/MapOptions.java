/** A world-map option that scripts switch on and off and read back. */
final class MapOptions {
	static boolean enabled;
}
