/*
 * Builds and draws the triangles of one texture within a TerrainRegion. allocateBuffer opens a
 * native heap stream, writeTintedColor fills it with per-vertex RGB colours, and bindBuffer
 * uploads those colours as a four-byte-per-vertex colour array. setFlag marks which triangles of
 * each grid cell are wanted, and drawBatch gathers the marked triangles' indices for a list of
 * cells and issues one indexed draw with the texture matrix scaled by 1/scale. searchNames is a
 * separate static search over quick-chat phrase names.
 */
import jaclib.memory.Stream;
import jaclib.memory.heap.NativeHeapBuffer;

import jaggl.OpenGL;

final class ModelRenderBuffer extends CacheNode2 {

	private RenderContext renderer;
	private TerrainRegion model;
	/**
	 * One bit mask per grid cell, stored row-major with width model.originX; bit k set means
	 * drawBatch draws the k-th triangle of that cell.
	 */
	private int[] elementMasks;
	private ElementBuffer drawBuffer;
	int originX;
	int originY;
	float scale;
	int slot;
	int textureId;
	private NativeHeapBuffer heapBuffer;
	private TileEntry vertexArray;
	private Stream stream;
	static ChatMessageSender bufferPool = new ChatMessageSender(6, 1);
	static int[] offsets = new int[] { 104, 120, 136, 168 };
	static int searchCount;
	static int allocCount;
	static int updateCount;
	static int batchCount;
	static int releaseCount;
	static int flushCount;
	static int drawCount;

	/**
	 * Reserves vertexCount*4 bytes of native heap, four bytes per vertex colour, and opens the
	 * stream that writeTintedColor writes into.
	 */
	final void allocateBuffer(int flags, int vertexCount) {
		this.heapBuffer = this.renderer.nativeHeap.a(vertexCount * 4, true);
		if (flags < 16)
			this.heapBuffer = null;
		allocCount++;
		this.stream = new Stream(this.heapBuffer);
	}

	/**
	 * Finishes the stream and uploads count*4 bytes of the heap buffer as a colour array of four
	 * unsigned bytes per vertex; the stream and heap references are then dropped, so all colours
	 * must be written before this call.
	 */
	final void bindBuffer(byte mode, int count) {
		this.stream.c();
		releaseCount++;
		BufferObject buffer = this.renderer.createBuffer(this.heapBuffer, count * 4, false, false, 4);
		this.vertexArray = new TileEntry(buffer, 5121, 4, 0);
		this.stream = null;
		this.heapBuffer = null;
		if (mode <= 71)
			allocateBuffer(-27, 103);
	}

	public static void releaseStatics(int code) {
		if (code == -5) {
			offsets = null;
			bufferPool = null;
		}

	}

	final void flushStream(int count, byte mode) {
		this.stream.e(4 * count - -3);
		if (mode < 123)
			this.stream = null;
		flushCount++;
		this.stream.c(-1);
	}

	/**
	 * Collects the indices of searchable quick-chat phrases whose lowercased name contains the
	 * lowercased query, then publishes them in CameraScroller.stateData with their count in
	 * ChainNode.nodeCount and passes their names to Utf8Decoder.processStrings.
	 */
	static final void searchNames(String query, int key, boolean upper) {
		int flag = client.branchFlag;
		searchCount++;
		query = query.toLowerCase();
		short[] hits = new short[16];
		int hitCount = 0;
		// The upper range starts at index 32768 and spans extraCount phrases; the lower range
		// starts at 0 and spans baseCount.
		int start = upper ? 32768 : 0;
		int end = start + (upper ? QuickChatMessages.loader.extraCount : QuickChatMessages.loader.baseCount);
		int index = start;
		// with the flag set, each loop runs its body once before checking its bound
		boolean skipCheck = flag != 0;

		while (true) {
			if (skipCheck || index < end) {
				skipCheck = false;
				QuickChatPhrase entry = QuickChatMessages.loader.lookup(key ^ 16739750, index);
				if (entry.searchable && entry.getName(key ^ 16711855).toLowerCase().indexOf(query) != -1) {
					// ~hitCount <= -51 holds once hitCount reaches 50, so a query with too many
					// matches clears the results and sets the count to -1 instead of listing them.
					if (~hitCount <= -51) {
						ChainNode.nodeCount = -1;
						CameraScroller.stateData = null;
						return;
					}

					// The hit array starts at 16 entries and doubles when full, 16 to 32 to 64,
					// copying the hits found so far.
					if (hitCount >= hits.length) {
						short[] grown = new short[hits.length * 2];

						for (int pos = 0; pos < hitCount; pos++) {
							grown[pos] = hits[pos];
						}

						hits = grown;
					}

					hits[hitCount++] = (short) index;
				}

				index++;
				continue;
			}

			if (key != 16711935)
				searchNames((String) null, 54, true);

			SceneManager.loadCount = 0;
			CameraScroller.stateData = hits;
			ChainNode.nodeCount = hitCount;
			String[] names = new String[ChainNode.nodeCount];
			int pos = 0;
			skipCheck = flag != 0;

			while (true) {
				if (!skipCheck && ~pos <= ~ChainNode.nodeCount) {
					Utf8Decoder.processStrings(CameraScroller.stateData, 0, names);
					return;
				}

				skipCheck = false;
				names[pos] = QuickChatMessages.loader.lookup(IntOps.combine(key, 16739750), hits[pos]).getName(IntOps.combine(key, 16711855));
				++pos;
			}
		}
	}

