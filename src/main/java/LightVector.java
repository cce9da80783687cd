/** Scene light direction z that scripts set (5424). */
final class LightVector {
	static int z;
}
