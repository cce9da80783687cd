/**
 * Holds a pair of links, prev3 and next4, that let an instance sit in a second doubly linked
 * chain, plus static rendering and session helpers that share class-wide counters and caches.
 * unlink3 detaches a node and can trigger resetState, which wipes entity, model and render
 * references and, for tokens above 114, also player slots and frame targets. drawClippedLine clips
 * a segment to the RasterState clip rectangle in fixed point before handing it to
 * AbstractTrigRenderer.drawLine. The remaining helpers sort paired arrays, read a display name,
 * open a widget and drop static caches.
 */
class LinkedNode2 extends LinkedNode3 {
	static int[] indexBuffer;
	// The item id of each appearance value from 32768 up (ActorEntity.decodeUpdate); nothing remaps
	// them, so each value maps to itself less 32768.
	static int[] paletteTable = new int[32768];

	static {
		for (int i = 0; i < paletteTable.length; i++) {
			paletteTable[i] = i;
		}
	}
	/**
	 * unlink3 treats a non-null next4 as membership in the chain and nulls both links on removal.
	 */
	LinkedNode2 prev3;
	LinkedNode2 next4;
	static int sortCount;
	static long lastTime;
	static int unlinkCount3;
	static float scaleFactor;
	static int showCount;
	static int lineCallCount;
	static int resetCount;
	static int drawCount;
	static int widgetCount;
	static TextureBuffer2 spriteCache;
	static TypeFactory lineCache;

	static {
		sortCount = 0;
		lastTime = 0L;
		unlinkCount3 = 0;
		showCount = 0;
		lineCallCount = 0;
		resetCount = 0;
		widgetCount = 0;
		drawCount = 0;
		lineCache = new TypeFactory(49, 4);
	}

	public LinkedNode2() {

	}

	/**
	 * Splices the node out by pointing its neighbours at each other, then clears its own links, so
	 * a second call finds next4 null and does nothing but count. A token above -17 then calls
	 * resetState(-116), which, not being above 114, runs only the unconditional part of the reset.
	 */
	final void unlink3(int token) {
		++unlinkCount3;
		if (this.next4 != null) {
			this.next4.prev3 = this.prev3;
			this.prev3.next4 = this.next4;
			this.next4 = null;
			this.prev3 = null;
			if (token > -17) {
				resetState(-116);
			}
		}
	}

	/**
	 * Sorts keys over the whole index range 0 to keys.length - 1 through SortUtil.sort, with
	 * values passed alongside.
	 */
	static final void sortByKey(long[] keys, int[] values, byte token) {
		if (token > -85) {
			getDisplayName(-44);
		}

		SortUtil.sort(13, keys, values, keys.length - 1, 0);
		++resetCount;
	}

	/**
	 * lineCache is dropped for every token; indexBuffer and spriteCache only when the token is
	 * exactly 0.
	 */
	public static void clearCaches(int token) {
		lineCache = null;
		if (token == 0) {
			indexBuffer = null;
			spriteCache = null;
		}
	}

	/**
	 * The first block runs for every token: it empties the entity store, zeroes counters and
	 * positions, and drops the current entity, render target, shared buffer and texture loader. A
	 * token above 114 goes on to the fuller reset below.
	 */
	static final void resetState(int token) {
		int flowFlag = client.branchFlag;
		EntityStore.entities.size = 0;
		++widgetCount;
		EntityCounter.count = 0;
		UiUtil.lastIndex = 0;
		StaticCaches.modelCache.position = 0;
		EntityStore.current = null;
		RenderTarget.active = null;
		Texture3D.sharedBuffer = null;
		SpriteCache.textureLoader = null;
		HeightMap.baseHeight = 0;
		MenuManager.clearState(888113385);
		if (token > 114) {
			PingRequest.clearAll(53);

			// ~slot > -2049 is slot < 2048, so all 2048 player slots are cleared.
			for (int slot = 0; ~slot > -2049; ++slot) {
				PlayerList.players[slot] = null;
			}

			// With lastTexture null, getDisplayName returns the empty string until it is set
			// again.
			MipmapGenerator.lastTexture = null;

			// Frames with no frameState are skipped; the others get targetIndex -1.
			for (int frame = 0; FrameList.count > frame; ++frame) {
				FrameState state = FrameStore.frames[frame].frameState;
				if (state != null) {
					state.targetIndex = -1;
				}
			}

			MinimapRenderer.refresh(true);
			FrameTransform.iterationCount = 1;
			CameraState.setState(-22149, 10);

			for (int flag = 0; flag < 100; ++flag) {
				TextureLoader.flags[flag] = true;
			}

			StateFlusher.flushState((byte) -102);
			SpriteLayer.stamp = 0L;
			GlobalRefs.selected = null;
		}
	}

	/**
	 * Returns the name text of MipmapGenerator.lastTexture, or "" when DisplayFlags.anonymous is
	 * set or no texture is held.
	 */
	static final String getDisplayName(int token) {
		++drawCount;
		if (token != -21195) {
			sortByKey((long[]) null, (int[]) null, (byte) 3);
		}

		return !DisplayFlags.anonymous && MipmapGenerator.lastTexture != null ? MipmapGenerator.lastTexture.nameText : "";
	}

