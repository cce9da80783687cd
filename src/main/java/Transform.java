/**
 * Keeps an affine transform as a 3x3 matrix m00..m22 plus a translation tx, ty, tz, applied as
 * readPixels shows: output j is the sum of input i times m_ij, plus the translation. Some methods
 * overwrite the whole transform (identity, pure translation, single-axis rotations, an Euler-angle
 * view, scale, a 2D screen mapping). Others rotate, scale, translate, compose, invert or copy the
 * existing transform, and every angle is masked to 0–16383 before it indexes the sine and cosine
 * tables. Results are read per point, as a transformed plane, or as 16-float arrays in three
 * layouts, and the short names at the end forward to these methods.
 */
final class Transform extends Canvas4 {

 	/**
 	 * Negates every entry feeding the y and z outputs, which is half a turn about the x output
 	 * axis. Unless mode is -18, a shift of (16, 63, 104) lands after ty flips but before tz does,
 	 * so tz ends as -(tz + 104).
 	 */
 	void negate(byte mode) {
 	  	this.ty = -this.ty;
 	  	if (mode != -18) {
 	  	  	drawTriangle(16, 63, 104);
		}
	  	this.tz = -this.tz;
		this.m11 = -this.m11;
		this.m22 = -this.m22;
		this.m01 = -this.m01;
		this.m02 = -this.m02;
  	  	this.m12 = -this.m12;
 	  	negateCount++;
		this.m21 = -this.m21;
	}

 	/**
 	 * localX is weighted by m01, localZ by m11 and localY by m21; any matrixType but 14 also
 	 * clears scratchBuffer.
 	 */
 	float transformY(float localX, float localY, float localZ, int matrixType) {
	  	transformYCalls++;
	  	if (matrixType != 14) {
	  	  	scratchBuffer = null;
		}
		
		return this.m21 * localY + (localX * this.m01 + localZ * this.m11) + this.ty;
	}

	/**
	 * Each group of four holds one output axis: the x, y and z input weights, then the
	 * translation, so slots 0–3 are m00, m10, m20, tx and slots 12–15 are 0, 0, 0, 1.
	 */
	float[] toMatrixArray(byte mode, float[] out) {
	  	out[15] = 1.0F;
	  	if (mode < 81) {
	  	  	return null;
		}
		
	  	out[10] = this.m22;
	  	out[5] = this.m11;
	  	out[8] = this.m02;
	  	out[0] = this.m00;
	  	out[3] = this.tx;
		out[1] = this.m10;
		out[7] = this.ty;
	 	out[4] = this.m01;
 	  	out[13] = 0.0F;
  	  	out[14] = 0.0F;
 	  	writeFloatArrayCount++;
 	  	out[12] = 0.0F;
 	  	out[11] = this.tz;
	 	out[9] = this.m12;
	 	out[2] = this.m20;
		out[6] = this.m21;
		return out;
 	}

	/**
	 * Rotates the x and z outputs after the current transform, with tx and tz turning the same
	 * way. Old m00, m10, m20 and tx are saved because the later formulas need them. The mask makes
	 * 16385 act as 1 and -1 as 16383.
	 */
	void setMode(int angle) {
		rotateByAngleCount++;
	  	float cos = AbstractTrigRenderer.cosTable[angle & 16383];
	  	float sin = AbstractTrigRenderer.sinTable[16383 & angle];
		float oldM00 = this.m00;
	  	float oldM10 = this.m10;
	  	float oldM20 = this.m20;
	 	this.m00 = cos * this.m00 + this.m02 * sin;
	  	this.m02 = this.m02 * cos + -(sin * oldM00);
	  	this.m10 = this.m12 * sin + cos * this.m10;
 	  	this.m12 = cos * this.m12 - oldM10 * sin;
		this.m20 = this.m22 * sin + cos * this.m20;
		this.m22 = this.m22 * cos + -(sin * oldM20);
		float oldTx = this.tx;
		this.tx = sin * this.tz + cos * this.tx;
 		this.tz = cos * this.tz - oldTx * sin;
	}

