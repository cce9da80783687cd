/**
 * Stores a route node with an id, an accumulated cost, a parent and an owner. It also carries
 * static helpers, one of which draws a cubic Bezier curve as line segments through
 * AbstractTrigRenderer.drawLine. The parent constructor adds the parent's cost, so costs sum along
 * a chain. copyWithCost makes a parentless node with the same id.
 */
final class PathNode {

	Canvas4 owner;
	static int instanceCount;
	static TileEntry lastTile;
	PathNode parent;
	int sampleX;
	int sampleY;
	int cost;
	static int drawCount;
	static int callCount;
	int index;
	static int seed = 0;
	int id;

	static final void subdivideCurve(int endY, int endX, int ctrl1X, int startX, byte flag, int ctrl2Y, int startY,
			int ctrl2X, int ctrl1Y, int colour) {
		// When both control points equal their endpoints the curve is straight, and a single line
		// is drawn instead.
		if (ctrl1X != startX || ctrl1Y != startY || ctrl2X != endX || ctrl2Y != endY) {
			int prevX = startX;
			int prevY = startY;
			int cx0 = 3 * startX;
			int cy0 = startY * 3;
			int cx1 = 3 * ctrl1X;
			int cy1 = ctrl1Y * 3;
			int cx2 = 3 * ctrl2X;
			int cy2 = 3 * ctrl2Y;
			// a, b and c are the cubic coefficients: a = -P0 + 3P1 - 3P2 + P3, b = 3P0 - 6P1 + 3P2
			// and c = 3P1 - 3P0.
			int ax = -startX + cx1 + -cx2 + endX;
			int ay = -startY + cy1 + -cy2 + endY;
			int bx = -cx1 + cx2 - (cx1 - cx0);
			int by = -cy1 + cy2 + -cy1 + cy0;
			int cxv = cx1 + -cx0;
			int cyv = cy1 - cy0;
			// Cubic Bezier in 12-bit fixed point, drawn as 32 line segments
			for (int t = 128; t <= 4096; t += 128) {
				// Every shift count here reduces to 12, keeping t, t² and t³ in 1/4096 units. At t
				// = 4096 the point is P0 + a + b + c, which is exactly the end point. Int products
				// overflow once a coefficient exceeds about 524287 in magnitude.
				int t2 = t * t >> -633866228;
				int t3 = t * t2 >> 1262192364;
				int px = t3 * ax;
				int py = t3 * ay;
				int bxt = bx * t2;
				int byt = t2 * by;
				int cxt = t * cxv;
				int cyt = cyv * t;
				int curX = startX + (px + bxt + cxt >> 1668193484);
				int curY = startY + (py + byt + cyt >> 1232358860);
				AbstractTrigRenderer.drawLine(curY, curX, colour, prevY, -9797, prevX);
				prevX = curX;
				prevY = curY;
			}
			// (flag + 74) / 39 is zero for flag from -112 to -36, and then this throws
			// ArithmeticException after the curve is drawn.
			int padding = -125 % ((flag - -74) / 39);
			drawCount++;
			return;
		}
		AbstractTrigRenderer.drawLine(endY, endX, colour, startY, -9797, startX);
		int padding = -125 % ((flag - -74) / 39);
		drawCount++;
	}

	public static void resetCache(byte arg0) {
		// Throws ArithmeticException for arg0 from -16 to 54, because the divisor is then zero,
		// and lastTile is not cleared.
		int pad = 62 % ((19 - arg0) / 36);
		lastTile = null;
	}

	final ModelData3 getRenderable(int arg0) {
		if (arg0 != 3) {
			subdivideCurve(-75, -96, 83, -22, (byte) 32, -88, -9, 6, 112, 36);
		}
		callCount++;
		// The renderable is looked up by this node's id alone.
		return RenderableLoader.load((byte) -96, id);
	}

	final PathNode copyWithCost(byte arg0, int arg1) {
		if (arg0 <= 16) {
			lastTile = null;
		}
		instanceCount++;
		// The copy keeps the id but has no parent or owner, and cost is arg1 rather than a sum.
		return new PathNode(id, arg1);
	}

	PathNode(int id, int cost) {
		this.id = id;
		this.cost = cost;
	}

	PathNode(PathNode parent, int cost) {
		this.parent = parent;
		id = parent.id;
		owner = parent.owner;
		// Costs accumulate, so a parent cost of 5 and a step of 3 give 8.
		this.cost = cost + parent.cost;
	}
}