	/**
	 * Computes a vertex colour, optionally mixed toward the texture's grey tint and scaled by its
	 * shade level and by brightness, and writes it as R, G, B bytes at byte offset index*4 of the
	 * stream.
	 */
	final void writeTintedColor(int index, int color, float brightness, int alpha, int tintLevel) {
		int flag = client.branchFlag;
		drawCount++;
		if (this.textureId != -1) {
			TextureDef texture = this.renderer.textureSource.getDefinition(-128, this.textureId);
			int blend = 255 & texture.blendAmount;
			if (~blend != -1 && ~texture.blendType != -5) {
				int tintColor;
				// The tint is a grey: negative levels give black, levels above 127 give white, and
				// other levels are multiplied by 0x020202, so level 64 gives 0x808080.
				if (tintLevel < 0) {
					tintColor = 0;
				} else if (~tintLevel < -128 && flag == 0) {
					tintColor = 16777215;
				} else {
					tintColor = tintLevel * 131586;
					if (flag != 0)
						tintColor = 0;
				}

				// Mixes tint and colour with weights blend and 256-blend out of 256, treating red
				// and blue together under the 0xFF00FF mask and green alone, then shifts the sum
				// down by 8.
				if (blend != 256) {
					int weightA = blend;
					int weightB = 256 - blend;
					int r = (tintColor & 16711935) * weightA + (color & 16711935) * weightB & ~16711935;
					int g = weightA * (65280 & tintColor) + weightB * (65280 & color) & 16711680;
					color = r + g >> 8;
					if (flag != 0)
						color = tintColor;
				} else {
					color = tintColor;
				}
			}

			int shade = 255 & texture.shadeLevel;
			if (shade != 0) {
				// Each channel is scaled by (256+shade)/256 and capped at 0xFFFF, so it stays at
				// most 255 after the shift; with shade 64, a channel of 200 becomes 64000, which
				// is 250.
				shade += 256;
				int r = (color >> 16 & 255) * shade;
				if (r > '\uffff')
					r = '\uffff';

				int g = ((color & 65280) >> 8) * shade;
				if (g > '\uffff')
					g = '\uffff';

				int b = shade * (255 & color);
				if (~b < -65536)
					b = '\uffff';

				color = (b >> 8) + ((65280 & g) + (16711854 & r << 8));
			}
		}

		// Moves the stream to this vertex's four-byte slot; when alpha is not 255 nothing is
		// written into it.
		this.stream.e(index * 4);
		if (alpha != 255)
			return;

		// Brightness multiplies each channel and clamps it to 0..255, so a factor of 1.5 turns 200
		// into 255 and 100 into 150.
		if (brightness != 1.0F) {
			int red = (16731633 & color) >> 16;
			int green = (65304 & color) >> 8;
			red = (int) ((float) red * brightness);
			int blue = color & 255;
			if (red >= 0) {
				if (~red < -256)
					red = 255;
			} else {
				red = 0;
			}

			green = (int) ((float) green * brightness);
			blue = (int) ((float) blue * brightness);
			if (green >= 0) {
				if (green > 255) {
					green = 255;
					if (flag != 0)
						green = 0;
				}
			} else {
				green = 0;
			}

			if (blue < 0) {
				blue = 0;
			} else if (blue > 255) {
				blue = 255;
			}

			color = blue | green << 8 | red << 16;
		}

		// Only three colour bytes are written; the fourth byte of the slot is not touched here.
		byte red = (byte) (color >> 16);
		this.stream.c(red);
		byte green = (byte) (color >> 8);
		this.stream.c(green);
		byte blue = (byte) color;
		this.stream.c(blue);
	}

	/**
	 * Marks one triangle of cell (col, row) by merging 1 << bit into that cell's mask through
	 * TileSlot2.combineFlags, so bit 3 contributes 8.
	 */
	final void setFlag(int row, int mask, int col, int bit) {
		updateCount++;
		if (mask != '\uff00')
			writeTintedColor(-41, 120, -1.4863108F, 107, -76);
		this.elementMasks[col + row * this.model.originX] = TileSlot2.combineFlags(this.elementMasks[col + row * this.model.originX], 1 << bit);
	}