	/**
	 * Unlike blit, the translation is zeroed rather than copied.
	 */
	void copyFrom(Canvas4 canvas, int mode) {
		copyInverseCount++;
		Transform source = (Transform) canvas;
		if (mode != 21226) {
			transformX(68, -0.074386396F, -1.2902465F, -0.45808113F);
		}
		this.m00 = source.m00;
		this.m01 = source.m01;
		this.m02 = source.m02;
		this.m10 = source.m10;
		this.m11 = source.m11;
		this.m12 = source.m12;
		this.m20 = source.m20;
		this.m21 = source.m21;
		this.m22 = source.m22;
		this.tx = 0.0F;
		this.ty = 0.0F;
		this.tz = 0.0F;
	}

	/**
	 * For a rotation plus translation, the result sends each output of the source back to its
	 * input; an identity source with tx 5 yields tx -5. The 3x3 must be filled first because the
	 * translation lines read it. A mode below 54 changes nothing.
	 */
	void copyInverseFrom(Canvas4 canvas, byte mode) {
	  	copyFromCount++;
 	  	Transform transform = (Transform) canvas;
	 	if (mode < 54) {
	  	  	return;
		}
		
		// rotation transposed, translation rotated back and negated
		this.m00 = transform.m00;
		this.m01 = transform.m10;
	 	this.m02 = transform.m20;
	 	this.m10 = transform.m01;
   	   	this.m11 = transform.m11;
 	  	this.m12 = transform.m21;
	 	this.m20 = transform.m02;
	 	this.m21 = transform.m12;
		this.m22 = transform.m22;
	 	this.tx = -(transform.tx * this.m00 + transform.ty * this.m10 + transform.tz * this.m20);
	 	this.ty = -(transform.tx * this.m01 + transform.ty * this.m11 + transform.tz * this.m21);
	 	this.tz = -(transform.tx * this.m02 + transform.ty * this.m12 + transform.tz * this.m22);
	}

  	static void clearCaches(int mode) {
  	  	transformPointsInPlaceCount++;
	 	MipmapTexture.resetView(22 + mode);
	  	CurrentState.current = null;
 	  	if (mode != 2) {
 	  	  	pushActorFields((ObjectDefinition) null, (ObjectDefinition) null, (byte) 25);
		}
		
		ChatMessageSender.sender = null;
		PathNode.lastTile = null;
 	  	ResourceCache5.updater = null;
 	  	StateStore.stateData = null;
 	}

 	/**
 	 * Removes the translation, then takes a dot product with each row, which is the transposed
 	 * matrix; for a pure rotation this undoes readPixels. The int casts truncate toward zero.
 	 */
 	void applyMatrix(int[] out) {
 	  	transformPointInPlaceCount++;
	  	float dx = (float) out[0] - this.tx;
		float dy = (float) out[1] - this.ty;
		float dz = (float) out[2] - this.tz;
		out[0] = (int) (dx * this.m00 + dy * this.m01 + dz * this.m02);
		out[1] = (int) (dx * this.m10 + dy * this.m11 + dz * this.m12);
		out[2] = (int) (dx * this.m20 + dy * this.m21 + dz * this.m22);
		
 	}

  	void readPixels(int localX, int localY, int localZ, int[] out) {
	  	out[0] = (int) (localX * this.m00 + localY * this.m10 + localZ * this.m20 + this.tx);
	  	out[1] = (int) (localX * this.m01 + localY * this.m11 + localZ * this.m21 + this.ty);
	  	out[2] = (int) (localX * this.m02 + this.m12 * localY + localZ * this.m22 + this.tz);
	  	transformPointCount++;
	}

 	/**
 	 * Rotation that mixes only the x and y outputs, with z passed through and no translation.
 	 */
 	void setLayer(int angle) {
 	  	setRotationZCount++;
	  	this.m00 = this.m11 = AbstractTrigRenderer.cosTable[angle & 16383];
		this.m01 = AbstractTrigRenderer.sinTable[16383 & angle];
		this.m10 = -this.m01;
		this.m22 = 1.0F;
	 	this.tx = 0.0F;
	 	this.ty = 0.0F;
	 	this.tz = 0.0F;
 	  	this.m02 = 0.0F;
	 	this.m12 = 0.0F;
 	  	this.m20 = 0.0F;
 	  	this.m21 = 0.0F;
 	}

