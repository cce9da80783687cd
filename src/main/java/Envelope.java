/**
 * Decodes an envelope (a form byte, start and end ints, then a byte count of unsigned-short x/y
 * points) and walks it one sample per step call, interpolating y linearly in 15-bit fixed point; x
 * values scale so that 65536 spans the sample count passed to step.
 */
final class Envelope {

	private int pointCount = 2;
	int form;
	int start;
	private int[] pointsX;
	private int[] pointsY;
	int end;
	private int segmentIndex;
	private int currentValue;
	private int stepDelta;
	private int remaining;
	private int elapsed;

	final void readPoints(ByteStream stream) {
		pointCount = stream.readUnsignedByte((byte) -74);
		pointsX = new int[pointCount];
		pointsY = new int[pointCount];
		for (int i = 0; i < pointCount; i++) {
			pointsX[i] = stream.readUnsignedShort((byte) -120);
			pointsY[i] = stream.readUnsignedShort((byte) -115);
		}
	}

	final void decode(ByteStream stream) {
		form = stream.readUnsignedByte((byte) -113);
		start = stream.readInt(-102);
		end = stream.readInt(-123);
		readPoints(stream);
	}

	final void reset() {
		remaining = 0;
		segmentIndex = 0;
		stepDelta = 0;
		currentValue = 0;
		elapsed = 0;
	}

	// Linear interpolation between points in 15-bit fixed point
	final int step(int scale) {
		if (elapsed >= remaining) {
			currentValue = pointsY[segmentIndex++] << 0xf;
			if (segmentIndex >= pointCount)
				segmentIndex = pointCount - 1;
			// Segment end in samples: e.g. x of 0xffff with scale 100 gives 99.
			remaining = (int) (pointsX[segmentIndex] / 65536.0 * scale);
			if (remaining > elapsed)
				stepDelta = ((pointsY[segmentIndex] << 0xf) - currentValue) / (remaining - elapsed);
		}
		currentValue += stepDelta;
		elapsed++;
		// Returns the value before this step's increment, so the first call after reset gives the
		// first point's y exactly.
		return (currentValue - stepDelta) >> 0xf;
	}

	public Envelope() {
		pointsX = new int[2];
		pointsY = new int[2];
		pointsX[0] = 0;
		pointsX[1] = 0xffff;
		pointsY[0] = 0;
		pointsY[1] = 0xffff;
	}

}
