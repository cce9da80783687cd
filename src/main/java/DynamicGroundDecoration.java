/**
 * A ground decoration (shape 22) that can animate or change with a variable, which
 * TileDrawer.placeLocation makes when EntityModel, the static kind, cannot be used. Its model
 * comes from a Walker as SceneEntity's does; depth, width and height are its x, y and z.
 */
final class DynamicGroundDecoration extends SceneBase implements Disposable {
	Walker state;
	private boolean animated;
	private AnimationState cachedState;

	DynamicGroundDecoration(Canvas3 toolkit, ObjectDefinition4 type, int plane, int groundPlane, int x, int y, int z, boolean lowMemory, int rotation, int animation) {
		super(x, y, z, type.sceneWidth, type.sceneLength, type.sceneFlags);
		state = new Walker(toolkit, type, 22, rotation, plane, groundPlane, x, z, lowMemory, animation);
		// As SceneEntity: a match table only for a type with a nonzero cache state, in full detail.
		animated = type.modelCacheState != 0 && !lowMemory;
	}

	final boolean tryMove(int x, int y, int check, Canvas3 toolkit) {
		SceneRenderer model = state.createRenderer(false, 131072, depth, height, 0, toolkit, false);
		if (model == null)
			return false;
		Canvas4 canvas = toolkit.getCanvas();
		canvas.GA(depth, width, height);
		return model.containsPoint(x, y, canvas, false);
	}

	final MatchTable resolveNode(Canvas3 toolkit, byte check) {
		SceneRenderer model = state.createRenderer(true, 2048, depth, height, 0, toolkit, false);
		if (model == null)
			return null;
		Canvas4 canvas = toolkit.getCanvas();
		canvas.GA(depth, width, height);
		MatchTable match = animated ? LinkFactory.create(1, (byte) -87) : null;
		int tileX = depth >> 9;
		int tileZ = height >> 9;
		state.draw(toolkit, canvas, tileX, tileZ, model, tileX, tileZ, (byte) -82, true);
		if (state.buffer == null)
			model.setModel(canvas, match == null ? null : match.entries[0], 0);
		else
			toolkit.render(model, state.buffer.getSource(), canvas, match == null ? null : match.entries[0], 0);
		if (cachedState == null)
			cachedState = ModelLoader.createEntry(255, model, depth, width, height);
		else
			NullOutputStream.draw(width, -75, depth, model, cachedState, height);
		return match;
	}

	final void bindNode(byte check, Canvas3 toolkit) {
		SceneRenderer model = state.createRenderer(true, 262144, depth, height, 0, toolkit, true);
		if (model != null) {
			int tileX = depth >> 9;
			int tileZ = height >> 9;
			Canvas4 canvas = toolkit.getCanvas();
			canvas.GA(depth, width, height);
			state.draw(toolkit, canvas, tileX, tileZ, model, tileX, tileZ, (byte) -122, false);
		}
	}

	// Like SceneEntity, it takes no part in region copies or state changes.
	final void copyRegion(AbstractScene source, int offset, Canvas3 toolkit, int x, int y, int size, boolean flag) {
		throw new IllegalStateException();
	}

	final void applyState(int check) {
		throw new IllegalStateException();
	}

	final boolean isVisible(int check) {
		return false;
	}

	final AnimationState lookupSprite(byte check, Canvas3 toolkit) {
		return check > 121 ? cachedState : null;
	}

	public final int getId(int check) {
		return state.defId;
	}

	public final int getConfig(int check) {
		return state.sizeExtra;
	}

	public final int getType(byte check) {
		return state.typeId;
	}

	public final SceneRenderer getRenderer(int flags, int check, Canvas3 toolkit) {
		return state.createRenderer(false, flags, 0, 0, 0, toolkit, false);
	}

	public final boolean isReady(boolean check) {
		return state.isVisible(96);
	}

	public final void precompute(int check, Canvas3 toolkit) {
		state.placeAt((byte) -101, toolkit);
	}

	public final void release(int check, Canvas3 toolkit) {
		state.release(124, toolkit);
	}

	public final void release(boolean keep) {
	}
}
