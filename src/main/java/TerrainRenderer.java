/*
 * Depth-sorts a list of faces into buckets and draws each one as a camera-facing, textured and
 * colored quad through OpenGL; the file also holds helpers that compile shaders, decode images
 * into sprites, step a moving actor along its path, resolve a component's container and drop
 * static caches. collectFaces is the draw entry point: it saves state with setupRenderState,
 * splits consecutive faces into batches by texture and scale flag, fills the shared bucket arrays
 * for each batch, and calls drawFaces, which writes four 24-byte vertices per face and issues one
 * draw. applyRenderState then undoes setupRenderState. initBuffers must already have run with a
 * real context, because drawFaces uploads into vertexStream and binds the three attribute
 * descriptors it creates.
 */
import jaggl.OpenGL;

import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.image.PixelGrabber;

final class TerrainRenderer {
	/** A cache that TextureBuilder.clearCaches empties with the others. */
	static LruCache objectPool = new LruCache(64);
	/**
	 * Call counters, each raised once per call of one method here: stateDisableCount by
	 * setupRenderState, shaderCount by compileShader, transformCount by drawFaces,
	 * stateEnableCount by applyRenderState, initCount by initBuffers, moveCount by moveActor,
	 * lookupCount by resolveModel, imageCount by loadImage, sceneCount by collectFaces.
	 */
	static int stateDisableCount;
	static int shaderCount;
	/**
	 * Staging bytes that drawFaces rewinds and refills on each call before copying them into
	 * vertexStream.
	 */
	private ByteStream vertexWriter;
	static int transformCount;
	static int stateEnableCount;
	/**
	 * Column-major 16-float matrix read from GL by drawFaces; setupRenderState keeps it only when
	 * given the guard 10755 that collectFaces passes.
	 */
	private float[] modelViewMatrix = new float[16];
	static IntCache intCache = new IntCache(57, 7);
	static int initCount;
	static int moveCount;
	/**
	 * GPU-side copy of the vertex bytes; created by initBuffers and written by drawFaces before
	 * each draw.
	 */
	private BufferObject vertexStream;
	/**
	 * Describes three floats at byte 8 of each 24-byte vertex, where drawFaces writes the corner's
	 * world position.
	 */
	private TileEntry normalPointer;
	static int lookupCount;
	/**
	 * 520-byte scratch array; releaseStatics drops it.
	 */
	static byte[] scratchBytes = new byte[520];
	private TileEntry colorPointer;
	/**
	 * MathUtil.bitLength of 1600, the bucket limit; collectFaces subtracts it when working out how
	 * far to shift depths.
	 */
	private int levelCount;
	/**
	 * Describes two floats at byte 0 of each vertex, which drawFaces fills with the corner's 0/1
	 * coordinate pair.
	 */
	private TileEntry positionPointer;
	/**
	 * Number of overflow rows handed out in the current batch, from 0 to 64; collectFaces zeroes
	 * it before each batch.
	 */
	private int sweepCounter;
	/**
	 * Depth key for each face, in list order, for the path that must find the depth range itself;
	 * it holds at most 8191 keys.
	 */
	private int[] sortKeys;
	/**
	 * Entry count for each of the 64 overflow rows in lowBuckets.
	 */
	private int[] rowCounts;
	/**
	 * Nulled by resolveModel for any guard other than -2 and by releaseStatics unless it is asked
	 * to keep it.
	 */
	static DefinitionCache renderBuffer = new DefinitionCache(20);
	/**
	 * 64 overflow rows of up to 768 faces each, used once a depth bucket in highBuckets already
	 * holds 64 faces.
	 */
	private ZoomLevels[][] lowBuckets;
	/**
	 * 1600 depth buckets of up to 64 faces each.
	 */
	private ZoomLevels[][] highBuckets;
	static int imageCount;
	/**
	 * Per bucket, 0 to 64 is the number of faces in highBuckets; 65 and above means the bucket is
	 * full and its further faces go to overflow row (value - 65) of lowBuckets.
	 */
	private int[] bucketFill;
	static int sceneCount;
	static TileKey renderConfig = new TileKey(13, 0, 1, 0);

