/**
 * Base node that records a ResourceKey owner and an index, leaving object creation and load checks
 * to subclasses, plus static raster and trig helpers. drawLine writes a stepped line into
 * RasterState.rows, passing the cases where one coordinate difference is zero to
 * GeometryUtil.fillColumn or StraightLine.draw. sinTable and cosTable are filled once at class
 * load, and clearTables nulls them together with cache2.
 */
abstract class AbstractTrigRenderer extends NodeLink {

	ResourceKey owner;

	int index;

	abstract Object createObject(byte arg0);

	abstract boolean isLoaded(int arg0);

	// Bresenham line into RasterState.rows
	static final void drawLine(int x1, int y1, int colour, int y2, int thickness, int x2) {
		drawCount2++;
		int dx = x1 - y2;
		int dy = y1 - x2;
		if (dy == 0) {
			if (dx != 0) {
				GeometryUtil.fillColumn(x1, y2, colour, (byte) 121, x2);
			}
			return;
		}
		if (dx == 0) {
			StraightLine.draw(colour, (byte) 88, y1, y2, x2);
			return;
		}
		if (dx < 0) {
			dx = -dx;
		}
		if (dy < 0) {
			dy = -dy;
		}
		boolean steep = dx > dy;
		if (steep) {
			int t = x2;
			x2 = y2;
			y2 = t;
			int s = y1;
			y1 = x1;
			x1 = s;
		}
		// Orders the endpoints so the loop counter runs upward from x2 to y1, with curX starting
		// at the other coordinate of that same end.
		if (x2 > y1) {
			int t = x2;
			x2 = y1;
			y1 = t;
			int s = y2;
			y2 = x1;
			x1 = s;
		}
		if (thickness != -9797) {
			sinTable = null;
		}
		int error = 0;
		int ystep = y1 - x2;
		int xstep = y2 + -x1;
		int threshold = ystep >> -1098448351;
		if (xstep < 0) {
			xstep = -xstep;
		}
		int curX = y2;
		int xincr = x1 > y2 ? 1 : -1;
		if (steep) {
			for (int y = x2; y <= y1; y++) {
				RasterState.rows[y][curX] = colour;
				error += xstep;
				if (error > threshold) {
					curX += xincr;
					error -= ystep;
				}
			}
		} else {
			for (int y = x2; y <= y1; y++) {
				error += xstep;
				RasterState.rows[curX][y] = colour;
				if (error > threshold) {
					curX += xincr;
					error -= ystep;
				}
			}
		}
	}

	static int drawCount2;
	static ResourceCache cache2;
	public static void clearTables(int arg0) {
		if (arg0 != -18269) {
			cosTable = null;
		}
		sinTable = null;
		cache2 = null;
		cosTable = null;
	}

	static float[] sinTable = new float[16384];
	static float[] cosTable = new float[16384];

	static {
		double s = 3.834951969714103E-4;
		// ~i > -16385 holds exactly while i < 16384, so every slot of both tables is filled.
		for (int i = 0; ~i > -16385; i++) {
			sinTable[i] = (float) Math.sin(s * i);
			cosTable[i] = (float) Math.cos(i * s);
		}

	}

	AbstractTrigRenderer(ResourceKey res, int id) {
		index = id;
		owner = res;
	}
}
