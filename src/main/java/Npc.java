/**
 * The NPC entity: a MobileEntity whose look comes from an NPC type (ObjectDefinition3). The
 * statics are holders that other files keep under this name.
 */
final class Npc extends MobileEntity {
	/**
	 * Draws over the actors after the scene (SceneRenderer3, with the arguments it hands
	 * ArchiveLoader.drawSprites, whose tile texts are placed the same way: height is the
	 * viewport's width, x its height, y and width its left and top): each player's name over his
	 * head, and over the name (or an NPC's head) the overhead text that the update blocks set,
	 * while its timer runs (MovementUtil.validatePlayerPosition counts it down).
	 */
	static final void drawAll(int x, boolean check, int height, int width, int y, int scaleX, int scaleY) {
		BaseRenderer font = SpriteHolder.spriteCache;
		if (font == null) {
			return;
		}
		for (int i = 0; i < PlayerList.count; i++) {
			ActorEntity player = PlayerList.players[PlayerList.indices[i]];
			if (player != null) {
				drawOver(player, player.nameText, font, x, height, width, y, scaleX, scaleY);
			}
		}
		for (int i = 0; i < NpcList.count; i++) {
			ActorLink link = (ActorLink) SoundState.bufferPool.get(18, NpcList.inView[i]);
			if (link != null) {
				drawOver(link.npc, null, font, x, height, width, y, scaleX, scaleY);
			}
		}
	}

	/**
	 * An actor's name (none for null) and overhead text, centred over its head: its height
	 * (MobileEntity.getHeight) is in model units, which the scene takes times four, as it takes
	 * the models.
	 */
	private static void drawOver(MobileEntity actor, String name, BaseRenderer font, int x, int height, int width, int y, int scaleX, int scaleY) {
		SceneProjector.project((byte) -105, actor.getHeight(4) << 2, actor.colorValue, actor.frameIndex, scaleY, height >> 1, actor.layerType, scaleX, x >> 1);
		int screenX = TileWalkChecker.scratch[0];
		int screenY = TileWalkChecker.scratch[1];
		if (screenX == -1) {
			return;
		}
		if (name != null) {
			font.drawText(y + screenX - font.metrics.stringWidth(name, null) / 2, 0, name, width + screenY, 0xffffffff, -28812);
			screenY -= font.metrics.lineHeight;
		}
		if (actor.chatText != null && actor.chatTimer > 0) {
			font.drawText(y + screenX - font.metrics.stringWidth(actor.chatText, null) / 2, 0, actor.chatText, width + screenY, 0xffffff00, -28812);
		}
	}

	// A server packet type of TextureLoader.getLookupTable whose opcode and size no code names.
	static IntCache cache;
	int index;
	int lastUpdateCycle;
	ObjectDefinition3 definition;

	// Name prefixes by an actor's label index (see ActorEntity.buildLabel); null when unused.
	static String[] labels;
	// Camera shake enabled per axis (SceneRenderer3 reads them, NoiseGenerator2 clears them).
	static boolean[] flags = new boolean[5];

	final void setDefinition(ObjectDefinition3 type, int check) {
		definition = type;
	}

	// The NPC update's name for setDefinition.
	final void setType(ObjectDefinition3 type, int check) {
		setDefinition(type, check);
	}

	// Places the NPC at tile (x, z): a teleport, or a tile more than a step away, clears the
	// path; otherwise the tile is added to the head of the path history with its move type.
	final void moveTo(int moveType, int x, int z, byte check, boolean teleport, int size) {
		if (!teleport && Math.abs(x - pathX[0]) <= 1 && Math.abs(z - pathZ[0]) <= 1) {
			validateTarget((byte) moveType, x, (byte) -19, z);
			return;
		}
		pathLength = 0;
		queuedSteps = 0;
		stepBacklog = 0;
		pathX[0] = x;
		pathZ[0] = z;
		colorValue = x * 512 + size * 256;
		frameIndex = z * 512 + size * 256;
	}

