/**
 * The pole-zero filter of a SoundSynthesizer patch. Direction 0 holds the zeros (feed-forward
 * taps), direction 1 the poles (feedback taps); each pair is a conjugate pair whose angle and
 * radius move from a start to an end value as the patch's filter envelope goes from 0 to 1.
 * updateCoefficients leaves the taps of one direction, in 16.16 fixed point, in the shared
 * coefficients, and the input gain in gain.
 */
final class SynthFilter {
	static int gain;
	static int[][] coefficients = new int[2][30];
	private static double[] polynomial = new double[31];
	int[] pairs = new int[2];
	private int[] unity = new int[2];
	// [direction][0 start, 1 end][pair]: angle as a fraction of pi and radius, each in 1/65536.
	private int[][][] angles = new int[2][2][15];
	private int[][][] radii = new int[2][2][15];

	/**
	 * Computes the taps of one direction at envelope position t (0 to 1) and returns their count.
	 */
	final int updateCoefficients(int direction, float t) {
		if (direction == 0)
			gain = (int) (unity[0] + (unity[1] - unity[0]) * t);
		int count = pairs[direction];
		if (count == 0)
			return 0;
		polynomial[0] = 1.0;
		for (int i = 1; i <= count * 2; i++)
			polynomial[i] = 0.0;
		for (int pair = 0; pair < count; pair++) {
			double angle = Math.PI * (angles[direction][0][pair] + (angles[direction][1][pair] - angles[direction][0][pair]) * t) / 65536.0;
			double radius = (radii[direction][0][pair] + (radii[direction][1][pair] - radii[direction][0][pair]) * t) / 65536.0;
			double b1 = -2.0 * radius * Math.cos(angle);
			double b2 = radius * radius;
			// Multiplies the polynomial by 1 + b1 z^-1 + b2 z^-2, highest power first.
			for (int i = pair * 2 + 2; i >= 1; i--)
				polynomial[i] += b1 * polynomial[i - 1] + (i >= 2 ? b2 * polynomial[i - 2] : 0.0);
		}
		// The feed-forward taps carry the gain, which SoundSynthesizer applies to the current
		// input only.
		double scale = direction == 0 ? gain / 65536.0 : 1.0;
		for (int i = 0; i < count * 2; i++)
			coefficients[direction][i] = (int) (polynomial[i + 1] * scale * 65536.0);
		return count * 2;
	}

	/**
	 * Reads the pair counts (high and low nibble of one byte), the start and end gain, the start
	 * values of each pair, a mask of the pairs whose end differs (bit direction * 4 + pair) with
	 * their end values, and, when anything moves, the envelope's points.
	 */
	final void decode(ByteStream stream, Envelope envelope) {
		int counts = stream.readUnsignedByte((byte) -85);
		pairs[0] = counts >> 4;
		pairs[1] = counts & 15;
		if (counts == 0) {
			unity[0] = unity[1] = 0;
			return;
		}
		unity[0] = stream.readUnsignedShort((byte) -120);
		unity[1] = stream.readUnsignedShort((byte) -120);
		int moving = stream.readUnsignedByte((byte) -85);
		for (int direction = 0; direction < 2; direction++)
			for (int pair = 0; pair < pairs[direction]; pair++) {
				angles[direction][0][pair] = stream.readUnsignedShort((byte) -120);
				radii[direction][0][pair] = stream.readUnsignedShort((byte) -120);
			}
		for (int direction = 0; direction < 2; direction++)
			for (int pair = 0; pair < pairs[direction]; pair++)
				if ((moving & 1 << direction * 4 << pair) != 0) {
					angles[direction][1][pair] = stream.readUnsignedShort((byte) -120);
					radii[direction][1][pair] = stream.readUnsignedShort((byte) -120);
				} else {
					angles[direction][1][pair] = angles[direction][0][pair];
					radii[direction][1][pair] = radii[direction][0][pair];
				}
		if (moving != 0 || unity[1] != unity[0])
			envelope.readPoints(stream);
	}
}
