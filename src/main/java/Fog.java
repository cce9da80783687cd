/** Scene fog colour that scripts set (5424). */
final class Fog {
	static int colour;
}