	@Override
	final void validateTarget(byte moveType, int x, byte check, int z) {
		if (pathLength < 9) {
			pathLength++;
		}
		for (int i = pathLength; i > 0; i--) {
			pathX[i] = pathX[i - 1];
			pathZ[i] = pathZ[i - 1];
			pathDir[i] = pathDir[i - 1];
		}
		pathX[0] = x;
		pathZ[0] = z;
		pathDir[0] = moveType;
	}

	@Override
	final int computeSpeed(int check) {
		return definition == null ? -1 : definition.transformSetId;
	}

	@Override
	final int computeHeight(boolean check) {
		return -1;
	}

	@Override
	final int computeFrame(int check) {
		return cycle;
	}

	int cycle;

	private final boolean buildBody(Canvas3 canvas, int flags) {
		TileDefinition use0 = null;
		if (animation != -1 && animationDelayState == 0) {
			use0 = ClientGlobals.musicPlayer.getSequence(animation, (byte) 93);
		}
		TileDefinition use1 = null;
		if (currentAnim != -1 && (!randomIdle || use0 == null)) {
			use1 = ClientGlobals.musicPlayer.getSequence(currentAnim, (byte) 85);
		}
		models[0] = definition.buildModel(animationTick, slots, animationFrame, nextAnimationFrame, 229963619, WidgetRenderer2.pendingList, use0,
				ClientGlobals.musicPlayer, ParticleEmitter2.lastEffect, frameTimer, use1, sequenceFrame, flags, canvas, nextFrame);
		if (models[0] == null) {
			return false;
		}
		cycle = models[0].getCycle();
		applyTransform(models[0], 2);
		computeFootprint(getSize(-25747) << 9, walker.getPosition(1), 0, 0, true, getSize(-25747) << 9);
		return true;
	}

	@Override
	final boolean tryMove(int mouseX, int mouseY, int check, Canvas3 canvas) {
		if (definition == null || !buildBody(canvas, 131072)) {
			return false;
		}
		Canvas4 transform = canvas.getTransform();
		transform.setRotation(walker.getPosition(1));
		transform.setTranslation(colorValue, brightness, frameIndex);
		boolean hit = models[0].hitTest(mouseX, mouseY, transform, true);
		models[0] = null;
		return hit;
	}

	@Override
	final void bindNode(byte check, Canvas3 canvas) {
		if (definition == null || !dirty && !buildBody(canvas, 0)) {
			return;
		}
		Canvas4 transform = canvas.getTransform();
		transform.setRotation(walker.getPosition(1));
		transform.setTranslation(colorValue, brightness - 5, frameIndex);
		buildModels(models, dirty, transform, canvas, (byte) 8);
		models[0] = null;
	}

	@Override
	final MatchTable resolveNode(Canvas3 canvas, byte check) {
		if (definition == null || !buildBody(canvas, 2048)) {
			return null;
		}
		Canvas4 transform = canvas.getTransform();
		transform.setRotation(walker.getPosition(1));
		transform.setTranslation(colorValue, brightness - 5, frameIndex);
		MatchTable result = LinkFactory.create(models.length, (byte) -81);
		buildModels(models, false, transform, canvas, (byte) 8);
		canvas.drawModels(models, transform, result.entries, 0);
		models[0] = null;
		return result;
	}

	@Override
	final void copyRegion(AbstractScene source, int offset, Canvas3 canvas, int x, int y, int size, boolean flag) {
		throw new IllegalStateException();
	}

	@Override
	final void applyState(int check) {
		throw new IllegalStateException();
	}

	@Override
	final boolean isVisible(int check) {
		return false;
	}

	// The minimap's check that the NPC has a type to draw.
	final boolean isVisible(byte check) {
		return definition != null;
	}

	@Override
	final AnimationState lookupSprite(byte check, Canvas3 canvas) {
		return null;
	}
}
