/**
 * Holds a packed tile word in tileY whose bit fields the instance tests read, alongside a tileX
 * value. Static loadSprite caches decoded SoundState objects by id in CacheNode2's shared cache.
 * Static drawOverlays fetches up to three objects for one tile position, looks up each definition
 * in NpcRefs.npcTypes, and draws lines, fills or models by type and rotation. lastModel is cleared
 * by clearModelCache and by some calls to drawOverlays and getFlags.
 */
final class SpriteLoader2 extends CacheNode2 {
	int tileX;
	int tileY;
	static int tickCounter;
	static WidgetGroup lastModel;
	/**
	 * Random session value from 0 up to about 1e10, fixed at class load.
	 */
	static long sessionId = (long) (9.999999999E9D * Math.random());
	static int isBlockedCalls;
	static int drawCalls;
	static int shapeCalls;
	static int overlayCalls;
	static int blockedCalls;
	static int spriteCalls;
	static int flagCalls;
	/**
	 * Loaded once on first use by drawOverlays, then reused.
	 */
	static Class ddaClass;

	static final SoundState loadSprite(int arg0, byte arg1) {
		spriteCalls++;
		// Values below 60 return null without touching the cache.
		if (arg1 < 60)
			return null;
		SoundState s = (SoundState) CacheNode2.cache.get((long) arg0, -78);
		if (s != null)
			return s;
		byte[] data = AbstractWidget.lastCursor.getFile(0, arg0, 1);
		s = new SoundState();
		if (data != null)
			s.decodeAll(new ByteStream(data), 16470, arg0);
		// Cached even when the file was absent, so later calls return the empty state without
		// reading again.
		CacheNode2.cache.put(arg0, true, s);
		return s;
	}

	SpriteLoader2(int arg0, int arg1) {
		// The first argument goes to tileY, the second to tileX.
		tileY = arg0;
		tileX = arg1;
	}

