/** The camera's zoom offset, eased toward -24 by ModelData.smoothZoom. */
final class CameraZoom {
	static float offset;
}
