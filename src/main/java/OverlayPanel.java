/*
 * Lays out the pop-up menu and offers a tile lookup and abstract drawing hooks for subclasses.
 * layoutTooltip starts from the current dialog string's width and widens it to the widest
 * ChatRecord in MenuEntries.pool. It then adds 8, centres the box on centerX, clamps it to
 * TileRenderer3.cullMode by CanvasHeight.height and writes the result to MenuFlags.
 */
import java.awt.Canvas;
import java.awt.Graphics;

abstract class OverlayPanel extends CacheNode2 {

	static final AbstractWidget getTileObject(int arg0, int arg1, int arg2) {
		ChainNode node = ValueResolver.levelData[arg0][arg1][arg2];
		// An empty cell gives null rather than an exception.
		return node == null?null:node.altBody;
	}

	public static void clearCaches(boolean arg0) {
		if(arg0) {
			clearCaches(false);
		}

		animationCache = null;
		frameCache = null;
	}

	// Sizes the menu to its widest entry and keeps it inside the canvas.
	static final void layoutTooltip(int centerX, byte arg1, int y) {
		layoutCount++;
		int width = SizedHolder.sharedHandle.getTextWidth(-23728, ComponentFactory.strings.getText(DialogManager.dialogId, (byte)127));
		ChatRecord rec = (ChatRecord)MenuEntries.pool.first((byte)67);
		// Any arg1 but -52 returns before MenuFlags changes.
		if(arg1 != -52) {
			return;
		}

		for(; rec != null; rec = (ChatRecord)MenuEntries.pool.next(-20740)) {
			int entryWidth = BaseRenderer.measureEntry(rec, -32441);
			if(width < entryWidth) {
				width = entryWidth;
			}
		}

		width += 8;
		int height = 16 * MenuCounters.seedCount + 21;
		int x = -(width / 2) + centerX;
		if(TileRenderer3.cullMode < width + x) {
			x = TileRenderer3.cullMode + -width;
		}

		// The left and top clamps run after the right and bottom ones, so a menu wider or taller
		// than the canvas ends at 0.
		if(~x > -1) {
			x = 0;
		}

		if(~(height + y) < ~CanvasHeight.height) {
			y = CanvasHeight.height + -height;
		}

		MenuFlags.menuX = x;
		if(~y > -1) {
			y = 0;
		}

		// menuHeight adds 22, or 26 in legacy style, while the clamping height above adds 21; a
		// seedCount of 3 gives 70 or 74.
		MenuFlags.menuHeight = 16 * MenuCounters.seedCount - -(!MenuStyle.legacy?22:26);
		MenuFlags.menuWidth = width;
		MenuFlags.menuY = y;
		MenuFlags.menuOpen = true;
	}

	abstract void drawLabel(byte arg0, int arg1, Graphics arg2, int arg3);

	abstract void drawEntry(Graphics arg0, int arg1, int arg2, int arg3, int arg4, int arg5);

	abstract void paintCanvas(Canvas arg0, int arg1);

	public OverlayPanel() {
	}

	static TypeFactory frameCache = new TypeFactory(37, -1);
	/** Set when a var that persists changes; GlVertexBuffer saves the settings a while later. */
	static boolean settingsChanged;
	static int layoutCount = 0;
	static IntCache animationCache = new IntCache(5, 4);
	int layoutWidth;
	int layoutHeight;

	int[] widthCache;
}
