/** Scene lighting: the light intensity that scripts set (5424). */
final class Lighting {
	static int intensity;
}
