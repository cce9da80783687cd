// A server packet type of TextureLoader.getLookupTable whose opcode and size no code names.
final class ResponseCodes extends RuntimeException {
	/** The short a reconnect sends in place of ModelSlot.number (LoginSession.sendLogin). */
	static int current;
	static IntCache intCache;
	/** A wrapped error's trail: the places it passed through (ResourceHelper.wrapException). */
	String detail;

	ResponseCodes(Throwable error, String detail) {
		super(error);
		this.detail = detail;
	}

	public String getMessage() {
		return detail;
	}
}
