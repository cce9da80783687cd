/**
 * Flips a texture source. Rows come from the input at heightMask - row when mirrorX is set, and
 * columns are read right to left when mirrorY is set. Both the colour and mono paths take cached
 * output rows and refill them only when the cache reports them dirty; decode sets the two flags
 * and monochrome from opcodes.
 */
final class MirrorSampler extends BaseTerrain {

	static int sampleCount = 0;
	static int columnCount = 0;
	private boolean mirrorX = true;
	static int rowCount = 0;
	private boolean mirrorY;

	public MirrorSampler() {
		super(1, false);
		this.mirrorY = true;
	}

	@Override
	final int[][] sampleRows(int row, byte check) {
		boolean flagged = client.controlFlag != 0;
		rowCount++;
		// When the cache is not dirty, these arrays are returned as already filled.
		int[][] output = colorCache.getRows(true, row);
		int unused = -112 / ((-32 - check) / 47);
		if (colorCache.dirty) {
			// Example: with mirrorX set, row 0 reads source row heightMask.
			int sourceRow = !this.mirrorX ? row : TextureSize.heightMask - row;
			int[][] input = this.getColorInput(0, 62, sourceRow);
			int[] source0 = input[0];
			int[] source1 = input[1];
			int[] source2 = input[2];
			int[] target0 = output[0];
			int[] target1 = output[1];
			int[] target2 = output[2];
			// Without mirrorY the three channels are copied straight across, and unless flagged
			// that ends the method.
			if (!this.mirrorY) {
				// when flagged, the body runs once before the bound is checked
				for (int x = 0, skipCheck = flagged ? 1 : 0; skipCheck != 0 || x < TextureSize.width; x++) {
					skipCheck = 0;
					target0[x] = source0[x];
					target1[x] = source1[x];
					target2[x] = source2[x];
				}
				if (!flagged) {
					return output;
				}
			}
			for (int x = 0, skipCheck = flagged ? 1 : 0; skipCheck != 0 || x < TextureSize.width; x++) {
				skipCheck = 0;
				// Column x takes source column widthMask - x, so x = 0 reads the column at
				// widthMask.
				target0[x] = source0[TextureSize.widthMask - x];
				target1[x] = source1[TextureSize.widthMask - x];
				target2[x] = source2[TextureSize.widthMask - x];
			}
		}

		return output;
	}

	@Override
	final void decode(int check, int opcode, ByteStream stream) {
		boolean flagged = client.controlFlag != 0;
		sampleCount++;
		// when flagged, the cases fall through to the ones below
		switch(opcode) {
			case 2:
				if(!flagged) {
					this.monochrome = stream.readUnsignedByte((byte) -101) == 1;
					break;
				}
			case 0:
				this.mirrorY = stream.readUnsignedByte((byte) -128) == 1;
				if(!flagged) {
					break;
				}
			case 1:
				this.mirrorX = stream.readUnsignedByte((byte) -125) == 1;
				if(flagged) {
					this.monochrome = stream.readUnsignedByte((byte) -101) == 1;
				}
		}

		// Any check other than 4095 forces mirrorX off after decoding.
		if(check != 4095) {
			this.mirrorX = false;
		}

	}

	@Override
	final int[] sampleRow(byte check, int row) {
		boolean flagged = client.controlFlag != 0;
		int unused = -88 / ((check - 56) / 41);
		columnCount++;
		int[] output = monoRows.getRow(row, (byte) 26);
		if(monoRows.dirty) {
			int sourceRow = !this.mirrorX ? row : TextureSize.heightMask - row;
			int[] input = this.getMonoInput(0, -1090477337, sourceRow);
			if(!this.mirrorY) {
				// The mono path copies width entries straight across when mirrorY is off.
				ArrayUtil2.copyInts(input, 0, output, 0, TextureSize.width);
				if(!flagged) {
					return output;
				}
			}

			for (int x = 0, skipCheck = flagged ? 1 : 0; skipCheck != 0 || x < TextureSize.width; x++) {
				skipCheck = 0;
				output[x] = input[TextureSize.widthMask - x];
			}
		}

		return output;
	}
}
