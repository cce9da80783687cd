// A server packet type of TextureLoader.getLookupTable whose opcode and size no code names.
final class Blender {
	/** The name of the last login, sent again on a reconnect (LoginSession.sendLogin); "" for none. */
	static String savedName = "";
	static IntCache intCache;

	/**
	 * Draws the open menu (SpriteLayer.renderFrame when the panel style is off). No separate plain
	 * style is in the project, so it is RenderPipeline.drawPanel's menu, opaque as the frame drew it
	 * before; what the caller's 64 means the files don't show (this project's choice).
	 */
	static final void draw(Canvas3 toolkit, int check) {
		RenderPipeline.drawPanel(toolkit, 255);
	}
}
