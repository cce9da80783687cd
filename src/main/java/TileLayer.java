/**
 * Draws one background layer, filled with a colour or tiled with a texture sprite, with a sorted
 * list of overlay elements drawn on top. updateElements runs whenever the passed index changes. It
 * derives the image size from that index, clamped to 1..512, and rebuilds selected as the active
 * entries sorted by sortKey. Then, while dirty, it calls load on each selected element until all
 * report loaded. draw builds the sprite once the texture is ready, wraps its offsets by angle and
 * zoom, tiles it, then draws the selected elements. clearEntries resets each entry and drops the
 * cached sprite, so the next draw rebuilds it.
 */
final class TileLayer {
	// The wall in a tile's slot, as DialogManager.setWidgetHandlers puts it there; null for none.
	static final ObjectEntry getWall(int plane, int x, int z) {
		ChainNode node = SceneGraph.getTile(plane, x, z);
		return node == null ? null : node.slot;
	}

	// SceneRenderer3's name for draw.
	final void render(int originX, int limitX, int baseX, Canvas3 canvas, int cell, int skip, int angle, int angleOffset, int zoom, int baseY) {
		draw(originX, limitX, baseX, canvas, cell, skip, angle, angleOffset, zoom, baseY);
	}

	private int layer;
	static int checkCount;
	static int resetCount;
	private ColorTexture cachedImage;
	static int transformCount;
	static int updateCount;
	private boolean dirty = true;
	static NodeCache pool = new NodeCache(8);
	private TileElement[] entries;
	static int drawCount;
	static int sequence;
	private int level;
	private int key;
	/**
	 * -1 makes the first updateElements call rebuild the selection for any index other than -1.
	 */
	private int lastIndex = -1;
	/**
	 * Number of valid leading slots in selected; selected has entries.length slots, so count
	 * cannot exceed it.
	 */
	private int count;
	private TileElement focus;
	private TileElement[] selected;
	static int flagCount;
	private int rank;
	private int size;
	static GroupCache loader;
	static int copyCount;

	final void clearEntries(int resetFocus) {
		int controlFlag = client.controlFlag;
		updateCount++;

		/* Reset each element; the first pass skips the bound check when the control flag is set */
		if (entries != null) {
			boolean first = controlFlag != 0;
			for (int i = 0; first || ~i > ~entries.length; i++) {
				first = false;
				TileElement entry = entries[i];
				entry.reset();
			}
		}

		// Dropping the sprite forces draw to rebuild it from the texture on the next call.
		cachedImage = null;

		/* Possibly reset focused element */
		if (resetFocus != 0) {
			focus = null;
		}
	}

	static final void toViewAngles(int dx, int baseX, byte check, int dy, int baseY, float[] matrix, int rotation,
			int dz, float offset, int baseZ) {
		int controlFlag = client.controlFlag;
		dz -= baseZ;
		transformCount++;
		dx -= baseX;
		dy -= baseY;
		// Rotates the offset from the base by the 3x3 matrix, with each row's coefficients applied
		// in the order shown.
		float viewX = dx * matrix[1] + matrix[0] * dy + dz * matrix[2];
		if (check != 62) {
			getLocationModel(-17, 78, 52);
		}
		float viewY = dy * matrix[3] + matrix[4] * dx + matrix[5] * dz;
		float viewZ = matrix[8] * dz + (dx * matrix[7] + matrix[6] * dy);
		float dist = (float) Math.sqrt(viewZ * viewZ + (viewX * viewX + viewY * viewY));
		// Turns direction into fractions: atan2 / 2π + 0.5 gives 0..1, and asin / π + 0.5 plus
		// offset gives the vertical value; a point straight ahead with viewY 0 gives 0.5 and 0.5 +
		// offset.
		float angle0 = 0.5F + (float) Math.atan2(viewX, viewZ) / 6.2831855F;
		float angle1 = (float) Math.asin(viewY / dist) / 3.1415927F + 0.5F + offset;
		// Rotation 1 maps (a, b) to (-b, a), rotation 2 negates both and rotation 3 maps (a, b) to
		// (b, -a); other values keep the angles. Results go to static fields, not a return value.
		if (rotation == 1) {
			float tmp = angle0;
			angle0 = -angle1;
			angle1 = tmp;
		} else {
			if (rotation != 2) {
				if (~rotation != -4) {
					ViewAngles.horizontal = angle0;
					ViewScale.scaleFactor = angle1;
					return;
				}
				float tmp = angle0;
				angle0 = angle1;
				angle1 = -tmp;
				if (controlFlag == 0) {
					ViewAngles.horizontal = angle0;
					ViewScale.scaleFactor = angle1;
					return;
				}
			}

			angle1 = -angle1;
			angle0 = -angle0;
			if (controlFlag != 0) {
				float tmp = angle0;
				angle0 = -angle1;
				angle1 = tmp;
			}
		}

		ViewAngles.horizontal = angle0;
		ViewScale.scaleFactor = angle1;
	}

