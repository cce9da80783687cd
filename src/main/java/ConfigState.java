final class ConfigState {
	/** Camera yaw (0..16383) of the last frame, kept for picking (ArchiveDownloader.setConfig). */
	static int value;
}
