/** The resizable layout: the canvas fills the component that holds it (FrameSize). */
final class LayoutHelper {
	static final void updateLayout(int check) {
		TileRenderer3.cullMode = FrameSize.width;
		CanvasHeight.height = FrameSize.height;
		CanvasOffset.x = 0;
		CanvasOffset.y = 0;
	}
}