 	void blit(Canvas4 canvas) {
 	  	copyAllCount++;
		Transform source = (Transform) canvas;
	  	this.m00 = source.m00;
 	  	this.m01 = source.m01;
	  	this.m02 = source.m02;
 	  	this.m10 = source.m10;
  	  	this.m11 = source.m11;
  	  	this.m12 = source.m12;
	 	this.m20 = source.m20;
 	  	this.m21 = source.m21;
	 	this.m22 = source.m22;
	 	this.tx = source.tx;
		this.ty = source.ty;
	 	this.tz = source.tz;
 	}

 	/**
 	 * The arguments come in mixed order: m11, m10, m00, m20, m21, then m12, m22, m02, m01 after
 	 * mode.
 	 */
 	void setComposed(float m11, float m10, float m00, float m20, float m21, byte mode, float m12, float m22, float m02, float m01) {
   	  	int run = -61 % ((-63 - mode) / 47);
 	  	this.m00 = m00;
 	  	this.m01 = m01;
  	  	this.m02 = m02;
		this.m10 = m10;
		this.m11 = m11;
  	  	this.m12 = m12;
 	  	this.m20 = m20;
 	  	this.m21 = m21;
	 	this.m22 = m22;
	 	this.tx = 0.0F;
	  	this.ty = 0.0F;
	  	this.tz = 0.0F;
		setComposedCount++;
	}

	/**
	 * With mode 123 the result is a pure scale: x by m00, y by extra, z by m22.
	 */
	// setScaleAndOffset, under the name TileGrid3 uses.
	void setScale(float extra, float m22, byte mode, float m00) {
		setScaleAndOffset(extra, m22, mode, m00);
	}

	void setScaleAndOffset(float extra, float m22, byte mode, float m00) {
  	  	this.m02 = 0.0F;
	  	this.m10 = 0.0F;
	 	this.m21 = 0.0F;
 	  	this.ty = 0.0F;
		if (mode != 123) {
			negate((byte) 82);
		}
		this.m00 = m00;
	  	this.m01 = 0.0F;
 	  	this.m11 = extra;
 	  	this.m12 = 0.0F;
	 	this.m20 = 0.0F;
 	  	this.m22 = m22;
 	  	this.tx = 0.0F;
 	  	this.tz = 0.0F;
		setScaleAndOffsetCount++;
		
	}

   	/**
   	 * The result applies second, then first: m_ij is the sum over k of second.m_ik times
   	 * first.m_kj. A shift of second by (1, 0, 0) and of first by (0, 2, 0) gives (1, 2, 0). this
   	 * must be neither argument, since entries are written while both are still read.
   	 */
   	void multiplyMatrices(Canvas4 first, Canvas4 second) {
 	  	multiplyMatricesCount++;
  	  	Transform left = (Transform) first;
		Transform right = (Transform) second;
		this.m00 = right.m02 * left.m20 + (right.m01 * left.m10 + left.m00 * right.m00);
  	  	this.m01 = right.m02 * left.m21 + (right.m01 * left.m11 + left.m01 * right.m00);
	 	this.m10 = left.m00 * right.m10 + right.m11 * left.m10 + left.m20 * right.m12;
		this.m02 = left.m22 * right.m02 + (left.m02 * right.m00 + right.m01 * left.m12);
	 	this.m11 = left.m21 * right.m12 + (left.m01 * right.m10 + left.m11 * right.m11);
		this.m12 = left.m22 * right.m12 + (right.m11 * left.m12 + left.m02 * right.m10);
	 	this.m20 = right.m20 * left.m00 + left.m10 * right.m21 + right.m22 * left.m20;
		this.m21 = right.m20 * left.m01 + right.m21 * left.m11 + right.m22 * left.m21;
	 	this.m22 = right.m22 * left.m22 + (left.m12 * right.m21 + right.m20 * left.m02);
  	  	this.tx = left.m20 * right.tz + (left.m10 * right.ty + right.tx * left.m00) + left.tx;
 	  	this.ty = right.ty * left.m11 + left.m01 * right.tx + right.tz * left.m21 + left.ty;
 	  	this.tz = left.m22 * right.tz + (right.ty * left.m12 + right.tx * left.m02) + left.tz;
 	}

