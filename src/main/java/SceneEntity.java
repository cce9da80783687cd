/**
 * A placed scene object whose drawing, hit testing and release are delegated to its Walker model.
 * Each drawing path asks the model for a SceneRenderer and gives up on null. Otherwise it moves
 * the toolkit canvas to posX, posY, posZ and then draws or tests. resolveNode also builds
 * cachedState on its first successful call, which lookupSprite later returns. Disposable's method
 * names forward to refresh and process.
 */
final class SceneEntity extends ObjectEntry implements Disposable {
	static int fetchCount;
	static int flagCount;
	static int disabledCount;
	static int getCount;
	static NodeCache nodeCache = new NodeCache(32);
	static int probeCount;
	static int testCount;
	static int throwCount;
	static int drawCount;
	Walker model;
	private boolean animated;
	static int getterCount;
	static int updateCount;
	static int isCount;
	static int resetCount;
	private AnimationState cachedState;
	static int getValueCount;
	static int actionCount;
	static int notifyCount;
	static int dispatchCount;
	static TypeFactory scratchPool = new TypeFactory(61, 4);
	final void bindNode(byte arg1, Canvas3 arg2) {
		updateCount++;
		if (arg1 <= 91)
			lookupSprite((byte) -30, null);
		SceneRenderer pixelData = model.createRenderer(true, 262144, posX, posZ, 0, arg2, true);
		if (pixelData != null) {
			// The shift counts reduce to 9 under Java's five-bit masking, so posX 1536 gives 3,
			// i.e. positions in units of 512.
			int x = posX >> 1156624905;
			int z = posZ >> 1573783593;
			Canvas4 canvas = arg2.getCanvas();
			canvas.GA(posX, posY, posZ);
			model.draw(arg2, canvas, x, z, pixelData, x, z, (byte) -122, false);
		}
	}
	public static void dispose(byte arg0) {
		nodeCache = null;
		scratchPool = null;
		int unusedInt = -120 / ((arg0 - -25) / 52);
	}
	// ReleasableModel's name for markDirty.
	public final void release(boolean keep) {
		markDirty(keep);
	}

	public final void markDirty(boolean arg0) {
		// Only true counts the notification; false has no effect.
		if (!arg0)
			return;
		notifyCount++;
	}
	public final int getId(int arg0) {
		getCount++;
		if (arg0 != -5582)
			lookupSprite((byte) -109, null);
		return model.defId;
	}
	final MatchTable resolveNode(Canvas3 arg0, byte arg1) {
		int flag = client.controlFlag;
		actionCount++;
		SceneRenderer pixelData = model.createRenderer(true, 2048, posX, posZ, 0, arg0, false);
		if (pixelData == null)
			return null;
		if (arg1 > -47)
			copyRegion(null, -43, null, -63, 73, 44, true);
		Canvas4 canvas = arg0.getCanvas();
		canvas.GA(posX, posY, posZ);
		MatchTable entry = null;
		// Only an animated entity gets a MatchTable; its first entry goes to the renderer, and
		// otherwise null is passed and returned.
		if (animated)
			entry = LinkFactory.create(1, (byte) -87);
		int x = posX >> 1417335241;
		int z = posZ >> 1745544169;
		model.draw(arg0, canvas, x, z, pixelData, x, z, (byte) -82, true);
		// Without a model buffer the renderer is given the model directly; with one, the toolkit
		// renders using the buffer's source.
		if (model.buffer == null) {
			pixelData.setModel(canvas, entry == null ? null : entry.entries[0], 0);
			if (flag != 0)
				arg0.render(pixelData, model.buffer.getSource(), canvas, entry == null ? null : entry.entries[0], 0);
		} else
			arg0.render(pixelData, model.buffer.getSource(), canvas, entry == null ? null : entry.entries[0], 0);
		// When controlFlag is 0, the first call only builds the cached state from this renderer;
		// later calls draw with it.
		if (cachedState == null) {
			cachedState = ModelLoader.createEntry(255, pixelData, posX, posY, posZ);
			if (flag == 0)
				return entry;
		}
		NullOutputStream.draw(posY, -75, posX, pixelData, cachedState, posZ);
		return entry;
	}
	public final int getType(byte arg0) {
		getValueCount++;
		if (arg0 <= 35)
			dispose((byte) 85);
		return model.typeId;
	}
	final boolean tryMove(int arg0, int arg1, int arg2, Canvas3 arg3) {
		testCount++;
		SceneRenderer pixelData = model.createRenderer(false, 131072, posX, posZ, 0, arg3, false);
		if (pixelData == null)
			return false;
		Canvas4 canvas = arg3.getCanvas();
		canvas.GA(posX, posY, posZ);
		if (arg2 < 117)
			getConfig(81);
		// Hit test of arg0, arg1 against the renderer; the method also returns false when the
		// model yields no renderer.
		return pixelData.containsPoint(arg0, arg1, canvas, false);
	}
	final AnimationState lookupSprite(byte arg0, Canvas3 arg1) {
		// Returns cachedState only for arg0 above 121, and null otherwise; cachedState stays null
		// until resolveNode has built it.
		if (arg0 <= 121)
			return null;
		getterCount++;
		return cachedState;
	}
	// Disposable's names for refresh and process.
	public final void precompute(int check, Canvas3 toolkit) {
		refresh(check, toolkit);
	}

