/**
 * How many sound events wait in TextureBuilder.slots (at most 50).
 */
final class SoundEvents {
	static int count;
}