	/**
	 * Turns the buckets 0 to count-1 into quads and draws them in one call, walking from the
	 * highest bucket down and, within a bucket, from the last face stored back to the first. The
	 * primary entries come before that bucket's overflow row.
	 */
	private final void drawFaces(int maxVerts, int count, RenderContext ctx) {
		// With a nonzero debug flag every loop below runs its body once before its first check
		int _debug = client.debugFlag;

		// Read fresh on every call, so the quads face whatever modelview is current when the batch
		// is drawn.
		OpenGL.glGetFloatv(2982, this.modelViewMatrix, 0); // GL_MODELVIEW_MATRIX
		++TerrainRenderer.transformCount;

		// Camera right (row 0) and up (row 1) vectors for billboard expansion
		float right_x = this.modelViewMatrix[0];
		float right_y = this.modelViewMatrix[4];
		float right_z = this.modelViewMatrix[8];
		float up_x = this.modelViewMatrix[1];
		float up_y = this.modelViewMatrix[5];

		// collectFaces always passes 64, so this branch does not run from there.
		if (maxVerts != 64) {
			this.setupRenderState(77, null);
		}

		float up_z = this.modelViewMatrix[9];

		// Corner directions of the billboard quad
		float corner0_x = up_x + right_x;
		float corner0_y = right_y + up_y;
		float corner0_z = up_z + right_z;
		float corner1_x = -up_x + right_x;
		float corner1_y = right_y - up_y;
		float corner1_z = -up_z + right_z;
		float corner2_x = -right_x + up_x;
		float corner2_y = up_y - right_y;

		// Rewinding here discards the previous batch's bytes; each call uploads only what it
		// writes below.
		this.vertexWriter.position = 0;

		float corner2_z = -right_z + up_z;

		// The byte order of the context selects putFloat or putFloatLE; both loops emit the same
		// vertices.
		if (!ctx.littleEndian) {
			int bucket = count - 1;
			boolean skipCheck = _debug != 0;
			while (skipCheck || bucket >= 0) {
				skipCheck = false;
				// Values above 64 encode an overflow row, so at most 64 primary entries are read
				// from highBuckets.
				int fill = this.bucketFill[bucket] <= 64 ? this.bucketFill[bucket] : 64;
				if (fill > 0) {
					int entry = fill - 1;
					boolean skipEntryCheck = _debug != 0;
					while (skipEntryCheck || entry >= 0) {
						skipEntryCheck = false;
						ZoomLevels face = this.highBuckets[bucket][entry];
						int color = face.count;
						// Java keeps only the low five bits of a shift distance, so these act as
						// shifts by 16, 8 and 24, giving red, green and alpha; blue is the low
						// byte.
						byte red = (byte) (color >> 590009712);
						byte green = (byte) (color >> -1392264792);
						byte blue = (byte) color;
						byte alpha = (byte) (color >>> 1074555320);
						// These shifts act as right shifts by 12, so the stored coordinates carry
						// 12 fraction bits that are dropped before the float conversion; for
						// example 20480 becomes 5.0.
						float worldX = face.level >> 1590633548;
						float worldY = face.offset >> -1911211508;
						float worldZ = face.cap >> 943574316;
						int size = face.mark >> 518779724;

						// Each vertex is a 0/1 corner pair, three position floats and four color
						// bytes, 24 bytes in all. The four corners are center minus (right+up),
						// plus (right-up), plus (right+up) and plus (up-right), scaled by size.
						// For center (10,0,0), right (1,0,0), up (0,1,0) and size 2 they come out
						// as (8,-2,0), (12,-2,0), (12,2,0) and (8,2,0).
						this.vertexWriter.putFloat(-26561, 0.0F);
						this.vertexWriter.putFloat(-26561, 0.0F);
						this.vertexWriter.putFloat(-26561, worldX + -size * corner0_x);
						this.vertexWriter.putFloat(maxVerts ^ 0xffff987f, -size * corner0_y + worldY);
						this.vertexWriter.putFloat(-26561, -size * corner0_z + worldZ);
						this.vertexWriter.putByte((byte) -82, red);
						this.vertexWriter.putByte((byte) -82, green);
						this.vertexWriter.putByte((byte) -82, blue);
						this.vertexWriter.putByte((byte) -82, alpha);

						this.vertexWriter.putFloat(-26561, 1.0F);
						this.vertexWriter.putFloat(-26561, 0.0F);
						this.vertexWriter.putFloat(-26561, worldX + corner1_x * size);
						this.vertexWriter.putFloat(maxVerts - 26625, worldY + corner1_y * size);
						this.vertexWriter.putFloat(-26561, worldZ + size * corner1_z);
						this.vertexWriter.putByte((byte) -82, red);
						this.vertexWriter.putByte((byte) -82, green);
						this.vertexWriter.putByte((byte) -82, blue);
						this.vertexWriter.putByte((byte) -82, alpha);

						this.vertexWriter.putFloat(-26561, 1.0F);
						this.vertexWriter.putFloat(-26561, 1.0F);
						this.vertexWriter.putFloat(-26561, corner0_x * size + worldX);
						this.vertexWriter.putFloat(maxVerts ^ 0xffff987f, corner0_y * size + worldY);
						this.vertexWriter.putFloat(-26561, size * corner0_z + worldZ);
						this.vertexWriter.putByte((byte) -82, red);
						this.vertexWriter.putByte((byte) -82, green);
						this.vertexWriter.putByte((byte) -82, blue);
						this.vertexWriter.putByte((byte) -82, alpha);

						this.vertexWriter.putFloat(-26561, 0.0F);
						this.vertexWriter.putFloat(-26561, 1.0F);
						this.vertexWriter.putFloat(-26561, worldX + corner2_x * size);
						this.vertexWriter.putFloat(-26561, worldY + corner2_y * size);
						this.vertexWriter.putFloat(maxVerts - 26625, corner2_z * size + worldZ);
						this.vertexWriter.putByte((byte) -82, red);
						this.vertexWriter.putByte((byte) -82, green);
						this.vertexWriter.putByte((byte) -82, blue);
						this.vertexWriter.putByte((byte) -82, alpha);

						--entry;
					}

					// Buckets past 64 entries continue in an overflow row
					if (this.bucketFill[bucket] > 64) {
						// Recovers the row handed out in collectFaces; a fill of 66, for example,
						// means row 1.
						int overflow = -1 + this.bucketFill[bucket] - 64;
						int sub = this.rowCounts[overflow] - 1;
						boolean skipSubCheck = _debug != 0;
						while (skipSubCheck || sub >= 0) {
							skipSubCheck = false;
							ZoomLevels face = this.lowBuckets[overflow][sub];
							int color = face.count;
							byte red = (byte) (color >> 1543125904);
							byte green = (byte) (color >> 1343167464);
							byte blue = (byte) color;
							byte alpha = (byte) (color >>> 1357866104);
							float worldX = face.level >> 695321516;
							float worldY = face.offset >> -1483849396;
							float worldZ = face.cap >> -145536404;
							int size = face.mark >> -2037548564;

							this.vertexWriter.putFloat(maxVerts ^ 0xffff987f, 0.0F);
							this.vertexWriter.putFloat(-26561, 0.0F);
							this.vertexWriter.putFloat(-26561, -size * corner0_x + worldX);
							this.vertexWriter.putFloat(-26561, -size * corner0_y + worldY);
							this.vertexWriter.putFloat(-26561, corner0_z * -size + worldZ);
							this.vertexWriter.putByte((byte) -82, red);
							this.vertexWriter.putByte((byte) -82, green);
							this.vertexWriter.putByte((byte) -82, blue);
							this.vertexWriter.putByte((byte) -82, alpha);

							this.vertexWriter.putFloat(-26561, 1.0F);
							this.vertexWriter.putFloat(-26561, 0.0F);
							this.vertexWriter.putFloat(-26561, size * corner1_x + worldX);
							this.vertexWriter.putFloat(maxVerts ^ 0xffff987f, size * corner1_y + worldY);
							this.vertexWriter.putFloat(-26561, worldZ + corner1_z * size);
							this.vertexWriter.putByte((byte) -82, red);
							this.vertexWriter.putByte((byte) -82, green);
							this.vertexWriter.putByte((byte) -82, blue);
							this.vertexWriter.putByte((byte) -82, alpha);

							this.vertexWriter.putFloat(-26561, 1.0F);
							this.vertexWriter.putFloat(maxVerts - 26625, 1.0F);
							this.vertexWriter.putFloat(maxVerts - 26625, worldX + size * corner0_x);
							this.vertexWriter.putFloat(-26561, worldY + size * corner0_y);
							this.vertexWriter.putFloat(-26561, worldZ + size * corner0_z);
							this.vertexWriter.putByte((byte) -82, red);
							this.vertexWriter.putByte((byte) -82, green);
							this.vertexWriter.putByte((byte) -82, blue);
							this.vertexWriter.putByte((byte) -82, alpha);

							this.vertexWriter.putFloat(-26561, 0.0F);
							this.vertexWriter.putFloat(-26561, 1.0F);
							this.vertexWriter.putFloat(-26561, worldX + size * corner2_x);
							this.vertexWriter.putFloat(-26561, corner2_y * size + worldY);
							this.vertexWriter.putFloat(-26561, corner2_z * size + worldZ);
							this.vertexWriter.putByte((byte) -82, red);
							this.vertexWriter.putByte((byte) -82, green);
							this.vertexWriter.putByte((byte) -82, blue);
							this.vertexWriter.putByte((byte) -82, alpha);

							--sub;
						}
					}
				}
				--bucket;
			}
		}

		// Same emission as above, written little-endian.
		if (ctx.littleEndian || _debug != 0) {
			int bucket = count - 1;
			boolean skipCheck = _debug != 0;
			while (skipCheck || bucket >= 0) {
				skipCheck = false;
				int fill = this.bucketFill[bucket] > 64 ? 64 : this.bucketFill[bucket];
				if (fill > 0) {
					int entry = fill - 1;
					boolean skipEntryCheck = _debug != 0;
					while (skipEntryCheck || entry >= 0) {
						skipEntryCheck = false;
						ZoomLevels face = this.highBuckets[bucket][entry];
						int color = face.count;
						byte red = (byte) (color >> -171238832);
						byte green = (byte) (color >> 375140584);
						byte blue = (byte) color;
						byte alpha = (byte) (color >>> 1652824792);
						float worldX = face.level >> -1390662868;
						float worldY = face.offset >> -451579124;
						float worldZ = face.cap >> -1122524180;
						int size = face.mark >> -983139828;

						this.vertexWriter.putFloatLE(0.0F, -11186);
						this.vertexWriter.putFloatLE(0.0F, -11186);
						this.vertexWriter.putFloatLE(corner0_x * -size + worldX, -11186);
						this.vertexWriter.putFloatLE(worldY + corner0_y * -size, maxVerts - 11250);
						this.vertexWriter.putFloatLE(-size * corner0_z + worldZ, maxVerts - 11250);
						this.vertexWriter.putByte((byte) -82, red);
						this.vertexWriter.putByte((byte) -82, green);
						this.vertexWriter.putByte((byte) -82, blue);
						this.vertexWriter.putByte((byte) -82, alpha);

						this.vertexWriter.putFloatLE(1.0F, -11186);
						this.vertexWriter.putFloatLE(0.0F, -11186);
						this.vertexWriter.putFloatLE(corner1_x * size + worldX, -11186);
						this.vertexWriter.putFloatLE(worldY + corner1_y * size, -11186);
						this.vertexWriter.putFloatLE(worldZ + size * corner1_z, -11186);
						this.vertexWriter.putByte((byte) -82, red);
						this.vertexWriter.putByte((byte) -82, green);
						this.vertexWriter.putByte((byte) -82, blue);
						this.vertexWriter.putByte((byte) -82, alpha);

						this.vertexWriter.putFloatLE(1.0F, -11186);
						this.vertexWriter.putFloatLE(1.0F, -11186);
						this.vertexWriter.putFloatLE(size * corner0_x + worldX, -11186);
						this.vertexWriter.putFloatLE(worldY + corner0_y * size, -11186);
						this.vertexWriter.putFloatLE(size * corner0_z + worldZ, maxVerts - 11250);
						this.vertexWriter.putByte((byte) -82, red);
						this.vertexWriter.putByte((byte) -82, green);
						this.vertexWriter.putByte((byte) -82, blue);
						this.vertexWriter.putByte((byte) -82, alpha);

						this.vertexWriter.putFloatLE(0.0F, maxVerts - 11250);
						this.vertexWriter.putFloatLE(1.0F, -11186);
						this.vertexWriter.putFloatLE(size * corner2_x + worldX, maxVerts - 11250);
						this.vertexWriter.putFloatLE(worldY + size * corner2_y, -11186);
						this.vertexWriter.putFloatLE(size * corner2_z + worldZ, -11186);
						this.vertexWriter.putByte((byte) -82, red);
						this.vertexWriter.putByte((byte) -82, green);
						this.vertexWriter.putByte((byte) -82, blue);
						this.vertexWriter.putByte((byte) -82, alpha);

						--entry;
					}

					// Buckets past 64 entries continue in an overflow row
					if (this.bucketFill[bucket] > 64) {
						int overflow = -1 + (-64 + this.bucketFill[bucket]);
						int sub = -1 + this.rowCounts[overflow];
						boolean skipSubCheck = _debug != 0;
						while (skipSubCheck || sub >= 0) {
							skipSubCheck = false;
							ZoomLevels face = this.lowBuckets[overflow][sub];
							int color = face.count;
							byte red = (byte) (color >> -677336112);
							byte green = (byte) (color >> 161102536);
							byte blue = (byte) color;
							byte alpha = (byte) (color >>> 725493944);
							float worldX = face.level >> -2132526036;
							float worldY = face.offset >> -60833172;
							float worldZ = face.cap >> 1587403852;
							int size = face.mark >> -501276980;

							this.vertexWriter.putFloatLE(0.0F, maxVerts - 11250);
							this.vertexWriter.putFloatLE(0.0F, -11186);
							this.vertexWriter.putFloatLE(corner0_x * -size + worldX, -11186);
							this.vertexWriter.putFloatLE(corner0_y * -size + worldY, -11186);
							this.vertexWriter.putFloatLE(corner0_z * -size + worldZ, maxVerts ^ 0xffffd40e);
							this.vertexWriter.putByte((byte) -82, red);
							this.vertexWriter.putByte((byte) -82, green);
							this.vertexWriter.putByte((byte) -82, blue);
							this.vertexWriter.putByte((byte) -82, alpha);

							this.vertexWriter.putFloatLE(1.0F, -11186);
							this.vertexWriter.putFloatLE(0.0F, -11186);
							this.vertexWriter.putFloatLE(size * corner1_x + worldX, -11186);
							this.vertexWriter.putFloatLE(worldY + corner1_y * size, -11186);
							this.vertexWriter.putFloatLE(corner1_z * size + worldZ, -11186);
							this.vertexWriter.putByte((byte) -82, red);
							this.vertexWriter.putByte((byte) -82, green);
							this.vertexWriter.putByte((byte) -82, blue);
							this.vertexWriter.putByte((byte) -82, alpha);

							this.vertexWriter.putFloatLE(1.0F, maxVerts - 11250);
							this.vertexWriter.putFloatLE(1.0F, -11186);
							this.vertexWriter.putFloatLE(size * corner0_x + worldX, -11186);
							this.vertexWriter.putFloatLE(worldY + size * corner0_y, -11186);
							this.vertexWriter.putFloatLE(size * corner0_z + worldZ, -11186);
							this.vertexWriter.putByte((byte) -82, red);
							this.vertexWriter.putByte((byte) -82, green);
							this.vertexWriter.putByte((byte) -82, blue);
							this.vertexWriter.putByte((byte) -82, alpha);

							this.vertexWriter.putFloatLE(0.0F, -11186);
							this.vertexWriter.putFloatLE(1.0F, -11186);
							this.vertexWriter.putFloatLE(size * corner2_x + worldX, -11186);
							this.vertexWriter.putFloatLE(corner2_y * size + worldY, -11186);
							this.vertexWriter.putFloatLE(size * corner2_z + worldZ, maxVerts - 11250);
							this.vertexWriter.putByte((byte) -82, red);
							this.vertexWriter.putByte((byte) -82, green);
							this.vertexWriter.putByte((byte) -82, blue);
							this.vertexWriter.putByte((byte) -82, alpha);

							--sub;
						}
					}
				}
				--bucket;
			}
		}

		// ── Issue the draw call ───────────────────────────────────────
		if (this.vertexWriter.position != 0) {
			this.vertexStream.write(this.vertexWriter.position, this.vertexWriter.data, 24, (byte) -123);
			ctx.setPointers(null, maxVerts - 64, this.positionPointer, this.normalPointer, this.colorPointer);
			// The vertex count is bytes divided by the 24-byte stride; three faces give 288 bytes
			// and so 12 vertices.
			ctx.drawArrays(0, this.vertexWriter.position / 24, 0, 7);
		}
	}

