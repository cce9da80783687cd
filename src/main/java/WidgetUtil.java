/**
 * Static helpers, plus a CacheNode2 that owns a fresh ActorUpdater. resetWidget clears a Model2's
 * cachedData and pools it in ModelPool.freeList while the pool holds fewer than 20. refresh can
 * rebuild the palette and the scene. drawOrQueue shades rows directly when the area fits the
 * RasterState clip bounds and renders clipped otherwise.
 */
final class WidgetUtil extends CacheNode2 {
	static final void refresh(ObjectDefinition widget, int arg1) {
		CollisionBox.markVisible(widget, arg1);
	}
	static TileLayer config;
	static GroupCache cachedModel;
	static int drawCount;
	static int refreshCount;
	ActorUpdater buffer;
	static int cameraY;

	static final void resetWidget(byte arg0, Model2 arg1) {
		arg1.cachedData = null;
		resetCount++;
		if (arg0 != -75) {
			resetWidget((byte) 43, null);
		}
		// ~pooledCount > -21 means pooledCount < 20, so at most 20 models are pooled. Any extra model is
		// only stripped of cachedData.
		if (~ModelPoolStats.pooledCount > -21) {
			ModelPool.freeList.add(4, arg1);
			ModelPoolStats.pooledCount++;
		}
	}

	static final void refresh(boolean arg0, int arg1, boolean arg2) {
		// The palette rebuild and the scene rebuild are chosen independently by the two flags, and
		// each also bumps its own counter.
		if (arg2) {
			Caches.spareG++;
			HsvPalette.buildPalette(120);
		}
		refreshCount++;
		// throws ArithmeticException when the divisor is zero
		int check = 31 % ((arg1 - -17) / 62);
		if (arg0) {
			PrimaryCache.userCount++;
			SceneRebuilder.rebuild(-120);
		}
	}

	public WidgetUtil() {
		buffer = new ActorUpdater();
	}

	public static void clearState(boolean arg0) {
		cachedModel = null;
		widgets = null;
		if (!arg0) {
			drawOrQueue(78, 75, -1, 17, -123, -66, -32, 89);
		}
		config = null;
	}

	static final void drawOrQueue(int x, int arg1, int plane, int y, int alpha, int h, int w, int d) {
		if (arg1 != -22726) {
			clearState(false);
		}
		// Any edge beyond the clip bounds takes the clipped path; shadeRows then also runs only
		// when client.controlFlag is nonzero.
		if (RasterState.clipLeft > x || d > RasterState.clipRight || RasterState.clipTop > plane
				|| RasterState.clipBottom < h) {
			MathUtil.renderClipped(w, h, d, x, plane, y, -257, alpha);
			if (client.controlFlag != 0) {
				TileRenderer2.shadeRows(-31998, plane, y, h, w, alpha, d, x);
			}
		} else {
			TileRenderer2.shadeRows(-31998, plane, y, h, w, alpha, d, x);
		}
		drawCount++;
	}
	static int resetCount;
	static TileGrid2[] widgets;
}
