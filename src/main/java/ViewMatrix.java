/**
 * The camera's right and up axes in world space, which billboards are built along.
 */
final class ViewMatrix {
	float rightX;
	float rightY;
	float rightZ;
	float upX;
	float upY;
	float upZ;

	// The rows of the view rotation are the camera axes in world space.
	ViewMatrix(float[] columnMajor) {
		rightX = columnMajor[0];
		rightY = columnMajor[4];
		rightZ = columnMajor[8];
		upX = columnMajor[1];
		upY = columnMajor[5];
		upZ = columnMajor[9];
	}
}