	/**
	 * Returns the layer that holds the component, or the component a script made its parent
	 * (parentDef) when it has none. Any guard but -2 clears renderBuffer.
	 */
	static final ObjectDefinition resolveModel(int guard, ObjectDefinition objectComposition) {
		++TerrainRenderer.lookupCount;
		if (guard != -2) {
			TerrainRenderer.renderBuffer = null;
		}
		ObjectDefinition redirect = client.findContainer(objectComposition);
		if (redirect == null) {
			redirect = objectComposition.parentDef;
		}
		return redirect;
	}

	/**
	 * Draws every face in clip.entries as a quad, ordered by how far each face lies along
	 * ctx.depthPlane. It does nothing when the context has no depth plane. State changed by
	 * setupRenderState is undone at the end, even when drawing throws.
	 */
	final void collectFaces(ClipRegion clip, RenderContext ctx, byte trace) {
		int _debug = client.debugFlag;
		++TerrainRenderer.sceneCount;

		if (ctx.depthPlane == null) {
			return;
		}

		// ── Setup OpenGL state for this pass ─────────────────────────
		this.setupRenderState(10755, ctx);

		// Depth = posX * weightX + posY * weightY + posZ * weightZ + depthOffset
		float weightX = ctx.depthPlane.normalX;

		if (trace != -22) {
			this.initBuffers(12, null);
		}

		float weightY = ctx.depthPlane.normalY;
		float weightZ = ctx.depthPlane.normalZ;
		float depthOffset = ctx.depthPlane.distance;

		// Any exception in sorting or drawing ends the pass quietly; applyRenderState below still
		// runs.
		try {
			sorting: {
				if (!clip.hasDepthRange) {
					// Depth range unknown: project every face first to find it
					int dataIdx = 0;
					int depthMin = Integer.MAX_VALUE;
					// depthMax starts at zero, so the range always reaches down to or past zero
					// even when every depth is negative.
					int depthMax = 0;
					LinkedNode2 head = clip.entries.head;
					LinkedNode2 node = head.next4;
					boolean skipCheck = _debug != 0;
					while (skipCheck || head != node) {
						skipCheck = false;
						ZoomLevels face = (ZoomLevels) node;
						int depth = (int) ((face.cap >> 140748396) * weightZ
								+ ((face.level >> 440027692) * weightX + weightY * (face.offset >> -2027876404)) + depthOffset);
						this.sortKeys[dataIdx++] = depth;
						if (depth > depthMax) {
							depthMax = depth;
						}
						if (depthMin > depth) {
							depthMin = depth;
						}
						node = node.next4;
					}

					// Map the depth range to at most 1600 buckets
					int bucketCount = -depthMin + depthMax;
					int shift;
					if (bucketCount + 2 > 1600) {
						shift = MathUtil.bitLength(bucketCount, trace + 36183) + (1 + -this.levelCount);
						bucketCount = (bucketCount >> shift) + 2;
						if (_debug != 0) {
							bucketCount += 2;
							shift = 0;
						}
					} else {
						bucketCount += 2;
						shift = 0;
					}

					// Walks the list again in the same order as the projection pass, so keyIdx
					// stays in step with sortKeys.
					LinkedNode2 batchNode = head.next4;
					int keyIdx = 0;
					int texture = -2;
					boolean scaled = true;
					boolean newBatch = true;
					boolean skipBatchCheck = _debug != 0;
					// Each batch holds consecutive faces with the same texture and scale flag
					while (skipBatchCheck || head != batchNode) {
						skipBatchCheck = false;
						// The bucket arrays are reused for each batch, so only the first
						// bucketCount fills and all 64 row counts are cleared.
						this.sweepCounter = 0;

						int index = 0;
						boolean skipClear = _debug != 0;
						while (skipClear || index < bucketCount) {
							skipClear = false;
							this.bucketFill[index] = 0;
							index++;
						}

						int row = 0;
						boolean skipRowClear = _debug != 0;
						while (skipRowClear || row < 64) {
							skipRowClear = false;
							this.rowCounts[row] = 0;
							row++;
						}

						boolean skipFaceCheck = _debug != 0;
						while (skipFaceCheck || head != batchNode) {
							skipFaceCheck = false;
							ZoomLevels face = (ZoomLevels) batchNode;
							if (newBatch) {
								scaled = face.active;
								newBatch = false;
								texture = face.delta;
							}
							// A face whose texture or scale flag differs ends the batch without
							// advancing batchNode, so it starts the next one; textures A, A, B
							// give batches [A, A] and [B].
							if (keyIdx > 0 && (texture != face.delta || face.active != scaled)) {
								newBatch = true;
								if (_debug == 0) {
									break;
								}
							}
							// Offsets the key by the minimum depth before shifting; with depthMin
							// -40 and shift 0, a key of 10 lands in bucket 50.
							int bucket = this.sortKeys[keyIdx++] + -depthMin >> shift;
							bucketing: {
								// Faces whose bucket reaches 1600 or more are not stored and are
								// not drawn.
								if (bucket < 1600) {
									if (this.bucketFill[bucket] < 64) {
										this.highBuckets[bucket][this.bucketFill[bucket]++] = face;
										if (_debug == 0) {
											break bucketing;
										}
									}
									// A full bucket gets one of the 64 overflow rows
									if (this.bucketFill[bucket] == 64) {
										// Once all 64 overflow rows are taken, further faces for
										// full buckets are dropped.
										if (this.sweepCounter == 64) {
											break bucketing;
										}
										// The first bucket to overflow gets fill 65 (row 0), the
										// next 66 (row 1), and so on.
										this.bucketFill[bucket] += this.sweepCounter++ + 1;
									}
									this.lowBuckets[this.bucketFill[bucket] - 65][this.rowCounts[this.bucketFill[bucket] - 65]++] = face;
								}
							}
							batchNode = batchNode.next4;
						}

						// A negative texture id, including the initial -2, draws untextured with
						// -1.
						if (texture >= 0) {
							ctx.setTexture(texture, 106);
							if (_debug != 0) {
								ctx.setTexture(-1, 84);
							}
						} else {
							ctx.setTexture(-1, 84);
						}

						scaling: {
							// Scaled batches draw at the scale saved when the pass began, and the
							// others at 1.0; setScale is only called when the value differs.
							if (scaled && RenderGlobals.savedScale != ctx.scale) {
								ctx.setScale(RenderGlobals.savedScale);
								if (_debug == 0) {
									break scaling;
								}
							}
							if (!scaled && ctx.scale != 1.0F) {
								ctx.setScale(1.0F);
							}
						}

						// Each batch is drawn as soon as it is bucketed, so batches appear in list
						// order.
						this.drawFaces(64, bucketCount, ctx);
					}

					if (_debug == 0) {
						break sorting;
					}
				}

				// Depth range known from the clip region
				int bucketCount = -clip.minDepth + clip.maxDepth;
				int shift;
				if (bucketCount + 2 > 1600) {
					shift = 1 + MathUtil.bitLength(bucketCount, 36161) - this.levelCount;
					bucketCount = (bucketCount >> shift) + 2;
					if (_debug != 0) {
						bucketCount += 2;
						shift = 0;
					}
				} else {
					bucketCount += 2;
					shift = 0;
				}

				LinkedNode2 head = clip.entries.head;
				LinkedNode2 node = head.next4;
				int texture = -2;
				boolean scaled = true;
				boolean newBatch = true;
				boolean skipBatchCheck = _debug != 0;
				while (skipBatchCheck || head != node) {
					skipBatchCheck = false;
					this.sweepCounter = 0;

					int index = 0;
					boolean skipClear = _debug != 0;
					while (skipClear || index < bucketCount) {
						skipClear = false;
						this.bucketFill[index] = 0;
						index++;
					}

					int row = 0;
					boolean skipRowClear = _debug != 0;
					while (skipRowClear || row < 64) {
						skipRowClear = false;
						this.rowCounts[row] = 0;
						row++;
					}

					boolean skipFaceCheck = _debug != 0;
					while (skipFaceCheck || head != node) {
						skipFaceCheck = false;
						ZoomLevels face = (ZoomLevels) node;
						if (!newBatch) {
							// !scaled == face.active is true exactly when the flags differ.
							if (texture != face.delta || !scaled == face.active) {
								newBatch = true;
								if (_debug == 0) {
									break;
								}
								scaled = face.active;
								newBatch = false;
								texture = face.delta;
							}
						} else {
							scaled = face.active;
							newBatch = false;
							texture = face.delta;
						}
						// Same plane equation as the projection pass above, offset by
						// clip.minDepth before the shift.
						int bucket = -clip.minDepth + (int) (depthOffset + ((face.offset >> 1496693036) * weightY
								+ weightX * (face.level >> 424964748) + (face.cap >> 1952582412) * weightZ))
								>> shift;
						bucketing: {
							if (bucket < 1600) {
								if (this.bucketFill[bucket] < 64) {
									this.highBuckets[bucket][this.bucketFill[bucket]++] = face;
									if (_debug == 0) {
										break bucketing;
									}
								}
								// A full bucket gets one of the 64 overflow rows
								if (this.bucketFill[bucket] == 64) {
									if (this.sweepCounter == 64 && _debug == 0) {
										break bucketing;
									}
									this.bucketFill[bucket] += 1 + this.sweepCounter++;
								}
								this.lowBuckets[-1 + (-64 + this.bucketFill[bucket])][this.rowCounts[this.bucketFill[bucket] - 65]++] = face;
							}
						}
						node = node.next4;
					}

					if (texture >= 0) {
						ctx.setTexture(texture, 106);
						if (_debug != 0) {
							ctx.setTexture(-1, -112);
						}
					} else {
						ctx.setTexture(-1, -112);
					}

					scaling: {
						if (scaled && ctx.scale != RenderGlobals.savedScale) {
							ctx.setScale(RenderGlobals.savedScale);
							if (_debug == 0) {
								break scaling;
							}
						}
						if (!scaled && ctx.scale != 1.0F) {
							ctx.setScale(1.0F);
						}
					}

					this.drawFaces(64, bucketCount, ctx);
				}
			}
		} catch (Exception e) {
		}

		// Re-enables what setupRenderState disabled and restores the saved scale.
		this.applyRenderState(ctx, false);
	}