	/**
	 * Draws up to three layers for one tile: wall-type location, Disposable object, and entity. An object
	 * with a map icon draws its model instead of lines when flowFlag is 0.
	 */
	static final void drawOverlays(int heightmapIdx, int tileX, int hoverTint, byte arg3, int cameraAngle, int tileZ, Canvas3 canvas,
			int worldZ, int selectedTint) {
		int clientFlag = client.flowFlag;
		drawCalls++;
		Disposable disposable = (Disposable) TileLayer.getLocationModel(heightmapIdx, worldZ, cameraAngle);
		block1: {
			if (disposable != null) {
				ObjectDefinition4 def = NpcRefs.npcTypes
						.getDefinition(disposable.getId(-5582), (byte) 124);
				// The low two bits give rotations 0 to 3.
				int rotation = disposable.getConfig(20377) & 3;
				int type = disposable.getType((byte) 93);
				// True whenever mapIconId is not -1.
				if (~def.mapIconId != 0) {
					ClientStateProbe.drawModelAt(tileX, def, tileZ, (byte) 61,
							rotation, canvas);
					if (clientFlag == 0)
						break block1;
				}
				int shade = hoverTint;
				// A positive modelCacheState switches to selectedTint.
				if (~def.modelCacheState < -1)
					shade = selectedTint;
				block2: {
					// Types 0 and 2 draw one side: rotation 0 vertical at tileX, 1 horizontal at
					// tileZ, 2 vertical at tileX plus 3, 3 horizontal at tileZ plus 3. With
					// flowFlag nonzero each case also draws the cases after it.
					if (type == 0 || ~type == -3) {
						if (~rotation != -1) {
							if (rotation != 1) {
								if (rotation != 2) {
									if (~rotation != -4)
										break block2;
									canvas.drawHorizontalLine(1, 4, 3 + tileZ, shade, tileX);
									if (clientFlag == 0)
										break block2;
								}
								canvas.drawVerticalLine(3 + tileX, -126, tileZ, shade, 4);
								if (clientFlag == 0)
									break block2;
							}
							canvas.drawHorizontalLine(1, 4, tileZ, shade, tileX);
							if (clientFlag != 0)
								canvas.drawVerticalLine(tileX, -56, tileZ, shade, 4);
						} else
							canvas.drawVerticalLine(tileX, -56, tileZ, shade, 4);
					}
				}
				block3: {
					// Type 3 draws one 1-by-1 fill at the corner picked by rotation, offset by 3
					// along tileX, tileZ or both.
					if (~type == -4) {
						if (rotation != 0) {
							if (rotation == 1) {
								canvas.fillRect(tileZ, 1, 1, tileX - -3, shade, 80);
								if (clientFlag == 0)
									break block3;
							}
							if (rotation == 2) {
								canvas.fillRect(3 + tileZ, 1, 1, tileX - -3, shade, 32);
								if (clientFlag == 0)
									break block3;
							}
							if (rotation == 3) {
								canvas.fillRect(3 + tileZ, 1, 1, tileX, shade, 54);
								if (clientFlag != 0)
									canvas.fillRect(tileZ, 1, 1, tileX, shade, 119);
							}
						} else
							canvas.fillRect(tileZ, 1, 1, tileX, shade, 119);
					}
				}
				// Type 2 adds a second side, so it shows two sides: rotation 0 adds tileZ, 1 adds
				// tileX plus 3, 2 adds tileZ plus 3, 3 adds tileX.
				if (~type == -3) {
					if (rotation == 0) {
						canvas.drawHorizontalLine(1, 4, tileZ, shade, tileX);
						if (clientFlag == 0)
							break block1;
					}
					if (rotation == 1) {
						canvas.drawVerticalLine(3 + tileX, -112, tileZ, shade, 4);
						if (clientFlag == 0)
							break block1;
					}
					if (rotation != 2) {
						if (rotation == 3) {
							canvas.drawVerticalLine(tileX, -57, tileZ, shade, 4);
							if (clientFlag != 0)
								canvas.drawHorizontalLine(1, 4, 3 + tileZ, shade, tileX);
						}
					} else
						canvas.drawHorizontalLine(1, 4, 3 + tileZ, shade, tileX);
				}
			}
		}
		if (arg3 > -34)
			lastModel = null;
		if (ddaClass == null)
			try {
				ddaClass = Class.forName("Disposable");
			} catch (ClassNotFoundException e) {
				// A missing class turns into an error rather than a skipped layer.
				throw new NoClassDefFoundError(e.getMessage());
			}
		Disposable disposable2 = (Disposable) WidgetFactory.findObject(
				heightmapIdx, worldZ, cameraAngle, ddaClass);
		block4: {
			if (disposable2 != null) {
				ObjectDefinition4 def = NpcRefs.npcTypes
						.getDefinition(disposable2.getId(-5582), (byte) 92);
				int rotation = disposable2.getConfig(20377) & 3;
				int type = disposable2.getType((byte) 56);
				if (~def.mapIconId != 0) {
					ClientStateProbe.drawModelAt(tileX, def, tileZ,
							(byte) 106, rotation, canvas);
					if (clientFlag == 0)
						break block4;
				}
				// Type 9 draws one diagonal, chosen by rotation; the colour changes when
				// modelCacheState is positive.
				if (type == 9) {
					int color = -1118482;
					if (~def.modelCacheState < -1)
						color = -1179648;
					if (rotation == 0 || rotation == 2) {
						canvas.drawLine(true, color, 3 + tileX, tileZ, 3 + tileZ,
								tileX);
						if (clientFlag != 0)
							canvas.drawLine(true, color, tileX + 3, 3 + tileZ, tileZ,
									tileX);
					} else
						canvas.drawLine(true, color, tileX + 3, 3 + tileZ, tileZ,
								tileX);
				}
			}
		}
		Disposable disposable3 = (Disposable) EntityRegistry.find(
				heightmapIdx, worldZ, cameraAngle);
		if (disposable3 != null) {
			ObjectDefinition4 def = NpcRefs.npcTypes
					.getDefinition(disposable3.getId(-5582), (byte) 77);
			int rotation = disposable3.getConfig(20377) & 3;
			// This layer never draws lines, only the model when a map icon is set.
			if (def.mapIconId != -1)
				ClientStateProbe.drawModelAt(tileX, def, tileZ, (byte) 69,
						rotation, canvas);
		}
	}

	final boolean isBlocked(int arg0) {
		blockedCalls++;
		// Any argument but -2659 gives false before tileY is read.
		if (arg0 != -2659)
			return false;
		if (~(1 & tileY >> 2095329717) == -1)
			return false;
		return true;
	}

	public static void clearModelCache(int arg0) {
		if (arg0 != 23599)
			return;
		lastModel = null;
	}

	final int getShape(boolean arg0) {
		shapeCalls++;
		if (!arg0)
			return -125;
		// A 3-bit field of tileY, so 0 to 7.
		return 7 & tileY >> 927772786;
	}

	final int getFlags(boolean arg0) {
		flagCalls++;
		if (arg0)
			lastModel = null;
		return RenderUtil.maskFlags(tileY, false);
	}

	final boolean hasOverlay(int arg0) {
		if (arg0 != 2)
			sessionId = 109L;
		overlayCalls++;
		if ((0x57beb4 & tileY) >> 1070757430 == 0)
			return false;
		return true;
	}

	final boolean isWall(int arg0, byte arg1) {
		tickCounter++;
		int i = 23 % ((arg1 - -55) / 63);
		// Tests bit arg0 plus 1 of tileY, so arg0 2 tests bit 3.
		if (~(tileY >> arg0 - -1 & 1) == -1)
			return false;
		return true;
	}

	final boolean isWalkable(int arg0) {
		// Any argument but -1 also overwrites tileX with -32.
		if (arg0 != -1)
			tileX = -32;
		isBlockedCalls++;
		// Tests bit 0 of tileY: odd words give true.
		if (~(1 & tileY) == -1)
			return false;
		return true;
	}
}