 	/**
 	 * Keeps only the x and y weights of the x and y inputs (slots 0, 1, 4, 5) and the translation
 	 * in slots 8–10; slot 15 is 1 and the rest are zero.
 	 */
 	float[] writeRowMajor(float[] out, byte mode) {
 	  	out[10] = this.tz;
 	  	out[6] = 0.0F;
	 	out[3] = 0.0F;
 	  	out[2] = 0.0F;
 	  	out[14] = 0.0F;
	 	out[11] = 0.0F;
 	  	out[0] = this.m00;
 	  	out[4] = this.m10;
 	  	out[5] = this.m11;
	 	out[12] = 0.0F;
 	  	out[13] = 0.0F;
	 	out[15] = 1.0F;
	 	out[1] = this.m01;
 	  	out[8] = this.tx;
		if (mode > -106) {
			drawTriangle(-44, -116, 2);
		}
		
		out[9] = this.ty;
		out[7] = 0.0F;
 	  	writeRowMajorCount++;
 	  	return out;
 	}

   	Canvas4 copy() {
 	  	cloneCount++;
		Transform result = new Transform();
		result.m00 = this.m00;
 	  	result.m01 = this.m01;
		result.m02 = this.m02;
	 	result.m10 = this.m10;
 	  	result.m11 = this.m11;
		result.m12 = this.m12;
		result.m20 = this.m20;
  	  	result.m21 = this.m21;
	 	result.m22 = this.m22;
	  	result.tx = this.tx;
	 	result.ty = this.ty;
	 	result.tz = this.tz;
 	 	return result;
 	}

	Transform() {
	 	this.flush();
 	}

  	/**
  	 * Pure translation by (x, y, z) over an identity 3x3.
  	 */
  	void drawLine(int x, int y, int z) {
	 	setTranslationCount++;
	 	this.tx = x;
	 	this.ty = y;
	 	this.tz = z;
	 	this.m00 = this.m11 = this.m22 = 1.0F;
	 	this.m01 = this.m02 = this.m10 = this.m12 = this.m20 = this.m21 = 0.0F;
	}

  	void flush() {
  	  	setIdentityCount++;
 	  	this.tx = this.ty = this.tz = 0.0F;
  	  	this.m20 = this.m21 = this.m01 = this.m02 = this.m10 = this.m12 = 0.0F;
  	  	this.m00 = this.m11 = this.m22 = 1.0F;
 	}

  	/**
  	 * Any sentinel but -13099 returns with the transform unchanged.
  	 */
  	void setTranslationRotation(float px, int sentinel, float py, float pz) {
   	  	if (sentinel != -13099) {
   	  	 	return;
		}
		
  	  	this.m01 = this.m02 = this.m10 = this.m12 = 0.0F;
  	  	this.tz = pz;
  	  	this.tx = px;
 	  	this.ty = py;
 	  	this.m00 = this.m11 = this.m22 = 1.0F;
  	  	this.m20 = this.m21 = 0.0F;
  	  	setTranslationRotationCount++;
	 }

	void translateBy(float dx, int sentinel, float dy, float dz) {
	 	this.ty += dy;
	 	this.tz += dz;
	 	if (sentinel >= -45) {
	 	 	copyFrom((Canvas4) null, 21);
 	  	}

	 	translateByCount++;
	 	this.tx += dx;
 	}

   	/**
   	 * A 2D mapping whose tz comes straight from the first float. When mode equals scale the matrix
   	 * is unrotated; otherwise scale is the table angle, and the x and y weights are rotated and
   	 * scaled by 2·s2 or 2·s1.
   	 */
   	void setAxisRotation(float tx, float ty, int s1, float ox, int s2, int scale, int mode) {
	 	setAxisRotationCount++;
	  	if (mode != scale) {
  	  	  	float cos = AbstractTrigRenderer.cosTable[16383 & scale];
	  	  	float sin = AbstractTrigRenderer.sinTable[16383 & scale];
	  	  	this.tz = tx;
 	  	  	this.m10 = (float) (s1) * (-2.0F * sin);
 	  	  	this.m20 = this.m21 = this.m02 = this.m12 = 0.0F;
	  	  	this.m00 = (float) (s2) * (2.0F * cos);
	 	  	this.m01 = (float) (s2) * (2.0F * sin);
		
		  	  this.m11 = (2.0F * cos) * (float) s1;

	  	  	this.ty = (-0.5F * cos + -0.5F * sin) * (float) (2 * s1) + ox;
	  	  	this.m22 = 1.0F;
	  	  	this.tx = (float) (2 * s2) * (0.5F * sin + -(0.5F * cos)) + ty;
		
	 	} else {
	  	  	// Input x from 0 to 1 spans 2·s2 centred on the ty argument: s2 3 and ty 10 give m00 6
	  	  	// and tx 7, so 0, 0.5 and 1 map to 7, 10 and 13. y works the same way with s1 and ox.
	  	  	this.tx = (float) (-s2) + ty;
	  	  	this.tz = tx;
	  	  	this.m12 = this.m02 = this.m10 = this.m20 = this.m21 = 0.0F;
		
		  	this.m01 = 0.0F;
		
		  	this.ty = (float) (-s1) + ox;
		  	this.m00 = (float) (2 * s2);
		  	this.m11 = (float) (s1 * 2);
	  	  	this.m22 = 1.0F;
	  	}
	}

