/**
 * Thrown when the toolkit can't put its frame on the canvas (Canvas3.paintNow).
 */
final class RenderException extends RuntimeException {
	/** Camera x of the last frame, kept for picking (ArchiveDownloader.setConfig). */
	static int setting;
}