	final boolean updateElements(int arg0, byte arg1, Canvas3 arg2) {
		int controlFlag = client.controlFlag;
		if (arg1 != 126) {
			clearCaches(-45);
		}

		if (lastIndex != arg0) {
			lastIndex = arg0;
			int newSize = RsaKeys.highestSetBitMask(arg0, (byte) 109);
			if (newSize > 512) {
				newSize = 512;
			}

			if (newSize <= 0) {
				newSize = 1;
			}

			if (size != newSize) {
				cachedImage = null;
				size = newSize;
			}

			/* Collect the active elements and sort them by key */
			if (entries != null) {
				count = 0;

				int[] hits = new int[entries.length];
				boolean first = controlFlag != 0;
				for (int i = 0; first || ~entries.length < ~i; i++) {
					first = false;
					TileElement entry = entries[i];
					if (entry.isActive(level, rank, layer, lastIndex)) {
						// hits runs parallel to selected, so quickSort can reorder both by the
						// same keys over slots 0..count-1.
						hits[count] = entry.sortKey;
						selected[count++] = entry;
					}
				}

				ModelCache.quickSort(selected, hits, -76, count - 1, 0);
			}

			dirty = true;
		}

		checkCount++;
		boolean result = false;

		/* Load the selected elements until all of them are ready */
		if (dirty) {
			dirty = false;
			boolean first = controlFlag != 0;
			for (int i = count - 1; first || ~i <= -1; i--) {
				first = false;
				TileElement element = selected[i];
				boolean isLoaded = element.load(arg2, focus);
				// dirty stays set while any element fails to load, so the next call retries all of
				// them; the result is true if at least one element reported loaded, and false when
				// count is 0.
				dirty |= !isLoaded;
				result |= isLoaded;
			}
		}

		return result;
	}

	static final ObjectEntry getLocationModel(int arg0, int arg1, int arg2) {
		ChainNode node = ValueResolver.levelData[arg0][arg1][arg2];
		if (node == null) {
			return null;
		}

		return node.slot;
	}

	static final boolean checkFlag(int arg0, int arg1, boolean arg2) {
		if (!arg2) {
			return true;
		}

		flagCount++;

		// True only when bit 0x20 of arg1 is set; for example, 0x21 gives true and 0x01 gives
		// false.
		if (~(0x20 & arg1) == -1) {
			return false;
		}

		return true;
	}