 	/**
 	 * Rotates without translation and reads the inputs as (localZ, localX, localY): localZ is
 	 * weighted by m00, m01, m02 and localX by m10, m11, m12.
 	 */
 	void transformVector(float localX, float localY, byte mode, float[] out, float localZ) {
	  	int sleep = 111 % ((-40 - mode) / 51);
 	  	out[0] = localX * this.m10 + this.m00 * localZ + this.m20 * localY;
 	  	out[1] = localZ * this.m01 + this.m11 * localX + this.m21 * localY;
 	  	out[2] = localY * this.m22 + (this.m12 * localX + localZ * this.m02);
		transformVectorFloatsCount++;
	}

	static void resetSamples(byte mode) {
	  	scratchBuffer = null;
	 	if (mode != 54) {
	 	 	sampleValue = 0.5127724F;
		}
	}

 	/**
 	 * The translation is the position sent through the new matrix and negated, so readPixels maps
 	 * (x, y, z) itself to the origin.
 	 */
 	void drawRect(int x, int y, int z, int ax, int ay, int az) {
	 	setEulerAnglesCount++;
	  	float cosX = AbstractTrigRenderer.cosTable[16383 & ax];
	  	float sinX = AbstractTrigRenderer.sinTable[16383 & ax];
	  	float cosY = AbstractTrigRenderer.cosTable[16383 & ay];
	  	float sinY = AbstractTrigRenderer.sinTable[ay & 16383];
	  	float cosZ = AbstractTrigRenderer.cosTable[az & 16383];
	  	float sinZ = AbstractTrigRenderer.sinTable[16383 & az];
	 	float sinXcosZ = sinX * cosZ;
	 	float sinXsinZ = sinZ * sinX;
 		this.m00 = sinY * sinXsinZ + cosZ * cosY;
		this.m01 = -cosY * sinZ + sinY * sinXcosZ;
		this.m02 = sinY * cosX;
		this.m10 = cosX * sinZ;
		this.m11 = cosX * cosZ;
		this.m12 = -sinX;
		this.m20 = sinXsinZ * cosY + cosZ * -sinY;
		this.m21 = sinXcosZ * cosY + sinY * sinZ;
		this.m22 = cosX * cosY;
		this.tx = -(this.m20 * z) + (-(y * this.m10) + this.m00 * -x);
		this.ty = -(y * this.m11) + -x * this.m01 - z * this.m21;
		this.tz = -(z * this.m22) + (-x * this.m02 - y * this.m12);
 	}

	/**
	 * Fills slots 1–7 in toMatrixArray's layout but sends m00 to slot index, so slot 0 is written
	 * only when index is 0.
	 */
	float[] writeFloatArray(float[] out, int index) {
  	  	writeFloatRowCount++;
  	  	out[1] = this.m10;
  	  	out[7] = this.ty;
 	 	out[4] = this.m01;
  	  	out[3] = this.tx;
  	  	out[2] = this.m20;
  	  	out[index] = this.m00;
	  	out[5] = this.m11;
  	  	out[6] = this.m21;
 	  	return out;
 	}

  	/**
  	 * Multiplies every entry feeding output x, tx included, by m00, those feeding y by extra and
  	 * those feeding z by m22; m00 2 doubles m00, m10, m20 and tx.
  	 */
  	void scaleAll(float extra, float m22, byte mode, float m00) {
 	  	this.m10 *= m00;
 	  	this.m01 *= extra;
 	  	this.m00 *= m00;
	  	this.tz *= m22;
  	  	this.m20 *= m00;
 	  	this.m11 *= extra;
	 	this.m21 *= extra;
 	  	this.ty *= extra;
 	  	this.tx *= m00;
 	  	this.m02 *= m22;
	 	if (mode != 73) {
	  	  	transformIntPoint(-36, -71, 8, (int[]) null);
		}
		
		scaleAllCount++;
	  	this.m12 *= m22;
  	  	this.m22 *= m22;
 	}

