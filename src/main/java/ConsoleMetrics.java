/** The height in pixels of one console scrollback row (ModelRenderer.drawHud). */
final class ConsoleMetrics {
	static int mode;
}
