/** Scene fog distance that scripts set (5424). */
final class FogSettings {
	static int distance;
}
