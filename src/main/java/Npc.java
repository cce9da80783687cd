/**
 * The NPC entity: a MobileEntity whose look comes from an NPC type (ObjectDefinition3). The
 * statics are holders that other files keep under this name.
 */
final class Npc extends MobileEntity {
	/**
	 * Draws over the scene (SceneRenderer3, after it) what the update decoders keep on the actors
	 * in view, at their screen positions as SceneProjector.project gives them: each player's name
	 * over his head, an NPC's head icon (HeadIcons), an actor's overhead text while its timer
	 * (chatTimer) runs, its health bar while its hit shows (hitTimer, healthRatio of 255) and its
	 * hits (queueStep: damage, type, until 70 cycles after) on its body, as a hitsplat sprite of
	 * its type (HitsplatSprites) or, without one, a plain square. SceneRenderer3 hands the
	 * viewport under its own names: x is its width, width its left, y its top and height its
	 * height; scaleX and scaleY are the projection's zoom and angle, as ArchiveLoader.drawSprites
	 * takes them.
	 */
	static final void drawAll(int x, boolean check, int height, int width, int y, int scaleX, int scaleY) {
		BaseRenderer font = SpriteHolder.spriteCache;
		ActorEntity local = MipmapGenerator.lastTexture;
		if (font == null || local == null) {
			return;
		}
		for (int i = -1; i < PlayerList.count; i++) {
			ActorEntity player = i < 0 ? local : PlayerList.players[PlayerList.indices[i]];
			if (player != null && (i < 0 || player != local)) {
				drawOver(player, player.nameText, font, width, y, x, height, scaleX, scaleY);
			}
		}
		for (int i = 0; i < NpcList.count; i++) {
			ActorLink link = (ActorLink) SoundState.bufferPool.get(18, NpcList.inView[i]);
			if (link != null && link.npc.definition != null) {
				drawOver(link.npc, null, font, width, y, x, height, scaleX, scaleY);
			}
		}
	}

	/** The point height above the ground of actor, projected to TileWalkChecker.scratch; false when off the view. */
	private static final boolean project(MobileEntity actor, int height, int viewWidth, int viewHeight, int zoom, int angle) {
		SceneProjector.project((byte) -105, height, actor.colorValue, actor.frameIndex, angle, viewWidth >> 1, actor.layerType, zoom, viewHeight >> 1);
		return TileWalkChecker.scratch[0] >= 0;
	}

	private static final void drawOver(MobileEntity actor, String name, BaseRenderer font, int left, int top, int viewWidth, int viewHeight, int zoom, int angle) {
		Canvas3 canvas = LocationSpawn.activeRenderer;
		// the model's top is its least y (computeFrame); before a model is built, a man's height
		int head = Math.max(-actor.computeFrame(3891), 200);
		if (project(actor, head + 20, viewWidth, viewHeight, zoom, angle)) {
			int centreX = left + TileWalkChecker.scratch[0];
			int lineY = top + TileWalkChecker.scratch[1];
			if (actor.hitTimer > GameClock.cycle) {
				int health = 30 * (actor.healthRatio & 0xff) / 255;
				canvas.fillRectBlend(centreX - 15, lineY - 5, health, 5, 0xff00ff00, 1);
				canvas.fillRectBlend(centreX - 15 + health, lineY - 5, 30 - health, 5, 0xffff0000, 1);
				lineY -= 8;
			}
			if (name != null) {
				font.drawText(centreX - font.metrics.getTextWidth(0, name) / 2, 0, name, lineY, 0xffffffff, 0);
				lineY -= font.metrics.lineHeight;
			}
			// an NPC's head icon (its type's opcode 102) over the line of its overhead text
			int icon = actor instanceof Npc ? ((Npc) actor).definition.headIconId : -1;
			if (icon >= 0 && HeadIcons.sprites != null && icon < HeadIcons.sprites.length && HeadIcons.sprites[icon] != null) {
				HeadIcons.sprites[icon].draw(centreX - 12, lineY - font.metrics.lineHeight - 24);
			}
			if (actor.chatText != null && actor.chatTimer > 0) {
				font.drawText(centreX - font.metrics.getTextWidth(0, actor.chatText) / 2, 0, actor.chatText, lineY, 0xffffff00, 0);
			}
		}
		if (!project(actor, head / 2, viewWidth, viewHeight, zoom, angle)) {
			return;
		}
		int[] offsetX = {0, 0, -16, 16};
		int[] offsetY = {0, -20, -10, -10};
		for (int slot = 0; slot < 4; slot++) {
			if (actor.queuedDelay[slot] > GameClock.cycle) {
				int splatX = left + TileWalkChecker.scratch[0] + offsetX[slot];
				int splatY = top + TileWalkChecker.scratch[1] + offsetY[slot];
				int type = actor.queuedY[slot];
				if (HitsplatSprites.sprites != null && type >= 0 && type < HitsplatSprites.sprites.length && HitsplatSprites.sprites[type] != null) {
					HitsplatSprites.sprites[type].draw(splatX - 12, splatY - 12);
				} else {
					canvas.fillRectBlend(splatX - 8, splatY - 8, 16, 16, actor.queuedX[slot] > 0 ? 0xffc00000 : 0xff0000c0, 1);
				}
				String damage = String.valueOf(actor.queuedX[slot]);
				font.drawText(splatX - font.metrics.getTextWidth(0, damage) / 2, 0, damage, splatY + 4, 0xffffffff, 0);
			}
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
