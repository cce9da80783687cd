/**
 * The framebuffer attachment points by slot: colour attachments 0 to 7, then depth.
 */
final class GlAttachments {
	static int[] points = { 36064, 36065, 36066, 36067, 36068, 36069, 36070, 36071, 36096 };
}
