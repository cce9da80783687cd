/**
 * Gets the bytes back from what DataWrapper.wrap kept; a kept array is copied when asked.
 */
final class DataUnwrapper {
	static final byte[] unwrap(boolean check, Object data, boolean copy) {
		if (data == null)
			return null;
		if (data instanceof byte[]) {
			byte[] bytes = (byte[]) data;
			return copy ? bytes.clone() : bytes;
		}
		if (data instanceof AbstractPacketCodec)
			return ((AbstractPacketCodec) data).readBlock(13949);
		throw new IllegalArgumentException();
	}
}
