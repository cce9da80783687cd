/** A key press as the key packet reports it (ModelData.cache8): its code and when it came. */
final class KeyRecord {
	private final int code;
	private final long time;

	KeyRecord(int code, long time) {
		this.code = code;
		this.time = time;
	}

	final int getCode(boolean check) {
		return code;
	}

	final long getTime(byte check) {
		return time;
	}
}
