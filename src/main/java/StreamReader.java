/**
 * Exposes a CacheRequest's ByteStream. getData returns its bytes only once the request is complete
 * and position has reached length minus offset, and throws otherwise; getPercent reports that same
 * progress as 0 to 100.
 */
final class StreamReader extends CacheRequest {
	
	ByteStream buffer;
	byte offset;
	int position;
	
	static int callCountC;
	static int callCountF;
	
	final byte[] getData(int unused) {
		callCountC++;
		 int scratch = 57 / ((unused - -11) / 40);

		if (!incomplete && ~buffer.position <= ~(-offset + buffer.data.length)) {
			return buffer.data;
		}

		throw new RuntimeException();
	}

	final int getPercent(int arg0) {
		callCountF++;
		if (buffer == null) {
			return 0;
		} else {
			if (arg0 >= -74) {
				buffer = null;
			}

			return buffer.position * 100 / (buffer.data.length - offset);
		}
	}	
}