	/**
	 * Drops the static caches and scratch array; renderBuffer is kept only when keepRenderBuffer
	 * is true.
	 */
	public static void releaseStatics(boolean keepRenderBuffer) {
		TerrainRenderer.intCache = null;
		TerrainRenderer.scratchBytes = null;
		TerrainRenderer.renderConfig = null;
		if (keepRenderBuffer) {
			return;
		}
		TerrainRenderer.renderBuffer = null;
	}

	/**
	 * Saves the context's current scale in RenderGlobals.savedScale, turns off GL lights 0 and 1,
	 * and sets one fixed normal (0,-1,0) that every quad vertex then shares. applyRenderState is
	 * its counterpart.
	 */
	private final void setupRenderState(int guard, RenderContext ctx) {
		++TerrainRenderer.stateDisableCount;
		RenderGlobals.savedScale = ctx.scale;
		ctx.prepareDraw((byte) 117);
		OpenGL.glDisable(16384); // GL_LIGHT0
		if (guard != 10755) {
			this.modelViewMatrix = null;
		}
		OpenGL.glDisable(16385); // GL_LIGHT1
		ctx.setLighting(guard - 11538, false);
		OpenGL.glNormal3f(0.0F, -1.0F, 0.0F);
	}

	/**
	 * Creates, fills and compiles an ARB shader object. On success it returns the handle wrapped
	 * with its type. On failure it prints the info log, deletes the object and returns null.
	 * ArrayUtil.buffer serves as shared scratch: index 0 receives the status and index 1 the log
	 * length.
	 */
	static final NativeBuffer compileShader(int shaderType, String source, int guard, RenderContext ctx) {
		++TerrainRenderer.shaderCount;
		long shader = OpenGL.glCreateShaderObjectARB(shaderType);
		OpenGL.glShaderSourceARB(shader, source);

		if (guard != 16686) {
			loadImage(null, (byte) -14);
		}

		OpenGL.glCompileShaderARB(shader);
		OpenGL.glGetObjectParameterivARB(shader, 35713, ArrayUtil.buffer, 0); // GL_OBJECT_COMPILE_STATUS_ARB
		// ~x == -1 holds only when x is 0, so this branch is the failed compile.
		if (~ArrayUtil.buffer[0] == -1) {
			if (~ArrayUtil.buffer[0] == -1) {
				System.out.println("Shader compile failed:");
			}

			OpenGL.glGetObjectParameterivARB(shader, 35716, ArrayUtil.buffer, 1); // GL_OBJECT_INFO_LOG_LENGTH_ARB
			// ~len < -2 holds when len is greater than 1, so a log of just its terminator is not
			// printed.
			if (~ArrayUtil.buffer[1] < -2) {
				byte[] log = new byte[ArrayUtil.buffer[1]];
				OpenGL.glGetInfoLogARB(shader, ArrayUtil.buffer[1], ArrayUtil.buffer, 1, log, 0);
				System.out.println(new String(log));
			}

			if (ArrayUtil.buffer[0] == 0) {
				OpenGL.glDeleteObjectARB(shader);
				return null;
			}
		}

		return new NativeBuffer(ctx, shader, shaderType);
	}

