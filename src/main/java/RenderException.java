/**
 * Thrown when the toolkit can't put its frame on the canvas (Canvas3.paintNow).
 */
final class RenderException extends RuntimeException {
}