  	/**
  	 * Replaces this with this followed by canvas, the same as multiplyMatrices(canvas, this).
  	 */
  	void multiplyInPlace(Canvas4 canvas, byte mode) {
 	  	multiplyInPlaceCount++;
 	  	Transform other = (Transform) canvas;
 	  	// These entries are saved because they are rewritten before their last use. m02, m12, m22
 	  	// and tz are read directly because each is rewritten only after every formula that needs
 	  	// its old value.
 	  	float oldM00 = this.m00;
  	  	float oldM01 = this.m01;
 	  	float oldM10 = this.m10;
 	  	float oldM11 = this.m11;
 	  	if(mode < 108) {
 	  		this.m10 = 0.1404755F;
		}
		
		float oldM20 = this.m20;
		float oldM21 = this.m21;
		float oldTx = this.tx;
  	  	float oldTy = this.ty;
  	  	this.m00 = other.m20 * this.m02 + (oldM01 * other.m10 + other.m00 * oldM00);
 	  	this.m01 = oldM00 * other.m01 + oldM01 * other.m11 + this.m02 * other.m21;
  	  	this.m02 = this.m02 * other.m22 + (other.m12 * oldM01 + oldM00 * other.m02);
	 	this.m10 = other.m20 * this.m12 + (other.m10 * oldM11 + other.m00 * oldM10);
	 	this.m11 = oldM10 * other.m01 + oldM11 * other.m11 + this.m12 * other.m21;
	 	this.m12 = other.m22 * this.m12 + (other.m12 * oldM11 + other.m02 * oldM10);
  	  	this.m20 = oldM20 * other.m00 + other.m10 * oldM21 + other.m20 * this.m22;
   	  	this.m21 = other.m21 * this.m22 + (other.m11 * oldM21 + oldM20 * other.m01);
  	  	this.m22 = this.m22 * other.m22 + (other.m12 * oldM21 + other.m02 * oldM20);
		this.ty = other.ty + (other.m01 * oldTx + other.m11 * oldTy + this.tz * other.m21);
  	  	this.tx = other.m10 * oldTy + oldTx * other.m00 + this.tz * other.m20 + other.tx;
		this.tz = other.m22 * this.tz + (other.m02 * oldTx + other.m12 * oldTy) + other.tz;
	}

  	/**
  	 * Rotation mixing only the x and z outputs; the nested assignment sets m20 to sin after the
  	 * line above zeroed it.
  	 */
  	void setColor(int angle) {
	 	this.m11 = 1.0F;
	  	setRotationXCount++;
  	  	this.m10 = this.m20 = this.m21 = 0.0F;
	  	this.m00 = this.m22 = AbstractTrigRenderer.cosTable[angle & 16383];
	  	this.m12 = 0.0F;
  	  	this.m02 = -(this.m20 = AbstractTrigRenderer.sinTable[angle & 16383]);
  	  	this.ty = this.tx = this.tz = this.m01 = 0.0F;
	}

  	/**
  	 * readPixels without the translation, so it suits offsets and directions.
  	 */
  	void transformIntPoint(int localX, int localY, int localZ, int[] out) {
	  	out[0] = (int) (localX * this.m00 + localY * this.m10 + localZ * this.m20);
	  	out[1] = (int) (this.m01 * localX + localY * this.m11 + localZ * this.m21);
	  	out[2] = (int) (localX * this.m02 + this.m12 * localY + localZ * this.m22);
		transformIntPointCount++;
   	}

  	/**
  	 * Shifts the outputs after the 3x3 part is applied.
  	 */
  	void drawTriangle(int tx, int ty, int tz) {
	  	this.tx += (float) tx;
		translateCount++;
	 	this.ty += (float) ty;
	 	this.tz += (float) tz;
 	}

