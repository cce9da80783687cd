/** Sky colour that scripts set (5424). */
final class SkySettings {
	static int colour;
}
