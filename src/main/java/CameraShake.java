/** The random range of each camera shake axis (the amplitude is TerrainCamera.shakeAmplitude). */
final class CameraShake {
	static int[] randomRange = new int[5];
}