	final void draw(int originX, int limitX, int baseX, Canvas3 canvas, int cell, int skip, int angle, int angleOffset,
			int zoom, int baseY) {
		int controlFlag = client.controlFlag;
		drawCount++;

		// Keeps the angle in 0..16383; for example, 16000 plus 500 gives 116.
		angle = 0x3fff & angleOffset + angle;

		/* Fill the area when no texture is set */
		if (key == -1) {
			canvas.fillRectBlend(baseX, baseY, limitX, cell, originX, 0);
		} else {

			/* Resolve texture definition */
			TextureDef texture = CacheHolder2.cachedData.getDefinition(-96, key);

			/* Create the tile image once the texture is ready */
			if (cachedImage == null && CacheHolder2.cachedData.isReady(key, skip ^ 0x69)) {

				/* Fetch base pixels */
				int[] pixels;
				if (texture.hasAlpha) {
					pixels = CacheHolder2.cachedData.getAlphaPixels(true, size, 0.7F, size, key, false);
				} else {
					pixels = CacheHolder2.cachedData.getPixels(false, 0.7F, 26409, size, size, key);
				}
				cachedImage = canvas.createSprite(pixels, 0, size, size, size);
			}

			/* Fill the background behind transparent textures */
			if (texture.hasAlpha) {
				canvas.fillRectBlend(baseX, baseY, limitX, cell, originX, 0);
			}

			if (cachedImage != null) {
				int flip = texture.hasAlpha ? 1 : 0;

				/* Calculate the tile offsets */
				int startY = zoom * cell / -4096;
				// For example, with cell 64, limitX 200, angle 2048 and zoom 0, startX is 32 + 68
				// = 100, which the wrap below reduces to 36, and startY is 0.
				int startX = cell * angle / 4096 + (-cell + limitX) / 2;

				/* Wrap the offsets into one tile */
				if (controlFlag != 0) {
					startX -= cell;
				}
				while (startX > cell) {
					startX -= cell;
				}
				if (controlFlag != 0) {
					startY -= cell;
				}
				while (startY > cell) {
					startY -= cell;
				}
				if (controlFlag != 0) {
					startX += cell;
				}
				while (startX < 0) {
					startX += cell;
				}
				if (controlFlag != 0) {
					startY += cell;
				}
				while (startY < 0) {
					startY += cell;
				}

				/* Draw the repeating image */
				boolean firstColumn = controlFlag != 0;
				// Columns start one cell left of startX so the wrapped edge is covered across the
				// width; rows stop below cell, so the sprite fills a band one cell high.
				for (int px = startX - cell; firstColumn || px < limitX; px += cell) {
					firstColumn = false;
					boolean firstRow = controlFlag != 0;
					for (int py = startY - cell; firstRow || py < cell; py += cell) {
						firstRow = false;
						cachedImage.drawTiled(px + baseX, py + baseY, cell, cell, 1, 0, flip);
					}
				}

				if (controlFlag != 0) {
					canvas.fillRectBlend(baseX, baseY, limitX, cell, originX, 0);
				}
			}
		}

		if (skip == 0) {
			boolean first = controlFlag != 0;
			// Elements are drawn from the highest sort position down to 0, and only when skip is
			// 0.
			for (int i = count - 1; first || ~i <= -1; i--) {
				first = false;
				TileElement element = selected[i];
				element.draw(canvas, baseX, baseY, limitX, cell, zoom, angle);
			}
		}
	}

	static final short[] copyShorts(short[] source, int offset, int length) {
		copyCount++;
		short[] copy = new short[length];
		ArrayUtil2.copy(source, offset, copy, 0, length);
		return copy;
	}

	TileLayer(int key, TileElement[] entries, int focusIndex, int level, int rank, int layer) {
		this.entries = entries;
		this.layer = layer;
		this.level = level;
		this.key = key;
		this.rank = rank;

		/* Allocate element list */
		if (entries == null) {
			selected = null;
			focus = null;
		} else {
			selected = new TileElement[entries.length];
			// A negative focusIndex leaves the layer without a focus element.
			focus = ~focusIndex > -1 ? null : entries[focusIndex];
		}
	}

	static final void clearCaches(int arg0) {
		resetCount++;
		SharedCaches.sharedCache.clear(true);
		EntityCaches.entityCache.clear(true);
		ObjectPools.objectPool.clear(true);
		NodeCaches.cache.clear(true);
		PoolCaches.pool.clear(true);
		// Every arg0 except -1 also nulls the static loader and pool through releaseResources.
		if (arg0 != -1) {
			releaseResources((byte) 116);
		}
	}

	public static void releaseResources(byte arg0) {
		loader = null;
		pool = null;
		if (arg0 < 111) {
			getLocationModel(20, -75, -50);
		}
	}
}
