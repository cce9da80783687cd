/** The fog colour of a scene that has fog. */
final class FogDefaults {
	static int colour = 0x000000;
}
