/**
 * A scene object whose model and drawing state live in its Walker. Hit testing, drawing and
 * resolving each ask the Walker for a renderer at the object's origin with different flag bits,
 * then translate a fresh transform there before use. The overlay animation is built on the first
 * resolve and reused after that. The Disposable and ReleasableModel methods forward to the named
 * methods, and most calls bump a static counter.
 */
final class SceneObject2 extends AbstractWidget implements Disposable {
	static NodeCache entryCache = new NodeCache(16);
	static int sizeCount;
	static int hitCount;
	static int acceptCount;
	static int drawCount;
	static int probeCount;
	static int opCount;
	private boolean hasOverlay;
	static int updateCount;
	static int lookupCount;
	private AnimationState overlayModel;
	static int turnCount;
	static int planeCount;
	static int spellCount;

	// Disposable's names for updateState and dispatchOp.
	public final void precompute(int check, Canvas3 toolkit) {
		updateState(check, toolkit);
	}

	public final void release(int check, Canvas3 toolkit) {
		dispatchOp(check, toolkit);
	}

	public final void updateState(int arg0, Canvas3 arg1) {
		renderState.placeAt((byte) -109, arg1);
		opCount++;
		if (arg0 != 27921) {
			resetCache((byte) 93);
		}
	}

	public static void resetCache(byte arg0) {
		int ignored = 21 % ((arg0 - 50) / 40);
		entryCache = null;
	}

	final boolean tryMove(int arg0, int arg1, int arg2, Canvas3 arg3) {
		hitCount++;
		SceneRenderer renderer = renderState.createRenderer(false, 131072, originX,
				originZ, 0, arg3, false);
		if (renderer == null) {
			return false;
		}
		if (arg2 <= 117) {
			getId(-45);
		}
		Canvas4 canvas = arg3.newTransform();
		// Subtracting a negative adds, so the transform sits at the origin shifted by fieldG on x
		// and fieldT on z.
		canvas.translate(originX - -fieldG, originY, originZ - -fieldT);
		return renderer.containsPoint(arg0, arg1, canvas, false);
	}

	final void bindNode(byte arg0, Canvas3 arg1) {
		if (arg0 <= 91) {
			tryMove(120, -113, -68, null);
		}
		drawCount++;
		SceneRenderer renderer = renderState.createRenderer(true, 262144, originX,
				originZ, 0, arg1, false);
		if (renderer != null) {
			// An int shift keeps only five bits of its distance, which here comes to 9, so the
			// tile is the coordinate divided by 512, rounded down: 1536 gives 3.
			int tileX = originX >> -1196486839;
			int tileY = originZ >> 956232297;
			Canvas4 canvas = arg1.newTransform();
			canvas.translate(originX, originY, originZ);
			renderState.draw(arg1, canvas, tileX, tileY, renderer,
					tileX, tileY, (byte) -57, false);
		}
	}

	public final int getId(int arg0) {
		planeCount++;
		if (arg0 != -5582) {
			return 9;
		}
		return renderState.defId;
	}

	final MatchTable resolveNode(Canvas3 arg0, byte arg1) {
		int flowFlag = client.controlFlag;
		lookupCount++;
		SceneRenderer renderer = renderState.createRenderer(true, 2048, originX,
				originZ, 0, arg0, false);
		if (renderer == null) {
			return null;
		}
		if (arg1 >= -47) {
			hasOverlay = true;
		}
		Canvas4 canvas = arg0.newTransform();
		canvas.translate(fieldG + originX, originY, originZ - -fieldT);
		MatchTable match = null;
		// A match table exists only while hasOverlay is set, and its first entry is the one passed
		// on to the renderer.
		if (hasOverlay) {
			match = LinkFactory.create(1, (byte) -71);
		}
		int tileX = originX >> -1369778423;
		int tileY = originZ >> 1782202345;
		renderState.draw(arg0, canvas, tileX, tileY, renderer, tileX,
				tileY, (byte) -111, true);
		// With a buffer, the canvas renders the model from the buffer's source; without one, the
		// renderer's model is set directly.
		if (renderState.buffer != null) {
			arg0.renderModel(renderer, renderState.buffer.getSource(),
					canvas, match != null ? match.entries[0] : null, 0);
			if (flowFlag != 0) {
				renderer.setModel(canvas, match == null ? null
						: match.entries[0], 0);
			}
		} else {
			renderer.setModel(canvas, match == null ? null
					: match.entries[0], 0);
		}
		// The overlay animation is created on the first call. With a zero control flag that first
		// call returns without drawing it, and later calls draw it.
		if (overlayModel == null) {
			overlayModel = ModelLoader.createEntry(255, renderer,
					originX, originY, originZ);
			if (flowFlag == 0) {
				return match;
			}
		}
		NullOutputStream.draw(originY, -119, originX, renderer,
				overlayModel, originZ);
		return match;
	}

	final int getLayoutValue(int arg0) {
		spellCount++;
		// Gate values above -95 get the fixed 21 instead of the Walker's height offset.
		if (arg0 > -95) {
			return 21;
		}
		return renderState.getHeightOffset((byte) 33);
	}

	public final void dispatchOp(int arg0, Canvas3 arg1) {
		if (arg0 != -20929) {
			resetCache((byte) -108);
		}
		updateCount++;
		renderState.release(104, arg1);
	}

	SceneObject2(Canvas3 canvas, ObjectDefinition4 def, int tileX, int tileY,
			int width, int height, int depth, boolean flag, int offsetX,
			int offsetY, int sizeA, int sizeB, int rotation, int extra) {
		super(width, height, depth, offsetX, offsetY, sizeA, FlagCheckD
				.combine(rotation, sizeB, 5834));
		renderState = new Walker(canvas, def, sizeB, rotation, tileX,
				tileY, width, depth, flag, extra);
		// An overlay is used when the definition's cache state is nonzero and the flag is false.
		hasOverlay = def.modelCacheState != 0 && !flag;
	}

	public final boolean isReady(boolean arg0) {
		if (arg0) {
			return false;
		}
		acceptCount++;
		return renderState.isVisible(96);
	}

	Walker renderState;

	public final int getConfig(int arg0) {
		sizeCount++;
		if (arg0 != 20377) {
			setHidden(false);
		}
		return renderState.sizeExtra;
	}

	// ReleasableModel's name for setHidden.
	public final void release(boolean keep) {
		setHidden(keep);
	}

	public final void setHidden(boolean arg0) {
		// Passing false turns the overlay on; passing true leaves it as it was, so this call never
		// turns it off.
		if (!arg0) {
			hasOverlay = true;
		}
		turnCount++;
	}

	public final SceneRenderer getRenderer(int arg0, int arg1,
			Canvas3 arg2) {
		probeCount++;
		// Only 17925 gets a renderer, and it is placed at 0,0,0 rather than at the object's
		// origin.
		if (arg1 != 17925) {
			return null;
		}
		return renderState.createRenderer(false, arg0, 0, 0, 0, arg2, false);
	}

	public final int getType(byte arg0) {
		if (arg0 <= 35) {
			resolveNode(null, (byte) 21);
		}
		typeCount++;
		return renderState.typeId;
	}

	static int typeCount;

	final AnimationState lookupSprite(byte arg0, Canvas3 arg1) {
		overlayCount++;
		if (arg0 < 121) {
			isReady(true);
		}
		// Stays null until resolveNode has built the overlay.
		return overlayModel;
	}

	static int overlayCount;
}
