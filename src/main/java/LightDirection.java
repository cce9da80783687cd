/** Scene light direction x that scripts set (5424); y is CameraState.lightY, z LightVector.z. */
final class LightDirection {
	static int x;
}
