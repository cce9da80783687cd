/**
 * The view-depth plane of a hardware toolkit's camera: a point's depth is its dot product with
 * the normal plus the distance.
 */
final class DepthPlane {
	float normalX;
	float normalY;
	float normalZ;
	float distance;
}
