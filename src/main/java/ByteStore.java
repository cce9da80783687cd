/** The step BaseTexture.drift drifts by, turning at ±60. */
final class ByteStore {
	static int driftStep = 2;
}