 	void transformWithW(int sentinel, float rx, float[] out, float rz, float lx, float lz) {
	  	transformVectorCount++;
 	  	// The plane is n·p + rz = 0 with n = (lx, rx, lz), and the negated rz gives the point
 	  	// -rz·n on it. Normal (0, 1, 0), rz 5 and identity with ty 3 send (0, -5, 0) to (0, -2,
 	  	// 0), so out is (0, 1, 0, 2).
 	  	rz = -rz;
	 	float localX = rz * lx;
	 	float localY = rz * rx;
 	  	float localZ = rz * lz;
	 	float wx = localX * this.m00 + this.m10 * localY + this.m20 * localZ + this.tx;
 	  	float wy = this.m11 * localY + localX * this.m01 + this.m21 * localZ + this.ty;
  	  	if (sentinel < 21) {
  	  	 	sampleValue = 0.69484544F;
  	  	}
		
		// plane through the transformed point: normal in out[0..2], distance in out[3]
 	  	out[0] = lx * this.m00 + rx * this.m10 + lz * this.m20;
 	  	out[1] = lz * this.m21 + (rx * this.m11 + lx * this.m01);
 	  	out[2] = this.m12 * rx + lx * this.m02 + lz * this.m22;
 	  	float wz = localZ * this.m22 + (this.m12 * localY + localX * this.m02) + this.tz;
 	  	out[3] = -(wx * out[0] + wy * out[1] + wz * out[2]);
	}

  	/**
  	 * toMatrixArray's layout transposed: each group of four holds one input axis, and slots 12–14
  	 * hold tx, ty, tz.
  	 */
  	float[] writeColumnMajor(float[] out, byte mode) {
	 	out[10] = this.m22;
 	  	out[6] = this.m12;
  	  	out[5] = this.m11;
	  	if (mode != -92) {
	   	  	this.m20 = 0.65128297F;
		}
		
 	  	out[8] = this.m20;
 	  	out[15] = 1.0F;
   	  	out[9] = this.m21;
 	  	out[14] = this.tz;
 	  	out[3] = 0.0F;
 	  	out[13] = this.ty;
 	  	out[11] = 0.0F;
 	  	out[2] = this.m02;
 	  	out[0] = this.m00;
 	  	out[12] = this.tx;
 	  	writeColumnMajorCount++;
 	  	out[1] = this.m01;
 	  	out[4] = this.m10;
 	  	out[7] = 0.0F;
 	  	return out;
 	}

	/** Drops the dragged widget source onto target (the drop packet). */
	static void drop(ObjectDefinition source, ObjectDefinition target, byte mode) {
		pushActorFields(source, target, mode);
	}

	/**
	 * Both arguments' fields are read, so neither may be null.
	 */
	static void pushActorFields(ObjectDefinition source, ObjectDefinition target, byte mode) {
		ItemSlotRenderer.showMessage((byte) 118, Constants.defaultMessage);
		ResourceCache5.sweepCount++;
		
 	  	if (mode != 70) {
 	  	  	pushActorFields((ObjectDefinition) null, (ObjectDefinition) null, (byte) -15);
		}
		
  	  	pushActorFieldsCount++;
		
  	  	Output.stream.setSourceModelKey(-1, source.modelKey);
		Output.stream.setTargetVarbitIndex(target.varbitIndex, 1502242504);
		Output.stream.setTargetHeightClass(mode + 1464075946, target.heightClass);
		Output.stream.setTargetModelKey(mode - 32121, target.modelKey);
		Output.stream.setSourceVarbitIndex(source.varbitIndex, 98);
		Output.stream.setSourceHeightClass(source.heightClass, 255);
	 }

 	/**
 	 * localX is weighted by m00, localZ by m10 and localY by m20.
 	 */
 	float transformX(int mode, float localX, float localY, float localZ) {
	  	if (mode < 6) {
	  	  	 return 0.9719651F;
		}
		
	 	transformYCount++;
 	  	return tx + (localY * this.m20 + (this.m10 * localZ + this.m00 * localX));
	}

 	/**
 	 * localY is weighted by m02, localZ by m12 and localX by m22.
 	 */
 	float transformZ(int mode, float localX, float localY, float localZ) {
  	  	transformXCount++;
  	  	if (mode != 1) {
   		 	copyInverseFrom((Canvas4) null, (byte) 93);
  	  	}
		
  	  	return this.m02 * localY + this.m12 * localZ + this.m22 * localX + this.tz;
	}

