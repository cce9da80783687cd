/**
 * Holds one Interactive per entry of its CameraYaw owner, each made by the ModelDecoder factory,
 * and drives them as a loading stage. getLoadPercent reports the share of children that are null
 * or have content, isReady compares PacketWriter.counter with the owner's required count, refresh
 * activates the current renderer and initialises each child's viewport, and update redraws each
 * child. dirty is set when the active renderer changes and is cleared after update.
 */
final class WidgetGroup implements LoadingStage {
	private CameraYaw owner;
	private Interactive[] children;
	private boolean dirty;
	private Canvas3 target;
	static float scale = 1.0F;
	static int percentCalls = 0;
	static int disposeCalls = 0;
	static int resetCalls = 0;
	static int markCalls = 0;
	static int refreshCalls = 0;
	static int loadCalls = 0;
	static int updateFlagCalls = 0;
	static int renderCalls = 0;
	static int fetchCalls = 0;

	public final int getLoadPercent(int check) {
		boolean skipCheck = client.controlFlag != 0;
		++percentCalls;
		int ready = 0;
		Interactive[] widgets = children;
		// a set control flag skips the bound check on the first pass
		for (int idx = 0; skipCheck || idx < widgets.length; ++idx) {
			skipCheck = false;
			Interactive widget = widgets[idx];
			if (widget == null || widget.hasContent(-29581)) {
				++ready;
			}
		}
		if (check != 18342)
			markDirty(false);
		// Integer percentage rounded down, e.g. 2 of 3 ready gives 66; a group with no children
		// throws ArithmeticException.
		return ready * 100 / children.length;
	}

	public final boolean isReady(byte check) {
		// Throws ArithmeticException for check from -19 to 43, where (12 - check) / 32 is zero.
		int guard = 25 / ((12 - check) / 32);
		++loadCalls;
		if (PacketWriter.counter < owner.requiredCount) {
			return false;
		}
		return true;
	}

	static final int getCacheCount(int check) {
		++resetCalls;
		synchronized (SoundResampler.bufferPool) {
			int guard = -24 / ((-72 - check) / 44);
			return SoundResampler.bufferPool.count(112);
		}
	}

	static final void clearCaches(boolean flag) {
		++disposeCalls;
		PixelRenderer.tempPixels = null;
		StaticCache.store = null;
		SharedCache.store = null;
		if (!flag)
			fetchCalls = 37;
		Texture3D.pixelBuffer = null;
		ActorUpdater.cachedState = null;
		PixelFlags.dirty = false;
	}

	public final void refresh(int check) {
		boolean skipCheck = client.controlFlag != 0;
		++refreshCalls;
		// Compared by reference: a different active renderer marks the group dirty and becomes the
		// new target.
		if (target != LocationSpawn.activeRenderer) {
			dirty = true;
			target = LocationSpawn.activeRenderer;
		}
		target.activate(0);
		Interactive[] widgets = children;
		if (check < 105)
			clearCaches(false);
		for (int i = 0; skipCheck || i < widgets.length; ++i) {
			skipCheck = false;
			Interactive widget = widgets[i];
			if (widget != null) {
				widget.initViewport((byte)-53);
			}
		}
	}

	/** The loading screen's name for refresh once the group is ready. */
	final void finish(int check) {
		refresh(check);
	}

	public final void markDirty(boolean flag) {
		if (!flag)
			return;
		++markCalls;
	}

	WidgetGroup(CameraYaw yaw, ModelDecoder factory) {
		boolean skipCheck = client.controlFlag != 0;
		owner = yaw;
		children = new Interactive[owner.entries.length];
		for (int i = 0; skipCheck || i < children.length; ++i) {
			skipCheck = false;
			children[i] = factory.createWidget(owner.entries[i], -407384121);
		}
	}

	public final void update(boolean force, int check) {
		boolean skipCheck = client.controlFlag != 0;
		if (check != 7571) {
			return;
		}
		++updateFlagCalls;
		force = true;
		Interactive[] widgets = children;
		for (int i = 0; skipCheck || i < widgets.length; ++i) {
			skipCheck = false;
			Interactive widget = widgets[i];
			if (widget != null) {
				widget.updateViewport(force || dirty, (byte)-26);
			}
		}
		dirty = false;
	}
}