	/**
	 * Turns lighting and GL lights 0 and 1 back on and, if a batch changed the scale, puts back
	 * the value saved by setupRenderState.
	 */
	private final void applyRenderState(RenderContext ctx, boolean release) {
		if (release) {
			releaseStatics(false);
		}

		ctx.setLighting(-783, true);
		++TerrainRenderer.stateEnableCount;
		OpenGL.glEnable(16384); // GL_LIGHT0
		OpenGL.glEnable(16385); // GL_LIGHT1
		if (ctx.scale != RenderGlobals.savedScale) {
			ctx.setScale(RenderGlobals.savedScale);
		}
	}

	/**
	 * Creates the vertex buffer and the three attribute descriptors drawFaces binds; it needs a
	 * real context. collectFaces resets sweepCounter before each batch, so the value set here does
	 * not reach the bucketing.
	 */
	final void initBuffers(int vertexCount, RenderContext ctx) {
		if (vertexCount != -1025) {
			this.sweepCounter = -113;
		}
		initCount++;
		// 196584 is 8191 × 24, one 24-byte stride for each of 8191 entries; vertexWriter's 786336
		// bytes are four times that.
		this.vertexStream = ctx.createBuffer(true, null, 24, vertexCount ^ 0xffffe9fe, 196584);
		// 5126 is GL_FLOAT and 5121 GL_UNSIGNED_BYTE. The descriptors cover bytes 0 to 7 (corner
		// pair), 8 to 19 (position) and 20 to 23 (color) of each vertex.
		this.positionPointer = new TileEntry(this.vertexStream, 5126, 2, 0);
		this.normalPointer = new TileEntry(this.vertexStream, 5126, 3, 8);
		this.colorPointer = new TileEntry(this.vertexStream, 5121, 4, 20);
	}

