/**
 * The pure-Java toolkit's transform: output axis r is (mr0 * x + mr1 * y + mr2 * z >> 14) plus
 * the translation, the rotation terms in 2^14 fixed point (16384 stands for 1.0). Angles run 0 to
 * 16383 for a full turn.
 */
final class TileSettings extends Canvas4 {
	int m00;
	int m01;
	int m02;
	int m10;
	int m11;
	int m12;
	int m20;
	int m21;
	int m22;
	int tx;
	int ty;
	int tz;

	TileSettings() {
		this.Y();
	}

	// Identity.
	final void Y() {
		this.m00 = this.m11 = this.m22 = 16384;
		this.m01 = this.m02 = this.m10 = this.m12 = this.m20 = this.m21 = 0;
		this.tx = this.ty = this.tz = 0;
	}

	// Identity with a translation.
	final void G(int x, int y, int z) {
		this.Y();
		this.tx = x;
		this.ty = y;
		this.tz = z;
	}

	// Moves the translation by (x, y, z).
	final void GA(int x, int y, int z) {
		this.tx += x;
		this.ty += y;
		this.tz += z;
	}

	// A rotation about y alone: x becomes cos * x + sin * z, z becomes cos * z - sin * x.
	final void P(int angle) {
		this.Y();
		int cos = TrigTables.cosTable[angle & 16383];
		int sin = TrigTables.sinTable[angle & 16383];
		this.m00 = this.m22 = cos;
		this.m02 = sin;
		this.m20 = -sin;
	}

	// A rotation about z alone: x becomes cos * x - sin * y, y becomes sin * x + cos * y.
	final void XA(int angle) {
		this.Y();
		int cos = TrigTables.cosTable[angle & 16383];
		int sin = TrigTables.sinTable[angle & 16383];
		this.m00 = this.m11 = cos;
		this.m01 = -sin;
		this.m10 = sin;
	}

	// A rotation about x alone: y becomes cos * y - sin * z, z becomes sin * y + cos * z.
	final void S(int angle) {
		this.Y();
		int cos = TrigTables.cosTable[angle & 16383];
		int sin = TrigTables.sinTable[angle & 16383];
		this.m11 = this.m22 = cos;
		this.m12 = -sin;
		this.m21 = sin;
	}

	// Follows the transform with a rotation about y.
	final void setMode(int angle) {
		int cos = TrigTables.cosTable[angle & 16383];
		int sin = TrigTables.sinTable[angle & 16383];
		int x0 = this.m00;
		int x1 = this.m01;
		int x2 = this.m02;
		int x3 = this.tx;
		this.m00 = cos * x0 + sin * this.m20 >> 14;
		this.m01 = cos * x1 + sin * this.m21 >> 14;
		this.m02 = cos * x2 + sin * this.m22 >> 14;
		this.tx = cos * x3 + sin * this.tz >> 14;
		this.m20 = cos * this.m20 - sin * x0 >> 14;
		this.m21 = cos * this.m21 - sin * x1 >> 14;
		this.m22 = cos * this.m22 - sin * x2 >> 14;
		this.tz = cos * this.tz - sin * x3 >> 14;
	}

	// Follows the transform with a rotation about x.
	final void ra(int angle) {
		int cos = TrigTables.cosTable[angle & 16383];
		int sin = TrigTables.sinTable[angle & 16383];
		int y0 = this.m10;
		int y1 = this.m11;
		int y2 = this.m12;
		int y3 = this.ty;
		this.m10 = cos * y0 - sin * this.m20 >> 14;
		this.m11 = cos * y1 - sin * this.m21 >> 14;
		this.m12 = cos * y2 - sin * this.m22 >> 14;
		this.ty = cos * y3 - sin * this.tz >> 14;
		this.m20 = sin * y0 + cos * this.m20 >> 14;
		this.m21 = sin * y1 + cos * this.m21 >> 14;
		this.m22 = sin * y2 + cos * this.m22 >> 14;
		this.tz = sin * y3 + cos * this.tz >> 14;
	}

	/**
	 * A camera at (x, y, z) turned by the angles about x, y and z: the camera's position maps to
	 * the origin.
	 */
	final void pa(int x, int y, int z, int angleX, int angleY, int angleZ) {
		int cosX = TrigTables.cosTable[angleX & 16383];
		int sinX = TrigTables.sinTable[angleX & 16383];
		int cosY = TrigTables.cosTable[angleY & 16383];
		int sinY = TrigTables.sinTable[angleY & 16383];
		int cosZ = TrigTables.cosTable[angleZ & 16383];
		int sinZ = TrigTables.sinTable[angleZ & 16383];
		int sinXcosZ = sinX * cosZ >> 14;
		int sinXsinZ = sinX * sinZ >> 14;
		this.m00 = (sinY * sinXsinZ >> 14) + (cosZ * cosY >> 14);
		this.m01 = cosX * sinZ >> 14;
		this.m02 = (sinXsinZ * cosY >> 14) - (cosZ * sinY >> 14);
		this.m10 = (sinY * sinXcosZ >> 14) - (cosY * sinZ >> 14);
		this.m11 = cosX * cosZ >> 14;
		this.m12 = (sinXcosZ * cosY >> 14) + (sinY * sinZ >> 14);
		this.m20 = sinY * cosX >> 14;
		this.m21 = -sinX;
		this.m22 = cosX * cosY >> 14;
		this.tx = -(this.m00 * x + this.m01 * y + this.m02 * z >> 14);
		this.ty = -(this.m10 * x + this.m11 * y + this.m12 * z >> 14);
		this.tz = -(this.m20 * x + this.m21 * y + this.m22 * z >> 14);
	}

	// Transforms the point (x, y, z) into out.
	final void readPixels(int x, int y, int z, int[] out) {
		out[0] = (this.m00 * x + this.m01 * y + this.m02 * z >> 14) + this.tx;
		out[1] = (this.m10 * x + this.m11 * y + this.m12 * z >> 14) + this.ty;
		out[2] = (this.m20 * x + this.m21 * y + this.m22 * z >> 14) + this.tz;
	}

	// Rotates the direction (x, y, z) into out, without the translation.
	final void R(int x, int y, int z, int[] out) {
		out[0] = this.m00 * x + this.m01 * y + this.m02 * z >> 14;
		out[1] = this.m10 * x + this.m11 * y + this.m12 * z >> 14;
		out[2] = this.m20 * x + this.m21 * y + this.m22 * z >> 14;
	}

	// Undoes a rigid transform on the point in place.
	final void O(int[] point) {
		int dx = point[0] - this.tx;
		int dy = point[1] - this.ty;
		int dz = point[2] - this.tz;
		point[0] = this.m00 * dx + this.m10 * dy + this.m20 * dz >> 14;
		point[1] = this.m01 * dx + this.m11 * dy + this.m21 * dz >> 14;
		point[2] = this.m02 * dx + this.m12 * dy + this.m22 * dz >> 14;
	}

	// Copies the whole transform of source.
	final void la(Canvas4 source) {
		TileSettings other = (TileSettings) source;
		this.m00 = other.m00;
		this.m01 = other.m01;
		this.m02 = other.m02;
		this.m10 = other.m10;
		this.m11 = other.m11;
		this.m12 = other.m12;
		this.m20 = other.m20;
		this.m21 = other.m21;
		this.m22 = other.m22;
		this.tx = other.tx;
		this.ty = other.ty;
		this.tz = other.tz;
	}

	final Canvas4 copy() {
		TileSettings result = new TileSettings();
		result.la(this);
		return result;
	}
}
