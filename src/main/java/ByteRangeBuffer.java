/**
 * Holds a byte array with a type code, a start index, an end index and a compressed flag.
 * serialize passes the data, the type and both indices through a SoundResampler and returns the
 * same object. If the indices differed before mapping but end up equal afterwards, start is moved
 * one below end so the two stay distinct. Indices that were equal stay equal.
 */
final class ByteRangeBuffer extends Channel {
	byte[] data;
	int startIndex;
	int type;
	boolean compressed;
	int endIndex;

	final ByteRangeBuffer serialize(SoundResampler resampler) {
		this.data = resampler.resample(111, this.data);
		this.type = resampler.resampleLength(105, this.type);
		if (this.startIndex != this.endIndex) {
			this.startIndex = resampler.resampleOffset(this.startIndex, -23441);
			this.endIndex = resampler.resampleOffset(this.endIndex, -23441);
			if (this.startIndex == this.endIndex) {
				this.startIndex--;
			}
		} else {
			this.startIndex = this.endIndex = resampler.resampleOffset(this.startIndex, -23441);
		}
		return this;
	}

	ByteRangeBuffer(int type, byte[] data, int startIndex, int endIndex) {
		this.type = type;
		this.data = data;
		this.startIndex = startIndex;
		this.endIndex = endIndex;
	}

	ByteRangeBuffer(int type, byte[] data, int startIndex, int endIndex, boolean compressed) {
		this.type = type;
		this.data = data;
		this.startIndex = startIndex;
		this.endIndex = endIndex;
		this.compressed = compressed;
	}
}
