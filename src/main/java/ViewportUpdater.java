/**
 * Draws an image decoded from a GroupCache group as a backdrop. initViewport loads
 * config.groupId's data into viewport and draws it at once, hasContent tells whether that group is
 * ready, and updateViewport redraws it at the larger of two widths and of two heights.
 */
final class ViewportUpdater implements Interactive {
	private ColorTexture viewport;
	static short sizeLimit = 256;
	static int setCount;
	static int rebindCount;
	static int updateCount;
	private GroupCache source;
	private ClientState config;

	static int bitAnd(int v, int w) {
		return v & w;
	}

	public final boolean hasContent(int check) {
		if (check != -29581)
			updateViewport(true, (byte) -37);
		++setCount;
		return source.isGroupReady((byte)123, config.groupId);
	}

	ViewportUpdater(GroupCache cache, ClientState state) {
		config = state;
		source = cache;
	}

	public final void updateViewport(boolean update, byte byte0) {
		updateCount++;
		if (update) {
			int width = TileRenderer3.cullMode > ConfigEntry.limit ? TileRenderer3.cullMode : ConfigEntry.limit;
			int height = FixedHeight.height > CanvasHeight.height ? FixedHeight.height : CanvasHeight.height;
			viewport.draw(0, 0, width, height);
		}
		if (byte0 > -13)
			hasContent(89);
	}

	public final void initViewport(byte check) {
		// viewport is assigned only here, so this must run before updateViewport is called with
		// update set.
		viewport = TerrainRenderer.loadImage(source.getGroupData((byte) 33, config.groupId), (byte) 124);
		if (check >= -5)
			hasContent(-46);
		rebindCount++;
		updateViewport(true, (byte) -102);
	}
}