	public final void release(int check, Canvas3 toolkit) {
		process(check, toolkit);
	}

	public final void refresh(int arg0, Canvas3 arg1) {
		dispatchCount++;
		if (arg0 != 27921)
			scratchPool = null;
		model.placeAt((byte) -101, arg1);
	}
	final void copyRegion(AbstractScene arg0, int arg1, Canvas3 arg2, int arg3, int arg4, int arg5, boolean arg6) {
		throwCount++;
		if (arg4 != -8763)
			bindNode((byte) 48, null);
		// Always throws IllegalStateException, after the extra bindNode call when arg4 is not
		// -8763.
		throw new IllegalStateException();
	}
	static final int getBufferSize(int arg0) {
		probeCount++;
		if (SharedTable.values == null)
			return 0;
		if (arg0 != 0)
			scratchPool = null;
		// Two per entry of SharedTable.values, or 0 while that table is absent.
		return SharedTable.values.length * 2;
	}
	public final boolean isReady(boolean arg0) {
		if (arg0)
			scratchPool = null;
		isCount++;
		return model.isVisible(96);
	}
	public final SceneRenderer getRenderer(int arg0, int arg1, Canvas3 arg2) {
		flagCount++;
		if (arg1 != 17925)
			copyRegion(null, 58, null, 103, 56, 54, true);
		// Builds the renderer at the origin rather than at the entity's position.
		return model.createRenderer(false, arg0, 0, 0, 0, arg2, false);
	}
	public final int getConfig(int arg0) {
		fetchCount++;
		if (arg0 != 20377)
			getRenderer(-51, 41, null);
		return model.sizeExtra;
	}
	public final void process(int arg0, Canvas3 arg1) {
		if (arg0 != -20929)
			getRenderer(69, 81, null);
		drawCount++;
		model.release(124, arg1);
	}
	final void applyState(int arg0) {
		if (arg0 < 118)
			animated = true;
		resetCount++;
		// Always throws; when arg0 is below 118, animated is set first.
		throw new IllegalStateException();
	}
	final boolean isVisible(int arg0) {
		disabledCount++;
		if (arg0 != 0)
			cachedState = null;
		// Always reports false; a nonzero arg0 also drops the cached state, so resolveNode
		// rebuilds it.
		return false;
	}
	SceneEntity(Canvas3 arg0, ObjectDefinition4 arg1, int arg2, int arg3, int arg4, int arg5, int arg6, boolean arg7, int arg8, int arg9, int arg10) {
		super(arg4, arg5, arg6, AnimationFrame.lookupTable(arg9, arg8, 84));
		// posX and posZ are inherited fields, read here after super has run.
		model = new Walker(arg0, arg1, arg8, arg9, arg2, arg3, posX, posZ, arg7, arg10);
		// Animated only when the definition's modelCacheState is nonzero and arg7 is false.
		animated = arg1.modelCacheState != 0 && !arg7;
	}
}
