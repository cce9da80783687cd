final class InputFlags {
	/** The ignored names' previous names, by index (ScaleFilter.labels); null when none. */
	static String[] notes = new String[100];
	/** 1 when a click is taken for a drag that has not started (PlayerInput.handleDrag). */
	static int mode;
}
