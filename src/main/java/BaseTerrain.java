/**
 * A procedural texture operation (TypeFactory.createType makes one by id, StatTracker.readFrames
 * decodes its settings). An operation computes its output a row at a time, either monochrome
 * (sampleRow: one value 0..4096 per pixel) or in colour (sampleRows: red, green and blue rows),
 * from the rows of its inputs; rows once computed are kept in monoRows and colorCache. The size
 * of the texture is in TextureSize.
 */
class BaseTerrain {
	static IntCache intCache;
	BaseTerrain[] inputs;
	boolean monochrome;
	int typeId;
	MonoImageCache monoRows = new MonoImageCache();
	ColorRowCache colorCache = new ColorRowCache();

	BaseTerrain(int inputCount, boolean monochrome) {
		inputs = new BaseTerrain[inputCount];
		this.monochrome = monochrome;
	}

	// Reads the setting with the given opcode; an operation without settings reads nothing.
	void decode(int check, int opcode, ByteStream stream) {
	}

	// Runs once all settings are read.
	void finish(byte check) {
	}

	// Without a body of its own an operation passes its first input on, or gives black.
	int[] sampleRow(byte check, int row) {
		if (inputs.length > 0)
			return getMonoInput(0, -1090477337, row);
		return monoRows.getRow(row, (byte) 26);
	}

	int[][] sampleRows(int row, byte check) {
		if (inputs.length > 0)
			return getColorInput(0, 98, row);
		int[] values = sampleRow((byte) -1, row);
		return new int[][] { values, values, values };
	}

	// One row of an input as one value per pixel; a colour input gives its red row.
	final int[] getMonoInput(int index, int check, int row) {
		BaseTerrain input = inputs[index];
		if (input.monochrome)
			return input.sampleRow((byte) -1, row);
		return input.sampleRows(row, (byte) -80)[0];
	}

	// One row of an input in colour; a monochrome input gives the same row for all three.
	final int[][] getColorInput(int index, int check, int row) {
		BaseTerrain input = inputs[index];
		if (input.monochrome) {
			int[] values = input.sampleRow((byte) -1, row);
			return new int[][] { values, values, values };
		}
		return input.sampleRows(row, (byte) -80);
	}
}
