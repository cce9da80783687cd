/**
 * The ground items drawn on one scene tile (ChainNode.owner): the top item of the tile's pile and
 * up to two more with other ids (Bzip2Decoder.addObjectSprites). offsetX, offsetY and sizeHint
 * hold the fine x, height and z that SceneBuilder.addItemStack places it at. An id of -1 is no
 * item.
 */
final class ItemStackEntity extends ViewportBase {
	int topId;
	int topAmount;
	int middleId = -1;
	int middleAmount;
	int bottomId = -1;
	int bottomAmount;

	// The ground model of one item of the stack, or null for no item or a missing model.
	private SceneRenderer model(int id, int amount, Canvas3 canvas, int flags) {
		if (id == -1)
			return null;
		return KeyTable.keyOwner.getSprite(-1, id).getModel(flags, canvas, amount, -1, -1, 0, 0, null, null);
	}

	private Canvas4 place(Canvas3 canvas) {
		Canvas4 view = canvas.getCanvas();
		// the shared transform starts over (a turn of 0 sets it first), as Npc places its model
		view.setRotation(0);
		view.GA(offsetX, offsetY, sizeHint);
		return view;
	}

	// Draws the bottom, middle and top items in turn, so the top one is drawn last; the regions
	// they cover on screen, which the menu picks the stack by (MenuManager.addMenuEntries).
	final MatchTable resolveNode(Canvas3 canvas, byte check) {
		int[] ids = { bottomId, middleId, topId };
		int[] amounts = { bottomAmount, middleAmount, topAmount };
		java.util.List<SceneRenderer> surfaces = new java.util.ArrayList<>();
		for (int i = 0; i < 3; i++) {
			SceneRenderer surface = model(ids[i], amounts[i], canvas, 2048);
			if (surface != null)
				surfaces.add(surface);
		}
		if (surfaces.isEmpty())
			return null;
		MatchTable picks = LinkFactory.create(surfaces.size(), (byte) -81);
		canvas.drawModels(surfaces.toArray(new SceneRenderer[0]), place(canvas), picks.entries, 0);
		return picks;
	}

	final void bindNode(byte check, Canvas3 canvas) {
		resolveNode(canvas, check);
	}

	// True when the point lies on the model of any item of the stack.
	final boolean tryMove(int x, int y, int amount, Canvas3 canvas) {
		int[] ids = { topId, middleId, bottomId };
		int[] amounts = { topAmount, middleAmount, bottomAmount };
		for (int i = 0; i < 3; i++) {
			SceneRenderer surface = model(ids[i], amounts[i], canvas, 131072);
			if (surface != null && surface.containsPoint(x, y, place(canvas), false))
				return true;
		}
		return false;
	}

	final AnimationState lookupSprite(byte check, Canvas3 canvas) {
		return null;
	}
}