	/**
	 * For each of the first count cell ids, writes the three vertex indices of every triangle
	 * whose bit is set in the cell's mask into the renderer's scratch buffer, in the byte order
	 * the renderer reports. If any indices were written, it draws them all with one indexed call.
	 */
	final void drawBatch(int count, int[] ids, boolean keep) {
		int flag = client.branchFlag;
		batchCount++;
		int total = 0;
		ByteStream out = this.renderer.scratchBuffer;
		out.position = 0;
		// with the flag set, each loop runs its body once before checking its bound
		if (!this.renderer.bigEndian) {
			boolean skipCheck = flag != 0;
			for (int idx = 0; skipCheck || count > idx; idx++) {
				skipCheck = false;
				int id = ids[idx];
				int mask = this.elementMasks[id];
				short[] indices = this.model.tileVertexIndex[id];
				if (mask != 0 && indices != null) {
					int bit = 0;
					int pos = 0;
					boolean skipInner = flag != 0;

					while (skipInner || pos < indices.length) {
						skipInner = false;
						// Bit k selects the triangle at indices 3k to 3k+2. A mask of 0b101 over
						// nine indices writes triangles 0 and 2 and adds 6 to total, while each
						// unset bit skips three indices.
						if ((mask & 1 << bit++) != 0) {
							out.writeShortLE(65535 & indices[pos++], -90);
							++total;
							out.writeShortLE('\uffff' & indices[pos++], -62);
							++total;
							++total;
							out.writeShortLE(65535 & indices[pos++], -64);
							if (flag == 0)
								continue;
						}

						pos += 3;
					}
				}
			}
		}

		if (this.renderer.bigEndian || flag != 0) {
			boolean skipCheck = flag != 0;
			for (int idx = 0; skipCheck || count > idx; idx++) {
				skipCheck = false;
				int id = ids[idx];
				int mask = this.elementMasks[id];
				short[] indices = this.model.tileVertexIndex[id];
				if (~mask != -1 && indices != null) {
					int bit = 0;
					int pos = 0;
					boolean skipInner = flag != 0;

					while (skipInner || pos < indices.length) {
						skipInner = false;
						if ((mask & 1 << bit++) != 0) {
							++total;
							out.writeShortBE(indices[pos++] & '\uffff', 1502242504);
							++total;
							out.writeShortBE('\uffff' & indices[pos++], 1502242504);
							++total;
							out.writeShortBE('\uffff' & indices[pos++], 1502242504);
							if (flag == 0)
								continue;
						}

						pos += 3;
					}
				}
			}
		}

		if (!keep)
			this.drawBuffer = null;

		// total counts indices, not triangles, and is the element count passed to drawElements.
		if (~total < -1) {
			this.drawBuffer.setData(out.data, 5123, 68, out.position);
			this.renderer.setArrays(this.model.vertexArray, 0, this.model.texCoordArray, this.model.vertexBuffer, this.vertexArray);
			this.renderer.setTexture(120, ~(7 & this.model.renderFlags) != -1, ~(8 & this.model.renderFlags) != -1, this.textureId);
			if (this.renderer.textureTransformEnabled)
				this.renderer.setTextureTransform(Integer.MAX_VALUE, this.originX, this.originY, this.slot);

			// The texture matrix is pushed, scaled by 1/scale for this draw and popped afterwards,
			// so later draws keep their texture coordinates; the mode returns to the model-view
			// matrix after each change.
			OpenGL.glMatrixMode(5890);
			OpenGL.glPushMatrix();
			OpenGL.glScalef(1.0F / this.scale, 1.0F / this.scale, 1.0F);
			OpenGL.glMatrixMode(5888);
			this.renderer.setArrays(this.model.vertexArray, 0, this.model.texCoordArray, this.model.vertexBuffer, this.vertexArray);
			this.renderer.drawElements(-21, total, 4, 0, this.drawBuffer);
			OpenGL.glMatrixMode(5890);
			OpenGL.glPopMatrix();
			OpenGL.glMatrixMode(5888);
		}
	}

	/**
	 * Shares the region's renderer, sizes the mask array to the region's originX by originY grid
	 * of cells, and creates an element buffer of 16-bit indices.
	 */
	ModelRenderBuffer(TerrainRegion region, int texture, int scaleValue, int originXValue, int originYValue, int slotValue) {
		this.model = region;
		textureId = texture;
		this.renderer = this.model.renderer;
		this.slot = slotValue;
		this.scale = scaleValue;
		originX = originXValue;
		originY = originYValue;
		this.elementMasks = new int[this.model.originX * this.model.originY];
		this.drawBuffer = new ElementBuffer(this.renderer, 5123, null, 1);
	}
}
