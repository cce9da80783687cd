import jaclib.memory.Buffer;
import jaclib.memory.Stream;
import jaclib.memory.heap.NativeHeapBuffer;

/**
 * Array copy, slice and fill helpers; also the GL query buffer, the queue of pending
 * interface changes and a few shared values. An instance is one texture batch of a
 * TileRenderer3 ground mesh (see the batch members at the end).
 */
final class ArrayUtil extends CacheNode2 {
	static int[] buffer = new int[2];
	static float scratch;
	static int idleNoticeCount;
	/** Changes to variables and interface parts, applied once a frame. */
	static ActorUpdater changes = new ActorUpdater();

	static final void copy(Object source, int sourceOffset, Object target, int targetOffset, int length) {
		System.arraycopy(source, sourceOffset, target, targetOffset, length);
	}

	static final byte[] slice(int offset, int length, byte[] data, byte check) {
		byte[] part = new byte[length];
		System.arraycopy(data, offset, part, 0, length);
		return part;
	}

	/** Sets row[start] up to row[end - 1] to value. */
	static final void fillArray(int end, int start, boolean check, int value, int[] row) {
		for(int index = start; index < end; ++index) {
			row[index] = value;
		}
	}

	static final ClipBoundsY nextChange(int check) {
		return (ClipBoundsY) changes.removeFirst(0);
	}

	// The texture batch of a TileRenderer3 ground mesh: fillLayers makes one per distinct texture
	// (bottomHeight), texture scale (topHeight), flags, height and padding. It holds a colour per
	// vertex, opaque only on the vertices it owns, and a triangle mask per tile, from which render
	// builds the index list of the visible tiles.
	private TileRenderer3 owner;
	int bottomHeight;
	int topHeight;
	int flags;
	int height;
	int padding;
	/** Lower keys own shared vertices and are drawn first. */
	long sortKey;
	/** The vertices this batch owns. */
	int usedCount;
	private int vertexTotal;
	private int[] triangleMasks;
	private NativeHeapBuffer colours;
	private Stream colourStream;
	private VertexBuffer2 colourBuffer;

	ArrayUtil(TileRenderer3 owner, int texture, int scale, int flags, int height, int padding) {
		this.owner = owner;
		this.bottomHeight = texture;
		this.topHeight = scale;
		this.flags = flags;
		this.height = height;
		this.padding = padding;
		this.sortKey = (long) texture << 32 | (long) (scale & 0xff) << 24 | (long) (padding & 0xff) << 16 | (long) (height & 0xff) << 8 | flags & 0xff;
		this.triangleMasks = new int[owner.originX * owner.originY];
	}

	/** Room for total colours of four bytes. */
	final void allocate(int total, int check) {
		this.colours = this.owner.renderContext.nativeHeap.a(total * 4, true);
		this.colourStream = new Stream(this.colours);
	}

	/** Writes a vertex colour lit by shade, blended towards the light level by the texture; alpha stays 0 until markVertex. */
	final void addVertex(int colour, float shade, int index, byte check, int light) {
		if (this.bottomHeight != -1) {
			TextureDef texture = this.owner.renderContext.textureSource.getDefinition(-128, this.bottomHeight);
			int blend = texture.blendAmount & 0xff;
			if (blend != 0 && texture.blendType != 4) {
				int tint = light < 0 ? 0 : light > 127 ? 0xffffff : light * 131586;
				colour = ((tint & 0xff00ff) * blend + (colour & 0xff00ff) * (256 - blend) & 0xff00ff00) + ((tint & 0xff00) * blend + (colour & 0xff00) * (256 - blend) & 0xff0000) >>> 8;
			}
		}
		int red = Math.min(255, Math.max(0, (int) ((colour >> 16 & 0xff) * shade)));
		int green = Math.min(255, Math.max(0, (int) ((colour >> 8 & 0xff) * shade)));
		int blue = Math.min(255, Math.max(0, (int) ((colour & 0xff) * shade)));
		this.colourStream.e(index * 4);
		int rgb = red << 16 | green << 8 | blue;
		if (this.owner.renderContext.colorFormat == 0) {
			this.colourStream.d(rgb);
		} else {
			this.colourStream.a(rgb);
		}
	}

	/** Makes the vertex opaque in this batch: the batch owns it. */
	final void markVertex(int index, int check) {
		this.colourStream.e(this.owner.renderContext.colorFormat == 0 ? index * 4 + 3 : index * 4);
		this.colourStream.c(-1);
		this.usedCount++;
	}

	/** Triangle n of the tile (x, z) is indices 3n to 3n + 2 of its index list. */
	final void addTriangle(boolean check, int z, int x, int triangle) {
		this.triangleMasks[z * this.owner.originX + x] |= 1 << triangle;
	}

	/** Uploads the colours of the first vertexCount vertices; no colour may be written after. */
	final void finish(int vertexCount, int check) {
		this.colourStream.c();
		this.vertexTotal = vertexCount;
		this.colourBuffer = this.owner.renderContext.createVertexBuffer(false, (byte) 33);
		this.colourBuffer.uploadData(this.colours, 4, vertexCount * 4, 43);
		this.colourStream = null;
		this.colours = null;
	}

	/** Draws this batch's triangles of the count tiles listed in tiles (z * width + x). */
	final void render(boolean keep, int count, int[] tiles) {
		short[][] indices = this.owner.tileIndices;
		int total = 0;
		for (int i = 0; i < count; i++) {
			short[] list = indices[tiles[i]];
			int mask = this.triangleMasks[tiles[i]];
			for (int n = 0; mask != 0 && list != null && n * 3 < list.length; n++) {
				if ((mask & 1 << n) != 0) {
					total += 3;
				}
			}
		}
		if (total == 0) {
			return;
		}
		Disposable2 indexBuffer = this.owner.renderContext.getIndexBuffer(total, (byte) 124);
		Buffer buffer = indexBuffer.mapBuffer(true, (byte) 67);
		if (buffer == null) {
			return;
		}
		Stream stream = this.owner.renderContext.createStream((byte) 109, buffer);
		for (int i = 0; i < count; i++) {
			short[] list = indices[tiles[i]];
			int mask = this.triangleMasks[tiles[i]];
			for (int n = 0; mask != 0 && list != null && n * 3 < list.length; n++) {
				if ((mask & 1 << n) != 0) {
					for (int k = n * 3; k < n * 3 + 3; k++) {
						if (Stream.a()) {
							stream.f(list[k] & 0xffff);
						} else {
							stream.b(list[k] & 0xffff);
						}
					}
				}
			}
		}
		stream.c();
		if (!indexBuffer.flushMapped(true)) {
			return;
		}
		RenderContext2 context = this.owner.renderContext;
		context.bindTexture((byte) 119, this.bottomHeight, false, true);
		if (this.topHeight > 0) {
			context.getTextureTransform((byte) -42).setScale(1.0F / this.topHeight, 1.0F, (byte) 123, 1.0F / this.topHeight);
			context.updateTransform(false);
		}
		context.setVertexStream(1, 1, this.colourBuffer);
		context.setVertexFormat((byte) 43, this.owner.texturePass);
		context.drawIndexed(0, this.vertexTotal, indexBuffer, total / 3, -1, DrawMode.TRIANGLES, 0);
	}
}