 	/**
 	 * Rotates the y and z outputs after the current transform. m02, m12 and m22 are rewritten last
 	 * so that the earlier formulas read their old values.
 	 */
 	void setWidth(int angle) {
  	  	rotateAxisCount++;
	 	float cos = AbstractTrigRenderer.cosTable[angle & 16383];
	 	float sin = AbstractTrigRenderer.sinTable[16383 & angle];
	 	float oldM01 = this.m01;
	 	float oldM11 = this.m11;
 	  	float oldM21 = this.m21;
	  	this.m01 = -(sin * this.m02) + cos * oldM01;
	 	this.m11 = -(this.m12 * sin) + oldM11 * cos;
	 	this.m21 = cos * oldM21 - sin * this.m22;
	 	float oldTy = this.ty;
	 	this.ty = cos * this.ty - sin * this.tz;
	 	this.tz = cos * this.tz + oldTy * sin;
		this.m02 = oldM01 * sin + this.m02 * cos;
	 	this.m22 = sin * oldM21 + this.m22 * cos;
 	  	this.m12 = this.m12 * cos + oldM11 * sin;
	}

 	/**
 	 * Rotation mixing only the y and z outputs, with x passed through and no translation.
 	 */
 	void setAlpha(int angle) {
  	  	setRotationYCount++;
	  	this.m00 = 1.0F;
	  	this.m02 = this.ty = this.m01 = this.tx = 0.0F;
	  	this.m10 = this.m20 = 0.0F;
	  	this.m22 = this.m11 = AbstractTrigRenderer.cosTable[16383 & angle];
	  	this.tz = 0.0F;
		this.m12 = AbstractTrigRenderer.sinTable[angle & 16383];
	  	this.m21 = -this.m12;
	}

	static int reservedCount = 0;
	static float sampleValue;

	float tx;
	float ty;
	float tz;

	/**
	 * m_ij weights input axis i into output axis j.
	 */
	float m00;
	float m11;
	float m22;
	float m01;
	float m02;
	float m10;
	float m12;
	float m20;
	float m21;

	static int rotateByAngleCount = 0;
	static int cloneCount = 0;
	static int translateByCount = 0;
	static int rotateAxisCount = 0;
	static int negateCount = 0;
	static int translateCount = 0;
	static int setComposedCount = 0;
	static int multiplyMatricesCount = 0;
	static int setScaleAndOffsetCount = 0;
	static int setIdentityCount = 0;
	static int writeFloatArrayCount = 0;
	static int setTranslationRotationCount = 0;
	static int multiplyInPlaceCount = 0;

	static int setAxisRotationCount = 0;
	static int writeColumnMajorCount = 0;
	static int scaleAllCount = 0;
	static int transformPointsInPlaceCount = 0;
	static int writeRowMajorCount = 0;
	static int setTranslationCount = 0;
	static int transformPointCount = 0;
	static int transformVectorCount = 0;
	static int transformVectorFloatsCount = 0;
	static int transformYCalls = 0;
	static int transformIntPointCount = 0;

	static int setRotationZCount = 0;
	static int copyFromCount = 0;
	static int setEulerAnglesCount = 0;
	static int setRotationXCount = 0;
	static int transformPointInPlaceCount = 0;
	static int setRotationYCount = 0;
	static int transformXCount = 0;
	static int pushActorFieldsCount = 0;
	static int writeFloatRowCount = 0;
	static int transformYCount = 0;
	static int copyInverseCount = 0;
	static int copyAllCount = 0;

	static int[] scratchBuffer = new int[14];

	// The operations under the names that Canvas4 declares.
	final void Y() {
		flush();
	}

	final void G(int x, int y, int z) {
		drawLine(x, y, z);
	}

	final void GA(int x, int y, int z) {
		drawTriangle(x, y, z);
	}

	final void P(int angle) {
		setColor(angle);
	}

	final void XA(int angle) {
		setLayer(angle);
	}

	final void S(int angle) {
		setAlpha(angle);
	}

	final void ra(int angle) {
		setWidth(angle);
	}

	final void pa(int x, int y, int z, int angleX, int angleY, int angleZ) {
		drawRect(x, y, z, angleX, angleY, angleZ);
	}

	final void R(int x, int y, int z, int[] out) {
		transformIntPoint(x, y, z, out);
	}

	/**
	 * R applies only the 3x3 part, while O removes the translation and applies the transpose.
	 */
	final void O(int[] point) {
		applyMatrix(point);
	}

	final void la(Canvas4 source) {
		blit(source);
	}
}