	/**
	 * Moves the actor one tick toward its last path entry, pathX/pathZ at pathLength-1, and pops
	 * that entry once reached. It reports the direction in ResourceCache.moveFlags and the
	 * movement kind in ThreadUtil.moveMode, where -1 means the actor did not move.
	 */
	static final void moveActor(boolean walkOnly, int guard, MobileEntity actor) {
		int _debug = client.debugFlag;
		TerrainRenderer.moveCount++;
		ObjectDefinition2 movement = actor.getDefinition(guard ^ 0x16c8);

		if (actor.pathLength == 0) {
			actor.stepBacklog = 0;
			ResourceCache.moveFlags = 0;
			ThreadUtil.moveMode = -1;
			return;
		}
		// A playing sequence can hold the actor still. With queued steps it blocks when its mode
		// is 0; without them it blocks when its lightLevel is 0. A blocked tick adds to
		// stepBacklog, which speeds up later steps.
		if (actor.animation != -1 && actor.animationDelayState == 0) {
			TileDefinition sequence = DefinitionLoaders.tileDefinitions.get(actor.animation, (byte) -84);
			if (actor.queuedSteps > 0 && sequence.mode == 0) {
				ResourceCache.moveFlags = 0;
				ThreadUtil.moveMode = -1;
				++actor.stepBacklog;
				return;
			}

			if (actor.queuedSteps <= 0 && sequence.lightLevel == 0) {
				++actor.stepBacklog;
				ThreadUtil.moveMode = -1;
				ResourceCache.moveFlags = 0;
				return;
			}
		}

		// Same blocking rule for a started spot animation whose graphic has alpha and a model
		// sequence.
		if (actor.spotAnimation != -1 && GameClock.cycle >= actor.spotStart) {
			ModelBuilder graphic = DefinitionLoaders.modelBuilders.get(actor.spotAnimation, (byte) -42);

			if (graphic.hasAlpha && graphic.modelId != -1) {
				TileDefinition sequence = DefinitionLoaders.tileDefinitions.get(graphic.modelId, (byte) -120);

				if (actor.queuedSteps > 0 && sequence.mode == 0) {
					ThreadUtil.moveMode = -1;
					++actor.stepBacklog;
					ResourceCache.moveFlags = 0;
					return;
				}

				if (actor.queuedSteps <= 0 && sequence.lightLevel == 0) {
					ResourceCache.moveFlags = 0;
					ThreadUtil.moveMode = -1;
					++actor.stepBacklog;
					return;
				}
			}
		}

		if (actor.spotAnimation != -1 && actor.spotStart <= GameClock.cycle) {
			ModelBuilder graphic = DefinitionLoaders.modelBuilders.get(actor.spotAnimation, (byte) 117);
			if (graphic.hasAlpha && graphic.modelId != -1) {
				TileDefinition sequence = DefinitionLoaders.tileDefinitions.get(graphic.modelId, (byte) -66);

				if (actor.queuedSteps > 0 && sequence.mode == 0) {
					ResourceCache.moveFlags = 0;
					ThreadUtil.moveMode = -1;
					++actor.stepBacklog;
					return;
				}

				if (actor.queuedSteps <= 0 && sequence.lightLevel == 0) {
					++actor.stepBacklog;
					ThreadUtil.moveMode = -1;
					ResourceCache.moveFlags = 0;
					return;
				}
			}
		}

		int startX = actor.colorValue;
		int startZ = actor.frameIndex;
		// Aims at the center of the actor's footprint in units of 512 per tile; tile 10 with size
		// 1 gives 5376.
		int targetX = actor.pathX[actor.pathLength - 1] * 512 + actor.getSize(guard - 25747) * 256;
		int targetZ = actor.pathZ[-1 + actor.pathLength] * 512 + 256 * actor.getSize(-25747);

		// Face the next waypoint
		facing: {
			// Picks one of eight headings, 2048 apart, from the signs of the x and z differences:
			// +x+z 10240, +x-z 14336, +x 12288, +z 8192, -z 0, -x-z 2048, -x 4096, -x+z 6144. No
			// change is made when the actor is already on the target.
			if (targetX > startX) {
				if (targetZ > startZ) {
					actor.setTargetYaw(0, 10240);
					if (_debug == 0) {
						break facing;
					}
				}
				if (targetZ < startZ) {
					actor.setTargetYaw(guard, 14336);
					if (_debug == 0) {
						break facing;
					}
				}
				actor.setTargetYaw(0, 12288);
				if (_debug == 0) {
					break facing;
				}
			}
			if (targetX >= startX) {
				if (startZ < targetZ) {
					actor.setTargetYaw(guard, 8192);
					if (_debug == 0) {
						break facing;
					}
				}
				if (targetZ >= startZ) {
					break facing;
				}
				actor.setTargetYaw(guard, 0);
				if (_debug == 0) {
					break facing;
				}
			}
			if (targetZ <= startZ) {
				if (targetZ < startZ) {
					actor.setTargetYaw(guard, 2048);
					if (_debug == 0) {
						break facing;
					}
				}
				actor.setTargetYaw(0, 4096);
				if (_debug != 0) {
					actor.setTargetYaw(0, 6144);
				}
			} else {
				actor.setTargetYaw(0, 6144);
			}
		}

		byte speedType = actor.pathDir[-1 + actor.pathLength];

		// Too far from the waypoint: snap to it
		if (!walkOnly && (targetX - startX > 1024 || targetX - startX < -1024 || targetZ - startZ > 1024 || targetZ - startZ < -1024)) {
			actor.frameIndex = targetZ;
			actor.colorValue = targetX;
			actor.setFacingAngle(actor.targetYaw, 0, false);
			actor.pathLength--;

			if (actor.queuedSteps > 0) {
				actor.queuedSteps--;
			}

			ResourceCache.moveFlags = 0;
			ThreadUtil.moveMode = -1;
			return;
		}

		// Base step of 16 units a tick. Longer remaining paths step at 24 or 32 unless walkOnly,
		// and smooth walkers turning under the stated conditions step at 8.
		int step = 16;
		boolean smooth = true;

		if (actor instanceof Npc) {
			smooth = ((Npc) actor).definition.smoothWalk;
		}

		stepSize: {
			if (smooth) {
				if (actor.targetYaw - actor.walker.position != 0 && actor.interactIndex == -1 && actor.renderFlags != 0) {
					step = 8;
				}
				if (!walkOnly && actor.pathLength > 2) {
					step = 24;
				}
				if (walkOnly || actor.pathLength <= 3) {
					break stepSize;
				}
				step = 32;
				if (_debug == 0) {
					break stepSize;
				}
			}
			if (!walkOnly && actor.pathLength > 1) {
				step = 24;
			}
			if (!walkOnly && actor.pathLength > 2) {
				step = 32;
			}
		}

		// A backlog left by blocked ticks forces the fastest base step while more than one
		// waypoint remains, using up one backlog unit per tick.
		if (actor.stepBacklog > 0 && actor.pathLength > 1) {
			step = 32;
			actor.stepBacklog--;
		}

		// Speed type 2 doubles the step and 0 halves it; smooth, pathLength 4 and type 2 give 64.
		speed: {
			if (speedType == 2) {
				step <<= 1;
				if (_debug == 0) {
					break speed;
				}
			}
			if (speedType == 0) {
				step >>= 1;
			}
		}

		// With acceleration, speed is kept with 9 fraction bits: maxSpeed is step << 9 and the
		// step used is speed >> 9, at least 1. Step 16 caps speed at 8192, which moves 16 units.
		if (~movement.acceleration != guard) {
			int maxSpeed = step << 9;
			accelerate: {
				if (actor.pathLength == 1) {
					// Last waypoint: slow down as it comes near
					int speedSquared = actor.speed * actor.speed;
					int dx = (targetX >= actor.colorValue ? targetX - actor.colorValue : actor.colorValue - targetX) << 193813001;
					int dz = (targetZ < actor.frameIndex ? actor.frameIndex - targetZ : targetZ - actor.frameIndex) << 1575732009;
					int distance = dz < dx ? dx : dz;
					if (2 * movement.acceleration * distance < speedSquared) {
						actor.speed /= 2;
						if (_debug == 0) {
							break accelerate;
						}
					}
					if (speedSquared / 2 <= distance) {
						if (maxSpeed <= actor.speed) {
							break accelerate;
						}
						actor.speed += movement.acceleration;
						if (actor.speed <= maxSpeed) {
							break accelerate;
						}
						actor.speed = maxSpeed;
						if (_debug == 0) {
							break accelerate;
						}
					}
					actor.speed -= movement.acceleration;
					if (actor.speed >= 0) {
						break accelerate;
					}
					actor.speed = 0;
					if (_debug == 0) {
						break accelerate;
					}
				}
				// Not at the last waypoint: speed at or above the cap falls by acceleration, not
				// below 0; lower speed rises by it up to the cap.
				if (actor.speed >= maxSpeed) {
					if (actor.speed <= 0) {
						break accelerate;
					}
					actor.speed -= movement.acceleration;
					if (actor.speed >= 0) {
						break accelerate;
					}
					actor.speed = 0;
					if (_debug == 0) {
						break accelerate;
					}
				}
				actor.speed += movement.acceleration;
				if (maxSpeed < actor.speed) {
					actor.speed = maxSpeed;
				}
			}
			step = actor.speed >> 754302601;
			if (step < 1) {
				step = 1;
			}
		}

		// Bits: 8 for moving -x, 4 for +x, 2 for -z, 1 for +z. Each axis is clamped to the target,
		// so a step never overshoots.
		ResourceCache.moveFlags = 0;
		moving: {
			if (targetX == startX && targetZ == startZ) {
				ThreadUtil.moveMode = -1;
				if (_debug == 0) {
					break moving;
				}
			}
			moveX: {
				if (targetX <= startX) {
					if (startX <= targetX) {
						break moveX;
					}
					ResourceCache.moveFlags |= 8;
					actor.colorValue -= step;
					if (actor.colorValue >= targetX) {
						break moveX;
					}
					actor.colorValue = targetX;
					if (_debug == 0) {
						break moveX;
					}
				}
				actor.colorValue += step;
				ResourceCache.moveFlags |= 4;
				if (targetX < actor.colorValue) {
					actor.colorValue = targetX;
				}
			}
			moveZ: {
				if (targetZ <= startZ) {
					if (startZ <= targetZ) {
						break moveZ;
					}
					ResourceCache.moveFlags |= 2;
					actor.frameIndex -= step;
					if (actor.frameIndex >= targetZ) {
						break moveZ;
					}
					actor.frameIndex = targetZ;
					if (_debug == 0) {
						break moveZ;
					}
				}
				actor.frameIndex += step;
				ResourceCache.moveFlags |= 1;
				if (actor.frameIndex > targetZ) {
					actor.frameIndex = targetZ;
				}
			}
			// Steps of 32 or more report mode 2; slower ones report the waypoint's speed type.
			if (step < 32) {
				ThreadUtil.moveMode = speedType;
				if (_debug != 0) {
					ThreadUtil.moveMode = 2;
				}
			} else {
				ThreadUtil.moveMode = 2;
			}
		}

		// Only an exact arrival pops the waypoint and uses up one queued step.
		if (targetX == actor.colorValue && targetZ == actor.frameIndex) { // waypoint reached
			if (actor.queuedSteps > 0) {
				actor.queuedSteps--;
			}

			actor.pathLength--;
		}
	}

