/**
 * An element of a sky layer (a sun, a moon, a cloud), built by DefinitionCache2 from a CacheEntry:
 * a direction from the viewer (posX, posY, posZ), a size in pixels, an ARGB colour and flags.
 * Drawn as a block of its colour where its direction falls in the view.
 */
final class TileElement {
	private int type;
	private int posX;
	private int posY;
	private int posZ;
	private int sizeX;
	private int sizeY;
	private int color;
	private int flags;
	/** Draw order within the layer: lower first. */
	int sortKey;
	/** The direction as angles of 0..16383 a turn, once load has worked them out. */
	private int heading = -1;
	private int elevation;

	TileElement(int type, int posX, int posY, int posZ, int sizeX, int sizeY, int color, int flags) {
		this.type = type;
		this.posX = posX;
		this.posY = posY;
		this.posZ = posZ;
		this.sizeX = sizeX;
		this.sizeY = sizeY;
		this.color = color;
		this.flags = flags;
		sortKey = type;
	}

	final void reset() {
		heading = -1;
	}

	/** Every element of a layer is shown. */
	final boolean isActive(int level, int rank, int layer, int index) {
		return true;
	}

	final boolean load(Canvas3 canvas, TileElement focus) {
		if (heading < 0) {
			double turn = 16384.0 / (2.0 * Math.PI);
			heading = 0x3fff & (int) (Math.atan2(posX, posZ) * turn);
			elevation = (int) (Math.atan2(posY, Math.sqrt((double) posX * posX + (double) posZ * posZ)) * turn);
		}
		return true;
	}

	/** A quarter turn either side of the view angle spans the width; the horizon is the bottom edge. */
	final void draw(Canvas3 canvas, int baseX, int baseY, int width, int height, int zoom, int angle) {
		if (heading < 0) {
			return;
		}
		int offset = (0x3fff & heading - angle + 8192) - 8192;
		if (offset < -4096 || offset > 4096) {
			return;
		}
		int x = baseX + width / 2 + offset * width / 8192;
		int y = baseY + height - elevation * height / 4096;
		canvas.fillRectBlend(x - sizeX / 2, y - sizeY / 2, sizeX, sizeY, color, 0);
	}
}
