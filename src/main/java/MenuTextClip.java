/** How far each <img=n> icon of a menu entry is raised (RenderPipeline.drawPanel); no file sets it, so icons sit on the baseline. */
final class MenuTextClip {
	static int[] iconOffsets;
}