	/**
	 * Decodes image bytes through AWT, waits for loading to finish, grabs the pixels row by row
	 * into a width×height int array, and passes them to the active renderer as a sprite. An
	 * interrupted wait returns null.
	 */
	static final ColorTexture loadImage(byte[] bytes, byte guard) {
		++TerrainRenderer.imageCount;
		try {
			Image image = Toolkit.getDefaultToolkit().createImage(bytes);
			MediaTracker tracker = new MediaTracker(AbstractWidget.canvas);
			tracker.addImage(image, 0);
			tracker.waitForAll();
			int width = image.getWidth(AbstractWidget.canvas);
			int height = image.getHeight(AbstractWidget.canvas);
			int[] pixels = new int[height * width];
			// guard must keep (84 - guard) / 38 nonzero; for guard 47 through 121 the division by
			// zero throws ArithmeticException, which the catch below does not handle.
			int check = -39 % ((84 - guard) / 38);
			new PixelGrabber(image, 0, 0, width, height, pixels, 0, width).grabPixels();
			return LocationSpawn.activeRenderer.createSprite(pixels, 0, width, width, height);
		} catch (InterruptedException e) {
			return null;
		}
	}

	/**
	 * Sizes the shared buffers: 786336 bytes is 8191 faces × 4 vertices × 24 bytes, matching the
	 * 8191 sort keys, with 1600 buckets of 64 faces plus 64 overflow rows of 768.
	 */
	TerrainRenderer() {
		this.vertexWriter = new ByteStream(786336);
		this.levelCount = MathUtil.bitLength(1600, 36161);
		this.sortKeys = new int[8191];
		this.sweepCounter = 0;
		this.rowCounts = new int[64];
		this.lowBuckets = new ZoomLevels[64][768];
		this.highBuckets = new ZoomLevels[1600][64];
		this.bucketFill = new int[1600];
	}
}
