/**
 * Fills circles into RasterState's rows with the midpoint method, keeping rows inside the clip
 * rectangle, and builds padded, reset CollisionMap buffers.
 */
final class CircleRasterizer {
	static int toStringCalls;
	static int drawCircleCalls;
	static int createBufferCalls;

	// Midpoint circle fill: each step draws the mirrored scanlines of both octant pairs.
	static final void drawCircle(int color, int centerY, int radius, int centerX, int mode) {
		// Draws only when mode is 6. The centre row spans centerX ± radius; step then runs through
		// the odd numbers, so error tracks dy squared against the radius.
		int flag = client.flowFlag;
		if(mode != 6) {
			return;
		}

		++drawCircleCalls;
		int dy = 0;
		int dx = radius;
		int error = -radius;
		int step = -1;
		AbstractPacketCodec.fillArray(ByteSprite.clamp(centerX + radius, RasterState.clipLeft, RasterState.clipRight, 16), ByteSprite.clamp(centerX + -radius, RasterState.clipLeft, RasterState.clipRight, 16), false, color, RasterState.rows[centerY]);
		int checkNext;
		if(flag != 0) {
			checkNext = 0;
		} else {
			checkNext = 1;
		}

		while(true) {
			if(checkNext != 0) {
				if(dy >= dx) {
					return;
				}

				checkNext = 0;
				continue;
			}

			// For radius 2: error -2 becomes -1, so rows centerY±1 get centerX±2; next error 2 is
			// above 0, so dx drops to 1 and error to 0, rows ±1 get ±1 and rows ±2 get ±1, and dy
			// 2 ≥ dx 1 ends the loop.
			step += 2;
			error += step;
			if(error > 0) {
				--dx;
				// The shift masks to 1, subtracting twice the new dx.
				error -= dx << 245652609;
				int top = -dx + centerY;
				int bottom = dx + centerY;
				// Rows outside clipTop to clipBottom are skipped one at a time, and both x ends
				// pass through ByteSprite.clamp with the clip edges.
				if(bottom >= RasterState.clipTop && top <= RasterState.clipBottom) {
					int startX = ByteSprite.clamp(centerX - -dy, RasterState.clipLeft, RasterState.clipRight, mode + 10);
					int endX = ByteSprite.clamp(centerX + -dy, RasterState.clipLeft, RasterState.clipRight, 16);
					if(RasterState.clipBottom >= bottom) {
						AbstractPacketCodec.fillArray(startX, endX, false, color, RasterState.rows[bottom]);
					}

					if(RasterState.clipTop <= top) {
						AbstractPacketCodec.fillArray(startX, endX, false, color, RasterState.rows[top]);
					}
				}
			}

			++dy;
			int top = centerY + -dy;
			int bottom = dy + centerY;
			if(bottom >= RasterState.clipTop && RasterState.clipBottom >= top) {
				int startX = ByteSprite.clamp(dx + centerX, RasterState.clipLeft, RasterState.clipRight, 16);
				int endX = ByteSprite.clamp(-dx + centerX, RasterState.clipLeft, RasterState.clipRight, 16);
				if(bottom <= RasterState.clipBottom) {
					AbstractPacketCodec.fillArray(startX, endX, false, color, RasterState.rows[bottom]);
				}

				if(top >= RasterState.clipTop) {
					AbstractPacketCodec.fillArray(startX, endX, false, color, RasterState.rows[top]);
					checkNext = 1;
					continue;
				}

				checkNext = 1;
				continue;
			}

			checkNext = 1;
		}
	}

	public final String toString() {
		++toStringCalls;
		throw new IllegalStateException();
	}

	public CircleRasterizer() {}

	/**
	 * Returns a CollisionMap 6 larger than asked in each dimension after reset(false), or null
	 * when guard is above -55.
	 */
	static final CollisionMap createBuffer(int width, byte guard, int height) {
		if(guard > -55) {
			return null;
		} else {
			++createBufferCalls;
			CollisionMap buffer = new CollisionMap(6 + width, 6 + height);
			buffer.reset(false);
			return buffer;
		}
	}
}