	// draws a line after clipping both ends to the drawing area
	static final void drawClippedLine(int y1, int x1, int x2, int y2, int colour, byte token) {
		int flowFlag = client.branchFlag;
		++lineCallCount;
		int dx = x2 - x1;
		int dy = -y1 + y2;
		// A vertical segment goes to PlasmaTexture.drawTile; ~dy != -1 means dy != 0, so a
		// zero-length segment draws nothing.
		if (dx == 0) {
			if (~dy != -1) {
				PlasmaTexture.drawTile(false, y2, y1, x1, colour);
			}
			return;
		}
		if (dy == 0) {
			HLine.drawTile(colour, x2, x1, false, y1);
			return;
		}
		// slope and intercept in 12-bit fixed point
		int slope = (dy << 153696556) / dx;
		// Each shift count in this method reduces to 12, as Java uses only the low five bits of an
		// int shift. For example, (0,0) to (10,5) gives slope (5 << 12) / 10 = 2048, one half, and
		// intercept 0.
		int intercept = -(x1 * slope >> -796285972) + y1;
		int endY;
		int endX;
		clipEnd: {
			// ~x2 > ~clipLeft is x2 < clipLeft: such an end moves to clipLeft with y read off the
			// line, and with branchFlag at zero the break skips the right-edge test.
			if (~x2 > ~RasterState.clipLeft) {
				endY = (RasterState.clipLeft * slope >> 206862284) + intercept;
				endX = RasterState.clipLeft;
				if (flowFlag == 0) {
					break clipEnd;
				}
			}
			// Past the right edge the end moves to clipRight; in the example above, clipRight 8
			// gives the end (8, 8 * 2048 >> 12 = 4).
			if (RasterState.clipRight < x2) {
				endX = RasterState.clipRight;
				endY = intercept - -(RasterState.clipRight * slope >> -628712436);
				if (flowFlag != 0) {
					endX = x2;
					endY = y2;
				}
			} else {
				endX = x2;
				endY = y2;
			}
		}

		if (token >= -47) {
			indexBuffer = (int[]) null;
		}

		int startY;
		int startX;
		clipStart: {
			// The start point is clamped the same way; ~clipRight <= ~x1 means x1 <= clipRight,
			// which keeps x1 as it is.
			if (x1 < RasterState.clipLeft) {
				startY = intercept - -(RasterState.clipLeft * slope >> -34407156);
				startX = RasterState.clipLeft;
				if (flowFlag == 0) {
					break clipStart;
				}
			}
			if (~RasterState.clipRight <= ~x1) {
				startX = x1;
				startY = y1;
				if (flowFlag != 0) {
					startY = (RasterState.clipRight * slope >> -258463412) + intercept;
					startX = RasterState.clipRight;
				}
			} else {
				startY = (RasterState.clipRight * slope >> -258463412) + intercept;
				startX = RasterState.clipRight;
			}
		}

		// Once x is in range, y is clamped: an end above clipTop or below clipBottom moves onto
		// that edge and x is solved back from the line as ((edge - intercept) << 12) / slope.
		// ~clipBottom > ~endY means endY > clipBottom.
		if (RasterState.clipTop <= endY) {
			if (~RasterState.clipBottom > ~endY) {
				endX = (-intercept + RasterState.clipBottom << 1060068556) / slope;
				endY = RasterState.clipBottom;
				if (flowFlag != 0) {
					endX = (RasterState.clipTop + -intercept << -900835444) / slope;
					endY = RasterState.clipTop;
				}
			}
		} else {
			endX = (RasterState.clipTop + -intercept << -900835444) / slope;
			endY = RasterState.clipTop;
		}

		// ~startY > ~clipTop means startY < clipTop; with branchFlag at zero that case draws at
		// once, so the bottom test below sees only starts at or below the top.
		if (~startY > ~RasterState.clipTop) {
			startX = (-intercept + RasterState.clipTop << 247260300) / slope;
			startY = RasterState.clipTop;
			if (flowFlag == 0) {
				AbstractTrigRenderer.drawLine(endY, endX, colour, startY, -9797, startX);
				return;
			}
		}

		if (startY > RasterState.clipBottom) {
			startX = (RasterState.clipBottom + -intercept << 1507088620) / slope;
			startY = RasterState.clipBottom;
		}

		AbstractTrigRenderer.drawLine(endY, endX, colour, startY, -9797, startX);
	}

	/**
	 * Looks up the ClipBoundsY for id and invalidates it. (token - 74) / 41 must be nonzero, so
	 * tokens 34 through 114 make the modulo throw ArithmeticException first.
	 */
	static final void showWidget(int token, int id) {
		++showCount;
		ClipBoundsY widget = ClipBoundsY.create(1248116640, id, 14);
		int remainder = -94 % ((token - 74) / 41);
		widget.invalidate(10);
	}
}
