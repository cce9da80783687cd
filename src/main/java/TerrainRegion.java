/*
 * Builds and draws the ground mesh of one map region, and also holds static helpers for the
 * minimap image, ellipse filling and a world-list network fetch. The constructor derives a unit
 * normal at each interior grid corner from a height grid. drawLayers expands indexed triangles
 * into per-corner arrays for fillLayers, which stores them per tile and groups corners by material
 * into shared ModelRenderBuffer objects kept in meshCache. reset lights and packs every stored
 * corner into one interleaved vertex buffer, records each tile's index list in tileVertexIndex and
 * drops the build arrays. drawVisibleTiles, markVisible and the decal queue then render from the
 * packed buffer and index lists, while the shadow projection methods work through minimapSprite.
 */
import jaclib.memory.Stream;
import jaclib.memory.heap.NativeHeapBuffer;

import jaggl.OpenGL;

import java.io.IOException;
import java.net.Socket;

/**
 * Ground mesh for one region. fillLayers collects per-tile triangle data, reset() packs it once
 * into a single vertex buffer and frees the build arrays, and the draw methods then render from
 * that buffer.
 */
final class TerrainRegion extends TileGrid2 {

	/**
	 * Distinct materials of the region, copied out of meshCache by reset and then ordered by key;
	 * null until reset runs with at least one face, which drawVisibleTiles checks before drawing.
	 */
	private ModelRenderBuffer[] tileMeshes;
	/**
	 * Per tile, the x offset within the tile of each triangle corner, three entries per triangle
	 * as laid out by drawLayers; reset adds tileX << shift to get the world x.
	 */
	int[][][] tileFaceIndex;
	/**
	 * Largest corner count of any one tile; it sizes reset's scratch list of distinct meshes per
	 * tile.
	 */
	private int maxFaces;
	/**
	 * Sum of all tiles' corner counts; reset treats zero as an empty region and sizes the vertex
	 * buffer and its per-vertex material table from it.
	 */
	private int totalFaces;
	TileEntry vertexArray;
	/**
	 * This and the other static int counters in the class are only incremented by the methods
	 * below and never read here.
	 */
	static int locationCount;
	int renderFlags;
	static CacheStore sharedCache = new CacheStore();
	/**
	 * Incremented once per corner written in reset, so it equals the region's total index count;
	 * the draw paths reserve two bytes per index from it.
	 */
	private int batchCount;
	/**
	 * Light level per grid corner, one larger than the tile grid in each axis; applyOffset only
	 * raises an entry, comparing it as an unsigned byte.
	 */
	private byte[][] tileLight;
	private int[][][] tileNormalsTemp;
	RenderContext renderer;
	/**
	 * Per tile, indexed x + z * originX, the vertex-buffer indices of its corners as built by
	 * reset; they are read back with & 0xffff, giving the range 0 to 65535.
	 */
	short[][] tileVertexIndex;
	TileEntry texCoordArray;
	static int faceCount;
	TileEntry vertexBuffer;
	/**
	 * Material lookup used only while building; reset copies its values into tileMeshes and then
	 * sets it to null.
	 */
	private NodeCache meshCache;
	private float[][] tileSlopeX;
	private byte[][] tileFlags;
	/**
	 * Created by fillLayers only once some tile supplies aux data; its presence adds four bytes to
	 * every vertex in reset.
	 */
	private int[][][] tileAuxIndex;
	private float[][] tileSlopeZ;
	private float[][] tileSlopeY;
	/**
	 * Per tile, the z offset within the tile of each corner, parallel to tileFaceIndex; reset adds
	 * tileZ << shift.
	 */
	int[][][] tileHeights3;
	/**
	 * Number of distinct vertices written to the stream; a shared corner reuses an earlier index
	 * instead of advancing it.
	 */
	private int vertexCounter;
	private BufferObject bufferObject;
	/**
	 * Per tile, the material mesh of each corner, parallel to tileTextureIndex.
	 */
	private ModelRenderBuffer[][][] tileObjects;
	static int heightCallCount;
	static int placeCount;
	private int[][][] tileColorIndex;
	private int tileSize2;
	static int buildCount;
	/**
	 * Set to shift - 2, so corners share vertices only on a sub-grid whose cell is a quarter of 1
	 * << shift on each side.
	 */
	private int shiftBits;
	/**
	 * Corner heights read by heightAt and sampleAt; sampleAt reads index cell + 1, so the grid
	 * needs at least originX + 1 by originY + 1 entries.
	 */
	private int[][] heightGrid;
	/**
	 * Decals queued by fillBuffer and drawn in queue order at the end of drawVisibleTiles.
	 */
	private ActorUpdater taskQueue = new ActorUpdater();
	static boolean firstLoad = true;
	static int taskCount;
	static int finishCount;
	static int waterCount;
	int[][][] tileTextureIndex;
	static int visibleCount;
	static int sampleCount;
	static int shadowCount;
	static int minimapRenderCount;
	/**
	 * Exists only when bit 0x10 of renderFlags is set; the shadow projection methods do nothing or
	 * return false without it, and reset drops it when the region has no faces.
	 */
	private TileGrid minimapSprite;
	private TileEntry indexArray;
	static int cullCount;
	static int drawCount;
	static int flushCount;
	static int lightRaiseCount;
	static int heightReadCount;
	static int circleSpanCount;
	static int batchStoreCount;
	static int shadowBuildCount;
	/**
	 * Set to null by resetCaches, and by renderMinimap when its check is not 21.
	 */
	static int[] sharedIntBuffer = new int[50];

	/**
	 * h becomes the height grid used for sampling, while heights is only used here to derive
	 * normals, and the shift argument scales the vertical part of each normal.
	 */
	TerrainRegion(RenderContext renderer, int flags, int tiles, int originX, int originY, int[][] h, int[][] heights, int shift) {
		super(originX, originY, shift);
		this.renderer = renderer;
		this.heightGrid = h;
		// shiftBits reads the inherited shift, so it must follow the super call; tileSize2 is
		// derived from shiftBits in turn.
		this.shiftBits = this.shift - 2;
		this.tileFlags = new byte[originX][originY];
		this.tileColorIndex = new int[originX][originY][];
		this.tileSlopeY = new float[1 + this.originX][1 + this.originY];
		this.tileObjects = new ModelRenderBuffer[originX][originY][];
		this.tileVertexIndex = new short[originY * originX][];
		this.tileLight = new byte[originX - -1][1 + originY];
		this.tileSlopeX = new float[this.originX - -1][1 + this.originY];
		this.tileSize2 = 1 << this.shiftBits;
		this.tileTextureIndex = new int[originX][originY][];
		this.tileNormalsTemp = new int[originX][originY][];
		this.tileHeights3 = new int[originX][originY][];
		this.renderFlags = tiles;
		this.tileFaceIndex = new int[originX][originY][];
		this.tileSlopeZ = new float[1 + this.originX][1 + this.originY];
		// Only interior corners get a normal; index 0 and the last index stay 0 in all three slope
		// arrays. The loop reads heights at x + 1 and z + 1, so heights needs at least originX + 1
		// by originY + 1 entries.
		for (int z = 1; z < this.originY; z++) {
			for (int x = 1; x < this.originX; x++) {
				int dx = (-heights[x - 1][z] + heights[x + 1][z]);
				int dz = (heights[x][z + 1] + -heights[x][z - 1]);
				// The normal is (dx, -2 * shift, dz), built from central height differences and
				// scaled to unit length. Flat ground with dx = dz = 0 gives (0, -1, 0); dx = 6, dz
				// = 0 and shift 4 give length sqrt(36 + 64) = 10, so the normal is (0.6, -0.8, 0).
				float normalLength = (float) (1.0 / Math.sqrt((dz * dz + 4 * shift * shift + dx * dx)));
				this.tileSlopeX[x][z] = dx * normalLength;
				this.tileSlopeY[x][z] = 2 * -shift * normalLength;
				this.tileSlopeZ[x][z] = dz * normalLength;
			}
		}
		this.meshCache = new NodeCache(128);
		if ((this.renderFlags & 0x10) != 0)
			this.minimapSprite = new TileGrid(this.renderer, this);
	}

	/**
	 * Keeps the brightest light reported for a grid corner: with 200 stored, light 150 leaves 200
	 * and light 230 replaces it. Calls must come before reset, which reads and then nulls
	 * tileLight.
	 */
	final void applyOffset(int x, int z, int light) {
		lightRaiseCount++;
		if ((tileLight[x][z] & 0xff) < light)
			tileLight[x][z] = (byte) light;
	}

	/**
	 * Must run after every fillLayers call for the region. It nulls the per-tile build arrays at
	 * the end, so a later fillLayers or lookupNode would find them gone. With no faces it only
	 * drops the minimap layer.
	 */
	final void reset() {
		if (totalFaces > 0) {
			// Smoothed light per corner: each interior corner sums shifted contributions from
			// itself and its four neighbours. The border row and column stay 0, so edge corners
			// get no light reduction.
			byte[][] colors = new byte[originX + 1][1 + originY];
			for (int x = 1; x < originX; x++) {
				for (int z = 1; z < originY; z++) {
					colors[x][z] = (byte) ((tileLight[x - 1][z] >> -1084461150)
							+ ((tileLight[x + 1][z] >> 194072803) + (tileLight[x][z - 1] >> 1307970082))
							+ (tileLight[x][z + 1] >> -143794589) + (tileLight[x][z] >> -1371768287));
				}
			}
			// One entry per material, and each material gets room for totalFaces vertices because
			// any corner in the region could use it.
			this.tileMeshes = new ModelRenderBuffer[this.meshCache.size(-5643)];
			this.meshCache.copyValues(23557, this.tileMeshes);
			for (int meshIdx = 0; meshIdx < this.tileMeshes.length; meshIdx++)
				this.tileMeshes[meshIdx].allocateBuffer(75, this.totalFaces);
			// Per-vertex layout: position 12 bytes, colour 4 bytes and texture coordinate 8 bytes
			// make 24, an optional aux float follows at 24, and an optional 12-byte normal comes
			// last. With both aux and normals the stride is 24 + 4 + 12 = 40.
			int vertexStride = 24;
			if (this.tileAuxIndex != null)
				vertexStride += 4;
			if ((this.renderFlags & 7) != 0)
				vertexStride += 12;
			// totalFaces * vertexStride covers the case where no corner shares a vertex; 1000
			// corners at stride 36 need 36000 bytes.
			NativeHeapBuffer buffer = this.renderer.nativeHeap.a(this.totalFaces * vertexStride, false);
			Stream stream = new Stream(buffer);
			// Maps each vertex index to the material that owns it, preferring the lowest key when
			// several corners share the vertex.
			ModelRenderBuffer[] faces = new ModelRenderBuffer[this.totalFaces];
			// The sharing table is sized from a quarter of the corner count, but never below 1.
			int capacity = RsaKeys.highestSetBitMask(this.totalFaces / 4, (byte) 109);
			if (capacity < 1)
				capacity = 1;
			NodeCache hashTable = new NodeCache(capacity);
			// Scratch list of the distinct meshes of the current tile, reused for every tile.
			ModelRenderBuffer[] tileMeshList = new ModelRenderBuffer[this.maxFaces];
			for (int tileX = 0; tileX < this.originX; tileX++) {
				for (int tileZ = 0; tileZ < this.originY; tileZ++) {
					// Tiles never passed to fillLayers have no texture array and are skipped, so
					// their tileVertexIndex entry stays null.
					if (this.tileTextureIndex[tileX][tileZ] != null) {
						ModelRenderBuffer[] tileObjs = tileObjects[tileX][tileZ];
						int[] faceIndices = tileFaceIndex[tileX][tileZ];
						int[] heights = tileHeights3[tileX][tileZ];
						int[] normals = tileNormalsTemp[tileX][tileZ];
						int[] textures = tileTextureIndex[tileX][tileZ];
						// tileColorIndex and tileAuxIndex are created lazily, so a tile filled
						// before the first tile that supplied them has a null entry here, and its
						// corners get 0.
						int[] colors2 = (this.tileColorIndex == null ? null : this.tileColorIndex[tileX][tileZ]);
						// Without a normals array the texture ids serve as the second colour id,
						// so normalId equals texId and the corner reuses baseColour below.
						int[] normalsTemp = normals != null ? normals : textures;
						int[] colorsTemp = this.tileAuxIndex != null ? this.tileAuxIndex[tileX][tileZ] : null;
						float sx0 = this.tileSlopeX[tileX][tileZ];
						float sy0 = this.tileSlopeY[tileX][tileZ];
						float sz0 = this.tileSlopeZ[tileX][tileZ];
						float sx1 = this.tileSlopeX[tileX][tileZ + 1];
						float sy1 = this.tileSlopeY[tileX][tileZ + 1];
						float sz1 = this.tileSlopeZ[tileX][tileZ + 1];
						float sx2 = this.tileSlopeX[tileX + 1][tileZ + 1];
						float sy2 = this.tileSlopeY[tileX + 1][tileZ + 1];
						float sz2 = this.tileSlopeZ[tileX + 1][tileZ + 1];
						float sx3 = this.tileSlopeX[tileX + 1][tileZ];
						float sy3 = this.tileSlopeY[tileX + 1][tileZ];
						float sz3 = this.tileSlopeZ[tileX + 1][tileZ];
						// Corner numbering used below, in tile-local x and z: 0 is (0,0), 1 is
						// (0,tileSize), 2 is (tileSize,tileSize) and 3 is (tileSize,0).
						int light0 = 0xff & colors[tileX][tileZ];
						int light1 = 0xff & colors[tileX][tileZ + 1];
						int light2 = 0xff & colors[tileX + 1][tileZ + 1];
						int light3 = 0xff & colors[tileX + 1][tileZ];
						// collect the distinct meshes used by this tile
						int meshCount = 0;
						// Linear duplicate check per corner; meshCount cannot exceed the tile's
						// corner count, which is at most maxFaces, the size of tileMeshList.
						for (int fIdx = 0; fIdx < textures.length; fIdx++) {
							ModelRenderBuffer face = tileObjs[fIdx];
							boolean duplicate = false;
							for (int check = 0; check < meshCount; check++) {
								if (tileMeshList[check] == face) {
									duplicate = true;
									break;
								}
							}
							if (!duplicate)
								tileMeshList[meshCount++] = face;
						}
						// One index per corner, in the same order as the tile's build arrays.
						short[] vertexIndices = this.tileVertexIndex[tileX + tileZ * this.originX] = new short[textures.length];
						for (int v = 0; v < textures.length; v++) {
							int worldX = (tileX << this.shift) + faceIndices[v];
							int worldZ = (tileZ << this.shift) + heights[v];
							int cellX = worldX >> this.shiftBits;
							int cellZ = worldZ >> this.shiftBits;
							int texId = textures[v];
							int normalId = normalsTemp[v];
							int colorId = colors2 == null ? 0 : colors2[v];
							// Sharing key: corners with the same second colour id, texture id and
							// sub-grid cell map to one key, so matching corners of neighbouring
							// tiles can reuse one vertex.
							long l = (long) normalId << -1890265232 | (long) texId << -1099486560 | cellX << -102044816
									| cellZ;
							int vX = faceIndices[v];
							int vZ = heights[v];
							// lightness starts at 74 and is reduced by the smoothed light at this
							// point, so more light gives a lower lightness.
							int lightness = 74;
							int baseColour = 0;
							float brightness = 1.0F;
							float nx;
							float ny;
							float nz;
							// Points exactly on a tile corner take that corner's precomputed
							// normal and light; any other point is interpolated.
							if (vX == 0 && vZ == 0) {
								lightness -= light0;
								ny = sy0;
								nz = sz0;
								nx = sx0;
							} else if (vX == 0 && vZ == this.tileSize) {
								lightness -= light1;
								nx = sx1;
								nz = sz1;
								ny = sy1;
							} else if (vX == this.tileSize && vZ == this.tileSize) {
								lightness -= light2;
								nz = sz2;
								ny = sy2;
								nx = sx2;
							} else if (vX == this.tileSize && vZ == 0) {
								lightness -= light3;
								ny = sy3;
								nz = sz3;
								nx = sx3;
							} else {
								// bilinear interpolation of the corner normals and lights
								float fX = (float) vX / this.tileSize;
								float fZ = (float) vZ / this.tileSize;
								float x0 = sx0 + (sx3 - sx0) * fX;
								float y0 = sy0 + (sy3 - sy0) * fX;
								float z0 = fX * (-sz0 + sz3) + sz0;
								float x1 = fX * (sx2 - sx1) + sx1;
								float y1 = sy1 + (-sy1 + sy2) * fX;
								float z1 = (-sz1 + sz2) * fX + sz1;
								ny = fZ * (-y0 + y1) + y0;
								nx = x0 + (-x0 + x1) * fZ;
								nz = z0 + (z1 - z0) * fZ;
								// Light is interpolated in fixed point, with >> shift dividing by
								// the tile size when tileSize is 1 << shift. With light0..3 of 0,
								// 40, 80, 40 and vX = vZ at half the tile, edgeLight is 20, the
								// far edge 60 and the result 40.
								int edgeLight = light0 + ((-light0 + light3) * vX >> this.shift);
								lightness -= edgeLight
										+ (vZ * (-edgeLight + (light1 + (vX * (light2 - light1) >> this.shift))) >> this.shift);
							}
							// A texId of -1 leaves baseColour 0 and brightness 1, and keeps the
							// corner out of the faces table.
							if (texId != -1) {
								// level scales the low 7 bits of the texture id by lightness and
								// is clamped to 2..126, so 130 becomes 126 and 1 becomes 2. The
								// table index keeps bits 0xff80 of texId and puts level in the low
								// 7 bits.
								int level = (0x7f & texId) * lightness >> -446363161;
								if (level >= 2) {
									if (level > 126)
										level = 126;
								} else
									level = 2;
								baseColour = MapSceneLoader.indexTable[0xff80 & texId | level];
								// With no normals in the buffer, lighting is baked: brightness is
								// ambient plus the normal-light dot product times the front
								// intensity, or times the back intensity when the dot is not
								// positive.
								if ((7 & this.renderFlags) == 0) {
									float dot = this.renderer.lightDirection[2] * nz
											+ (nx * this.renderer.lightDirection[0] + this.renderer.lightDirection[1] * ny);
									brightness = this.renderer.ambientLight
											+ dot * (dot > 0.0F ? this.renderer.lightIntensity : this.renderer.backLightIntensity);
								}
							}
							CacheNode2 idRef = null;
							// Only corners on the shiftBits sub-grid look up a shared vertex: with
							// shiftBits 5, world x 64 qualifies and 70 does not. A corner off the
							// sub-grid gets a new vertex.
							if ((this.tileSize2 - 1 & worldX) == 0 && (worldZ & -1 + this.tileSize2) == 0)
								idRef = hashTable.get(13, l);
							int vertexIndex;
							if (idRef == null) {
								int colour;
								// A corner whose second id equals its texture id reuses the tinted
								// base colour. Otherwise its own colour is looked up the same way,
								// and with baked lighting each of the three channel values is
								// scaled by the light factor and clamped to 0..255.
								if (normalId == texId)
									colour = baseColour;
								else {
									int level = lightness * (normalId & 0x7f) >> -637645977;
									if (level >= 2) {
										if (level > 126)
											level = 126;
									} else
										level = 2;
									colour = MapSceneLoader.indexTable[level | 0xff80 & normalId];
									if ((7 & this.renderFlags) == 0) {
										float dot = this.renderer.lightDirection[2] * nz
												+ (ny * this.renderer.lightDirection[1] + this.renderer.lightDirection[0] * nx);
										float scale = this.renderer.ambientLight
												+ (dot > 0.0F ? this.renderer.lightIntensity : this.renderer.backLightIntensity)
														* dot;
										int red = (colour & 0xff498c) >> 790557552;
										int green = colour >> 182321064 & 0xff;
										int blue = colour & 0xff;
										red = (int) (red * scale);
										if (red >= 0) {
											if (red > 255)
												red = 255;
										} else
											red = 0;
										green = (int) (green * scale);
										blue = (int) (blue * scale);
										if (green >= 0) {
											if (green > 255)
												green = 255;
										} else
											green = 0;
										if (blue < 0)
											blue = 0;
										else if (blue > 255)
											blue = 255;
										colour = green << 1796917288 | red << 1199578160 | blue;
									}
								}
								// Both branches write the same values in the same order: x, ground
								// height plus colorId, z, three colour bytes and a constant -1
								// byte, x and z again, the optional aux value and the optional
								// normal. They differ only in the writer methods, chosen by
								// renderer.littleEndian.
								if (!this.renderer.littleEndian) {
									stream.a((float) worldX);
									// The stored height is the ground sampled at this world point
									// plus the corner's tileColorIndex value.
									stream.a((float) (sampleAt(worldX, worldZ) + colorId));
									stream.a((float) worldZ);
									stream.c((byte) (colour >> -1228280432));
									stream.c((byte) (colour >> -10031672));
									stream.c((byte) colour);
									stream.c(-1);
									stream.a((float) worldX);
									stream.a((float) worldZ);
									if (this.tileAuxIndex != null)
										stream.a((float) (colorsTemp == null ? 0 : colorsTemp[v] - 1));
									if ((this.renderFlags & 7) != 0) {
										stream.a(nx);
										stream.a(ny);
										stream.a(nz);
									}
								} else {
									stream.b((float) worldX);
									stream.b((float) (colorId + sampleAt(worldX, worldZ)));
									stream.b((float) worldZ);
									stream.c((byte) (colour >> 1451050032));
									stream.c((byte) (colour >> 1839757576));
									stream.c((byte) colour);
									stream.c(-1);
									stream.b((float) worldX);
									stream.b((float) worldZ);
									if (this.tileAuxIndex != null)
										stream.b((float) (colorsTemp == null ? 0 : colorsTemp[v] - 1));
									if ((this.renderFlags & 7) != 0) {
										stream.b(nx);
										stream.b(ny);
										stream.b(nz);
									}
								}
								// New vertices take consecutive indices from vertexCounter, stored
								// as short and read back with & 0xffff.
								vertexIndex = vertexCounter++;
								vertexIndices[v] = (short) vertexIndex;
								if (texId != -1)
									faces[vertexIndex] = tileObjs[v];
								// Registered under its key even off the sub-grid, though only
								// sub-grid corners ever look it up.
								hashTable.put(l, -103, new CacheReference(vertexIndices[v]));
							} else {
								// A shared vertex keeps the material with the smallest key among
								// all corners using it.
								vertexIndices[v] = ((CacheReference) idRef).index;
								vertexIndex = vertexIndices[v] & 0xffff;
								if (texId != -1 && tileObjs[v].key < faces[vertexIndex].key)
									faces[vertexIndex] = tileObjs[v];
							}
							// Every material used by this tile records the tint for this vertex,
							// not only the corner's own material.
							for (int meshIdx = 0; meshIdx < meshCount; meshIdx++) {
								tileMeshList[meshIdx].writeTintedColor(vertexIndex, baseColour, brightness, 255, lightness);
							}
							this.batchCount++;
						}
					}
				}
			}
			// Vertices with a null faces entry came only from texId -1 corners and are skipped.
			for (int vertex = 0; vertex < vertexCounter; vertex++) {
				ModelRenderBuffer mesh = faces[vertex];
				if (mesh != null)
					mesh.flushStream(vertex, (byte) 125);
			}
			// Second pass over each tile's triangles: the triangle is handed to the lowest-keyed
			// material among its corners, which then also receives each of the three vertices that
			// has a material.
			for (int x = 0; x < this.originX; x++) {
				for (int z = 0; z < this.originY; z++) {
					short[] verts = this.tileVertexIndex[x + z * this.originX];
					if (verts != null) {
						int triangle = 0;
						int pos = 0;
						// The tile's index list is read three at a time, so its length must be a
						// multiple of 3, which drawLayers guarantees.
						while (pos < verts.length) {
							int index0 = 0xffff & verts[pos++];
							int index1 = 0xffff & verts[pos++];
							int index2 = verts[pos++] & 0xffff;
							ModelRenderBuffer face0 = faces[index0];
							ModelRenderBuffer face1 = faces[index1];
							ModelRenderBuffer face2 = faces[index2];
							ModelRenderBuffer minLightFace = null;
							if (face0 != null) {
								face0.setFlag(z, 65280, x, triangle);
								minLightFace = face0;
							}
							if (face1 != null) {
								face1.setFlag(z, 65280, x, triangle);
								if (minLightFace == null || minLightFace.key > face1.key)
									minLightFace = face1;
							}
							if (face2 != null) {
								face2.setFlag(z, 65280, x, triangle);
								if (minLightFace == null || face2.key < minLightFace.key)
									minLightFace = face2;
							}
							if (minLightFace != null) {
								if (face0 != null)
									minLightFace.flushStream(index0, (byte) 127);
								if (face1 != null)
									minLightFace.flushStream(index1, (byte) 127);
								if (face2 != null)
									minLightFace.flushStream(index2, (byte) 127);
								minLightFace.setFlag(z, 65280, x, triangle);
							}
							triangle++;
						}
					}
				}
			}
			stream.c();
			// The packed stream becomes one vertex buffer with the computed stride. The views
			// below point into it at offsets 0, 12, 16 and 24 or 28, matching the layout written
			// above; 5126 and 5121 are the OpenGL float and unsigned byte type codes.
			this.bufferObject = this.renderer.createVertexBuffer(buffer, stream.b(), false, false, vertexStride);
			this.vertexBuffer = new TileEntry(this.bufferObject, 5126, 3, 0);
			this.indexArray = new TileEntry(this.bufferObject, 5121, 4, 12);
			int normalOffset = this.tileAuxIndex == null ? 24 : 28;
			// The texture coordinate has three components when aux is present, because the aux
			// float directly follows the repeated x and z.
			this.texCoordArray = new TileEntry(this.bufferObject, 5126, (this.tileAuxIndex == null ? 2 : 3), 16);
			if ((this.renderFlags & 7) != 0)
				this.vertexArray = new TileEntry(this.bufferObject, 5126, 3, normalOffset);
			// Each material is bound with the final vertex count, then the array is ordered by
			// key, which sets the order in which drawVisibleTiles draws them.
			long[] cacheKeys = new long[this.tileMeshes.length];
			for (int meshIdx = 0; meshIdx < this.tileMeshes.length; meshIdx++) {
				ModelRenderBuffer mesh = this.tileMeshes[meshIdx];
				cacheKeys[meshIdx] = mesh.key;
				mesh.bindBuffer((byte) 121, vertexCounter);
			}
			SceneData.sortByKeys(cacheKeys, -119, this.tileMeshes);
			if (this.minimapSprite != null)
				this.minimapSprite.initTiles(68);
		} else
			this.minimapSprite = null;
		finishCount++;
		// tileFlags, tileVertexIndex and heightGrid are kept, because the draw paths and sampleAt
		// still use them.
		this.tileLight = null;
		this.tileHeights3 = null;
		this.tileFaceIndex = null;
		this.tileAuxIndex = null;
		this.tileTextureIndex = null;
		this.meshCache = null;
		this.tileNormalsTemp = null;
		this.tileColorIndex = null;
		this.tileSlopeZ = null;
		this.tileSlopeY = null;
		this.tileSlopeX = null;
		this.tileObjects = null;
	}

	/**
	 * Only counts calls; x and z are ignored.
	 */
	final void flagCell(int x, int z) {
		waterCount++;
	}

	/**
	 * Draws the square of tiles within dist of (x, y). flags is indexed from the unclamped corner
	 * (x - dist, y - dist), so x = 2 with dist = 5 gives startX = -3 and minX = 0, and tile 0
	 * reads flags[3].
	 */
	private final void drawVisibleTiles(int dist, int y, int depthOffset, boolean bool, boolean[][] flags, int x,
			int check) {
		if (this.tileMeshes != null) {
			int span = 1 + dist + dist;
			int cellCount = span * span;
			// Shared renderer buffers grow when too small and are never shrunk here.
			if (this.renderer.visibleTiles.length < cellCount)
				this.renderer.visibleTiles = new int[cellCount];
			// Two bytes per index for the whole region, the most any draw can need.
			if (this.renderer.indexData.data.length < this.batchCount * 2)
				this.renderer.indexData = new PacketBuffer(this.batchCount * 2);
			int minX = x + -dist;
			int startX = minX;
			if (minX < 0)
				minX = 0;
			int minY = y - dist;
			int startY = minY;
			if (minY < 0)
				minY = 0;
			int maxX = x + dist;
			if (-1 + this.originX < maxX)
				maxX = -1 + this.originX;
			int maxY = dist + y;
			if (maxY > this.originY - 1)
				maxY = -1 + this.originY;
			int count = 0;
			int[] tiles = this.renderer.visibleTiles;
			for (int tx = minX; tx <= maxX; tx++) {
				boolean[] column = flags[-startX + tx];
				for (int ty = minY; ty <= maxY; ty++) {
					if (column[-startY + ty])
						tiles[count++] = ty * this.originX + tx;
				}
			}
			// A depthOffset of -1 means no offset; clearRegion passes -1.
			if (depthOffset != -1) {
				this.renderer.setDepthOffset((float) depthOffset, 31890 + check);
				this.renderer.applyDepthOffset(false);
			} else
				this.renderer.clearDepthOffset((byte) 80);
			// Lighting is on only when normals were packed, so it is never applied on top of the
			// lighting baked into the colours by reset.
			this.renderer.setLightingEnabled((byte) -116, (this.renderFlags & 7) != 0);
			for (int meshIdx = 0; meshIdx < this.tileMeshes.length; meshIdx++)
				this.tileMeshes[meshIdx].drawBatch(count, tiles, true);
			// Decals draw with their own texture state; the active texture stage is saved first
			// and restored after the loop.
			if (!this.taskQueue.isEmpty(check ^ 0x7c3b)) {
				int activeStage = this.renderer.activeStage;
				int stageTarget = this.renderer.stageTarget;
				this.renderer.setTextureStage(0, stageTarget, this.renderer.stageFlags);
				this.renderer.setLightingEnabled((byte) -126, false);
				this.renderer.setDepthTestEnabled(check + 31021, false);
				this.renderer.setAlphaBlend(128, true);
				this.renderer.setCullMode(-2, check + 31678);
				this.renderer.bindTexture((byte) -111, this.renderer.defaultTexture);
				this.renderer.setTextureCombine(7681, 34161, 8448);
				this.renderer.setCombineRgbSource(770, 34166, 0, true);
				this.renderer.setCombineAlphaSource(8960, 770, 0, 34167);
				for (CacheNode2 node = this.taskQueue.first((byte) 93); node != null; node = this.taskQueue.next(-20740))
					((TileDecal) node).render(x, (byte) 121, y, dist, flags);
				this.renderer.setCombineRgbSource(768, 5890, 0, true);
				this.renderer.setCombineAlphaSource(8960, 770, 0, 5890);
				this.renderer.bindTexture((byte) 92, (BaseTexture) null);
				this.renderer.setTextureStage(activeStage, stageTarget, this.renderer.stageFlags);
			}
			if (this.minimapSprite != null) {
				this.renderer.bindVertexAttributes(null, 0, this.texCoordArray, this.vertexBuffer, null);
				this.minimapSprite.renderMask(dist, flags, x, bool, y, (byte) 127);
			}
		}
		// clearRegion passes -31804, which skips this call.
		if (check != -31804)
			fillBuffer((Clip) null, (int[]) null);
		flushCount++;
	}

	final void stampShape(RenderNode shadow, int x, int y, int z, int ignored, boolean flag) {
		heightCallCount++;
		if (this.minimapSprite != null && shadow != null) {
			// The >> 8 shifts treat shadowSkewX and shadowSkewZ as fixed point over 256.
			// stampShape, clearShape and tryPlace must project the same way to hit the same cell.
			int shadowX = (-(y * this.renderer.heightSkewX >> -577002488) + x);
			shadowX >>= this.renderer.scaleShift;
			int shadowZ = ((-(this.renderer.heightSkewZ * y >> 864439464) + z) >> this.renderer.scaleShift);
			this.minimapSprite.blitTile(shadowX, shadow, (byte) 117, shadowZ);
		}
	}

	/**
	 * Raw corner height with no bounds check, unlike sampleAt.
	 */
	final int heightAt(int x, int z) {
		heightReadCount++;
		return this.heightGrid[x][z];
	}

	/**
	 * Bilinear ground height inside the region, and 0 for any point whose tile lies outside it.
	 */
	final int sampleAt(int x, int z) {
		sampleCount++;
		int cellX = x >> this.shift;
		int cellZ = z >> this.shift;
		if (cellX < 0 || cellZ < 0 || cellX > originX - 1 || cellZ > originY - 1) {
			return 0;
		}
		int fracX = x & this.tileSize - 1;
		int fracZ = this.tileSize - 1 & z;
		// near blends the two corners at cellZ, far the two at cellZ + 1, and the result blends
		// both along z. With tileSize 128 and shift 7, corner heights 0 and 256 along x with fracX
		// 64 give near 128.
		int near = (this.tileSize - fracX) * heightGrid[cellX][cellZ] + fracX * heightGrid[cellX + 1][cellZ] >> shift;
		int far = heightGrid[cellX + 1][cellZ + 1] * fracX + heightGrid[cellX][cellZ + 1] * (this.tileSize - fracX) >> shift;
		return near * (this.tileSize - fracZ) + far * fracZ >> shift;
	}

	/**
	 * Turns indexed triangles into flat per-corner arrays: corner values (xs, zs, colors, aux) are
	 * read through triA, triB and triC, while per-triangle values (textures, normals, texture ids,
	 * scales) are repeated three times. Two triangles give arrays of length 6.
	 */
	final void drawLayers(int tileX, int tileZ, int[] xs, int[] colors, int[] zs, int[] aux, int[] triA,
			int[] triB, int[] triC, int[] textures, int[] normals, int[] textureIds, int[] textureScales, int liquidType,
			int liquidColour, int liquidDepth, boolean bool) {
		cullCount++;
		int triangleCount = textures.length;
		int[] vertexXs = new int[triangleCount * 3];
		int[] vertexZs = new int[triangleCount * 3];
		int[] vertexTextures = new int[3 * triangleCount];
		// Allocated even when normals is null, so tiles coming through here never take reset's
		// fallback to texture ids; their entries stay 0.
		int[] vertexNormals = new int[triangleCount * 3];
		int[] vertexTextureIds = new int[triangleCount * 3];
		int[] vertexTextureScales = new int[3 * triangleCount];
		// colors and aux stay null when not given, so fillLayers does not create their per-tile
		// grids.
		int[] vertexColors = colors != null ? new int[3 * triangleCount] : null;
		int[] vertexAux = aux != null ? new int[triangleCount * 3] : null;
		int primIdx = 0;
		for (int tri = 0; tri < triangleCount; tri++) {
			int a = triA[tri];
			int b = triB[tri];
			int c = triC[tri];
			vertexXs[primIdx] = xs[a];
			vertexZs[primIdx] = zs[a];
			vertexTextures[primIdx] = textures[tri];
			vertexTextureIds[primIdx] = textureIds[tri];
			vertexTextureScales[primIdx] = textureScales[tri];
			if (normals != null)
				vertexNormals[primIdx] = normals[tri];
			if (colors != null)
				vertexColors[primIdx] = colors[a];
			if (aux != null)
				vertexAux[primIdx] = aux[a];
			primIdx++;
			vertexXs[primIdx] = xs[b];
			vertexZs[primIdx] = zs[b];
			vertexTextures[primIdx] = textures[tri];
			vertexTextureIds[primIdx] = textureIds[tri];
			vertexTextureScales[primIdx] = textureScales[tri];
			if (normals != null)
				vertexNormals[primIdx] = normals[tri];
			if (colors != null)
				vertexColors[primIdx] = colors[b];
			if (aux != null)
				vertexAux[primIdx] = aux[b];
			primIdx++;
			vertexXs[primIdx] = xs[c];
			vertexZs[primIdx] = zs[c];
			vertexTextures[primIdx] = textures[tri];
			vertexTextureIds[primIdx] = textureIds[tri];
			vertexTextureScales[primIdx] = textureScales[tri];
			if (normals != null)
				vertexNormals[primIdx] = normals[tri];
			if (colors != null)
				vertexColors[primIdx] = colors[c];
			if (aux != null)
				vertexAux[primIdx] = aux[c];
			primIdx++;
		}
		fillLayers(tileX, tileZ, vertexXs, vertexColors, vertexZs, vertexAux, vertexTextures, vertexNormals,
				vertexTextureIds, vertexTextureScales, liquidType, liquidColour, liquidDepth, bool);
	}

	public static void resetCaches(byte check) {
		// Whatever check is, both static buffers end up null.
		sharedIntBuffer = null;
		sharedCache = null;
		if (check <= 17)
			sharedCache = null;
	}

	/**
	 * Stores one tile's arrays by reference, so a caller must not change them before reset.
	 * Calling it again for the same tile replaces its arrays but still adds to totalFaces and
	 * maxFaces.
	 */
	final void fillLayers(int tileX, int tileZ, int[] xs, int[] colors, int[] zs, int[] aux, int[] textures,
			int[] normals, int[] textureIds, int[] textureScales, int liquidType, int liquidColour, int liquidDepth,
			boolean bool) {
		if (aux != null && this.tileAuxIndex == null)
			this.tileAuxIndex = new int[this.originX][this.originY][];
		if (colors != null && this.tileColorIndex == null)
			this.tileColorIndex = new int[this.originX][this.originY][];
		batchStoreCount++;
		this.tileFaceIndex[tileX][tileZ] = xs;
		this.tileHeights3[tileX][tileZ] = zs;
		this.tileTextureIndex[tileX][tileZ] = textures;
		this.tileNormalsTemp[tileX][tileZ] = normals;
		if (this.tileAuxIndex != null)
			this.tileAuxIndex[tileX][tileZ] = aux;
		if (this.tileColorIndex != null)
			this.tileColorIndex[tileX][tileZ] = colors;
		ModelRenderBuffer[] t = this.tileObjects[tileX][tileZ] = new ModelRenderBuffer[textures.length];
		for (int idx = 0; idx < textures.length; idx++) {
			// The material key packs the texture id, scale and the three liquid values. Different
			// combinations can share a key, so the loop walks same-key entries until all five
			// fields match.
			long index = textureIds[idx] | (textureScales[idx] << -1989730002
					| ((long) liquidColour << -1977468246 | (long) liquidDepth << -1913994192
							| (long) liquidType << 873008476));
			CacheNode2 ref = this.meshCache.get(76, index);
			while (ref != null) {
				ModelRenderBuffer mesh = (ModelRenderBuffer) ref;
				if (textureIds[idx] == mesh.textureId && textureScales[idx] == mesh.scale
						&& liquidType == mesh.originX && mesh.originY == liquidColour
						&& liquidDepth == mesh.slot)
					break;
				ref = this.meshCache.nextSameKey(-1);
			}
			if (ref != null)
				t[idx] = (ModelRenderBuffer) ref;
			else {
				// A new material is created and cached here, and later corners with the same five
				// values reuse it.
				t[idx] = new ModelRenderBuffer(this, textureIds[idx], textureScales[idx], liquidType, liquidColour, liquidDepth);
				this.meshCache.put(index, -89, t[idx]);
			}
		}
		// Bit 1 marks the tile as shadow-casting. lookupNode returns null for tiles without it.
		if (bool)
			this.tileFlags[tileX][tileZ] = (byte) BitUtil.combineFlags(this.tileFlags[tileX][tileZ], 1);
		if (textures.length > this.maxFaces)
			this.maxFaces = textures.length;
		this.totalFaces += textures.length;
	}

	/**
	 * The model is requested before check is tested, so the load happens even when a check other
	 * than 40 makes this return null.
	 */
	static final BaseRenderer findMapSprite(boolean bool, Canvas3 toolkit, int id, byte check) {
		placeCount++;
		PendingName loaded = FileCache.loadModelCached((byte) -116, toolkit, id, bool);
		if (check != 40)
			return null;
		if (loaded == null)
			return null;
		return loaded.renderer;
	}

	/**
	 * Projects like stampShape but draws through drawTileOverlay; a null shadow or a missing
	 * minimap layer does nothing.
	 */
	final void applyMask(RenderNode shadow, int x, int y, int z, int ignored, boolean flag) {
		shadowCount++;
		if (this.minimapSprite != null && shadow != null) {
			int shadowX = (-(y * this.renderer.heightSkewX >> 1570515912) + x);
			shadowX >>= this.renderer.scaleShift;
			int shadowZ = ((-(y * this.renderer.heightSkewZ >> 791203592) + z) >> this.renderer.scaleShift);
			this.minimapSprite.drawTileOverlay(shadow, shadowZ, shadowX, -123);
		}
	}

	/**
	 * Draws the region top-down with an orthographic projection built from offset, scale and view
	 * size. Tiles in [minX, maxX) by [minZ, maxZ) whose flag is set add their index lists; these
	 * upper bounds are exclusive, while drawVisibleTiles' bounds are inclusive.
	 */
	final void markVisible(int offsetX, int offsetY, int scale, int minX, int minZ, int maxX, int maxZ,
			boolean[][] flags) {
		locationCount++;
		// An empty region draws nothing and changes no GL state.
		if (this.totalFaces <= 0)
			return;
		this.renderer.resetTransform((byte) -122);
		this.renderer.setDepthMask(false, -32);
		this.renderer.setLightingEnabled((byte) 122, false);
		this.renderer.setFogEnabled((byte) 103, false);
		this.renderer.setDepthTestEnabled(-783, false);
		this.renderer.setAlphaBlend(0, true);
		this.renderer.setCullMode(-2, -100);
		this.renderer.bindTexture((byte) -97, (BaseTexture) null);
		// values is loaded as a column-major OpenGL matrix: entries 0 and 5 scale x and y, 12 and
		// 13 translate, and 10 = 0 flattens depth.
		MatrixScratch.values[11] = 0.0F;
		MatrixScratch.values[12] = -1.0F - (-(offsetX * 2) + minX * scale / 128.0F) / renderer.viewWidth;
		MatrixScratch.values[5] = scale / (tileSize * 128.0F * renderer.viewHeight);
		MatrixScratch.values[2] = 0.0F;
		MatrixScratch.values[4] = 0.0F;
		MatrixScratch.values[13] = 1.0F - (2 * offsetY + maxZ * scale / 128.0F) / renderer.viewHeight;
		MatrixScratch.values[14] = 0.0F;
		MatrixScratch.values[8] = 0.0F;
		MatrixScratch.values[1] = 0.0F;
		MatrixScratch.values[6] = 0.0F;
		MatrixScratch.values[7] = 0.0F;
		MatrixScratch.values[10] = 0.0F;
		MatrixScratch.values[0] = scale / (tileSize * 128.0F * renderer.viewWidth);
		MatrixScratch.values[15] = 1.0F;
		MatrixScratch.values[9] = 0.0F;
		MatrixScratch.values[3] = 0.0F;
		// 5889 and 5888 are GL_PROJECTION and GL_MODELVIEW.
		OpenGL.glMatrixMode(5889);
		OpenGL.glLoadMatrixf(MatrixScratch.values, 0);
		// With entries 6 and 9 at 1 and 5 and 10 at 0, the modelview exchanges y and z, so a
		// vertex (x, height, z) becomes (x, z, height) before projection.
		MatrixScratch.values[11] = 0.0F;
		MatrixScratch.values[9] = 1.0F;
		MatrixScratch.values[15] = 1.0F;
		MatrixScratch.values[10] = 0.0F;
		MatrixScratch.values[1] = 0.0F;
		MatrixScratch.values[7] = 0.0F;
		MatrixScratch.values[4] = 0.0F;
		MatrixScratch.values[8] = 0.0F;
		MatrixScratch.values[3] = 0.0F;
		MatrixScratch.values[0] = 1.0F;
		MatrixScratch.values[12] = 0.0F;
		MatrixScratch.values[13] = 0.0F;
		MatrixScratch.values[6] = 1.0F;
		MatrixScratch.values[5] = 0.0F;
		MatrixScratch.values[2] = 0.0F;
		MatrixScratch.values[14] = 0.0F;
		OpenGL.glMatrixMode(5888);
		OpenGL.glLoadMatrixf(MatrixScratch.values, 0);
		if ((this.renderFlags & 7) != 0) {
			this.renderer.setLightingEnabled((byte) 83, true);
			this.renderer.applyLightParams(-20051);
		} else
			this.renderer.setLightingEnabled((byte) -119, false);
		this.renderer.bindVertexAttributes(this.vertexArray, 0, this.texCoordArray, this.vertexBuffer, this.indexArray);
		if (this.renderer.indexData.data.length < this.batchCount * 2)
			this.renderer.indexData = new PacketBuffer(2 * this.batchCount);
		else
			this.renderer.indexData.position = 0;
		int indexCount = 0;
		ByteStream indices = this.renderer.indexData;
		// The two loops differ only in the short writer used, chosen by renderer.littleEndian;
		// tile starts at the row's minX and advances with x, matching the x + z * originX layout.
		if (!this.renderer.littleEndian) {
			for (int z = minZ; z < maxZ; z++) {
				int tile = z * originX + minX;
				for (int x = minX; x < maxX; x++) {
					if (flags[-minX + x][-minZ + z]) {
						short[] vertexIndices = tileVertexIndex[tile];
						if (vertexIndices != null) {
							for (int idx = 0; idx < vertexIndices.length; idx++) {
								indices.writeShort(vertexIndices[idx] & 0xffff, -65);
								indexCount++;
							}
						}
					}
					tile++;
				}
			}
		} else {
			for (int z = minZ; z < maxZ; z++) {
				int tile = originX * z + minX;
				for (int x = minX; x < maxX; x++) {
					if (flags[-minX + x][z + -minZ]) {
						short[] vertexIndices = tileVertexIndex[tile];
						if (vertexIndices != null) {
							for (int idx = 0; idx < vertexIndices.length; idx++) {
								indexCount++;
								indices.writeShortSwapped(0xffff & vertexIndices[idx], 1502242504);
							}
						}
					}
					tile++;
				}
			}
		}
		// 5123 is GL_UNSIGNED_SHORT, matching the two-byte indices; nothing is drawn when no
		// flagged tile had indices.
		if (indexCount > 0) {
			ElementBuffer ibo = new ElementBuffer(this.renderer, 5123, indices.data, indices.position);
			this.renderer.drawIndexedTriangles(73, indexCount, 4, 0, ibo);
		}
	}

	/**
	 * Queues a decal that drawVisibleTiles draws after the ground meshes.
	 */
	final void fillBuffer(Clip entityNode, int[] entityCounts) {
		this.taskQueue.addLast(new TileDecal(this.renderer, this, entityNode, entityCounts), 31316);
		taskCount++;
	}

	/**
	 * Draws the visible window with no depth offset; the -31804 argument keeps drawVisibleTiles
	 * from queueing an extra decal.
	 */
	final void clearRegion(int x, int y, int radius, boolean[][] map, boolean bool) {
		drawVisibleTiles(radius, y, -1, bool, map, x, -31804);
		drawCount++;
	}

	/**
	 * Projects like stampShape and asks the minimap layer for a hit; returns false when the layer
	 * or the shadow is missing.
	 */
	final boolean tryPlace(RenderNode shadow, int x, int y, int z, int ignored, boolean flag) {
		visibleCount++;
		if (this.minimapSprite == null || shadow == null) {
			return false;
		}
		int shadowX = (x + (-(y * this.renderer.heightSkewX >> -1380304280)));
		shadowX >>= this.renderer.scaleShift;
		int shadowZ = ((z - (y * this.renderer.heightSkewZ >> -285007928)));
		shadowZ >>= this.renderer.scaleShift;
		return this.minimapSprite.hitTest((byte) -124, shadow, shadowZ, shadowX);
	}

	/**
	 * Rasterises the tile's triangles into shadow after shifting every coordinate down by
	 * scaleShift; start must be a multiple of 3, since corners are read three at a time.
	 */
	private final void drawShadowTriangles(int tileX, int start, int tileZ, TriangleRaster shadow) {
		faceCount++;
		int[] xs = this.tileFaceIndex[tileX][tileZ];
		int[] zs = this.tileHeights3[tileX][tileZ];
		int length = xs.length;
		// Both shared scratch arrays are grown together based on shadowXs, so they stay the same
		// length.
		if (length > this.renderer.shadowXs.length) {
			this.renderer.shadowZs = new int[length];
			this.renderer.shadowXs = new int[length];
		}
		int[] xPoints = this.renderer.shadowXs;
		int[] zPoints = this.renderer.shadowZs;
		for (int idx = 0; idx < length; idx++) {
			xPoints[idx] = xs[idx] >> this.renderer.scaleShift;
			zPoints[idx] = zs[idx] >> this.renderer.scaleShift;
		}
		int idx = start;
		while (idx < length) {
			int x0 = xPoints[idx];
			int z0 = zPoints[idx++];
			int x1 = xPoints[idx];
			int z1 = zPoints[idx++];
			int x2 = xPoints[idx];
			int z2 = zPoints[idx++];
			// only triangles with positive winding are drawn
			if ((z1 - z2) * (x0 - x1) - (x2 - x1) * (z1 - z0) > 0)
				shadow.drawTriangle(x0, x2, z0, -18765, z2, x1, z1);
		}
	}

	/**
	 * Scales both fields of the tile's primary and secondary bodies by scale / (16 << (tileShift -
	 * 7)). With tileShift 7 the divisor is 16, so scale 32 doubles a value and scale 8 halves it,
	 * truncating toward zero; a missing tile is skipped.
	 */
	static final void scaleLevelLight(int level, int x, int z, int scale) {
		ChainNode elem = SceneGraph.getTile(level, x, z);
		if (elem == null)
			return;
		AbstractWidget primary = elem.bodyRef;
		AbstractWidget secondary = elem.altBody;
		if (primary != null) {
			primary.fieldG = primary.fieldG * scale / (16 << SceneConfig.tileShift - 7);
			primary.fieldT = primary.fieldT * scale / (16 << SceneConfig.tileShift - 7);
		}
		if (secondary != null) {
			secondary.fieldG = secondary.fieldG * scale / (16 << SceneConfig.tileShift - 7);
			secondary.fieldT = secondary.fieldT * scale / (16 << SceneConfig.tileShift - 7);
		}
	}

	/**
	 * Fills an axis-aligned ellipse with horizontal spans using only integer error terms. The
	 * centre row is filled at full width first; then spanY counts down and each step fills the
	 * mirrored rows centerY - spanY and centerY + spanY, clamped to the clip rectangle, skipping
	 * rows outside it.
	 */
	static final void drawCircleSpans(int colour, int centerY, int check, int radiusX, int centerX, int radiusY) {
		circleSpanCount++;
		int spanX = 0;
		int spanY = radiusY;
		int rx2 = radiusX * radiusX;
		int ry2 = radiusY * radiusY;
		int ry2x2 = ry2 << -2143590591;
		int rx2x2 = rx2 << 400762017;
		int radiusY2 = radiusY << 1988154017;
		int errA = ry2x2 + rx2 * (-radiusY2 + 1);
		int errB = -(rx2x2 * (radiusY2 - 1)) + ry2;
		int rx2x4 = rx2 << -331306910;
		// A check above -127 also clears sharedCache.
		if (check > -127)
			sharedCache = null;
		int ry2x4 = ry2 << 991200418;
		int stepA = ry2x2 * ((spanX << -1868393727) - -3);
		int stepB = rx2x2 * (-3 + (spanY << -1295354559));
		int stepC = (1 + spanX) * ry2x4;
		int stepD = (spanY - 1) * rx2x4;
		if (RasterState.clipTop <= centerY && RasterState.clipBottom >= centerY) {
			AbstractPacketCodec.fillArray(ByteSprite.clamp(radiusX + centerX, RasterState.clipLeft, RasterState.clipRight, 16),
					ByteSprite.clamp(-radiusX + centerX, RasterState.clipLeft, RasterState.clipRight, 16), false, colour,
					RasterState.rows[centerY]);
		}
		// The inner loop widens spanX while errA is negative, so one row step can take several x
		// steps where the outline is flat.
		while (spanY > 0) {
			while (errA < 0) {
				errA += stepA;
				errB += stepC;
				spanX++;
				stepC += ry2x4;
				stepA += ry2x4;
			}
			if (errB < 0) {
				errB += stepC;
				errA += stepA;
				spanX++;
				stepA += ry2x4;
				stepC += ry2x4;
			}
			errB -= stepB;
			errA -= stepD;
			stepB -= rx2x4;
			stepD -= rx2x4;
			spanY--;
			int topRow = centerY - spanY;
			int bottomRow = centerY + spanY;
			if (bottomRow >= RasterState.clipTop && topRow <= RasterState.clipBottom) {
				int right = ByteSprite.clamp(centerX + spanX, RasterState.clipLeft, RasterState.clipRight, 16);
				int left = ByteSprite.clamp(-spanX + centerX, RasterState.clipLeft, RasterState.clipRight, 16);
				if (topRow >= RasterState.clipTop)
					AbstractPacketCodec.fillArray(right, left, false, colour, RasterState.rows[topRow]);
				if (RasterState.clipBottom >= bottomRow)
					AbstractPacketCodec.fillArray(right, left, false, colour, RasterState.rows[bottomRow]);
			}
		}
	}

	/**
	 * Builds a 512 by 512 minimap image for the 104 by 104 tile area centred in the loaded map, at
	 * 4 pixels per tile. It returns false before drawing anything while a needed layer is not
	 * loaded, so the caller can call again; otherwise it draws chunk by chunk, collects location
	 * icons and map markers, and returns true.
	 */
	static final boolean renderMinimap(int mapLevel, Canvas3 minimap, byte check) {
		minimapRenderCount++;
		int regionX = (MapSize.areaWidth - 104) / 2;
		int regionY = (-104 + SpriteData.areaLength) / 2;
		boolean ready = true;
		for (int x = regionX; x < regionX + 104; x++) {
			for (int y = regionY; y < regionY + 104; y++) {
				for (int level = mapLevel; level <= 3; level++) {
					if (TileVisibility.isVisible(level, x, y, mapLevel, -16623)) {
						int layersUp = level;
						// A tile with this flag uses the layer one below; at level 0 that gives
						// -1, which is skipped.
						if (StringUtils.hasFlag2(y, 3550, x))
							layersUp--;
						if (layersUp >= 0)
							ready &= ResourceHelper.checkAllTypes(layersUp, y, x, 7913);
					}
				}
			}
		}
		if (!ready)
			return false;
		// 262144 is 512 * 512 pixels, all set to -16777216 before drawing.
		int[] pixels = new int[262144];
		for (int idx = 0; idx < pixels.length; idx++)
			pixels[idx] = -16777216;
		MinimapState.mapImage = minimap.createSprite(pixels, 0, 512, 512, 512);
		MinimapHelper.begin(true);
		// The three colours get small random variations each time the map is built.
		int wallColour = 0xff000000 | (int) (20.0 * Math.random()) - -238 - 10 + ((228
				- -(int) (20.0 * Math.random()) << -1927083864)
				+ (238 + (int) (20.0 * Math.random()) - 10 << 1851782256));
		int doorColour = (-10 + (238 + (int) (20.0 * Math.random())) | 0x94f1ff00) << 332074256;
		int noiseColour = (int) (Math.random() * 8.0) << -1241250832 | (int) (8.0 * Math.random()) << -801966328
				| (int) (8.0 * Math.random());
		if (check != 21)
			sharedIntBuffer = null;
		// One larger than the chunk in each axis, since the visibility grid covers the chunk plus
		// one row and column.
		boolean[][] visible = new boolean[Canvas3.chunkSize + 1][Canvas3.chunkSize + 1];
		for (int chunkX = regionX; chunkX < 104 + regionX; chunkX += Canvas3.chunkSize) {
			for (int chunkY = regionY; chunkY < regionY + 104; chunkY += Canvas3.chunkSize) {
				// Each chunk is drawn with one extra tile of context where the area allows: padX
				// adds 4 pixels when a left neighbour exists and padY when a higher-y neighbour
				// exists, because image y runs opposite to tile y.
				int padX = 0;
				int padY = 0;
				int minX = chunkX;
				if (minX > 0) {
					minX--;
					padX += 4;
				}
				int minY = chunkY;
				if (minY > 0)
					minY--;
				int maxX = Canvas3.chunkSize + chunkX;
				if (maxX < 104)
					maxX++;
				int maxY = chunkY + Canvas3.chunkSize;
				if (maxY < 104) {
					padY += 4;
					maxY++;
				}
				minimap.setClip(0, 0, padX + 4 * Canvas3.chunkSize, Canvas3.chunkSize * 4 + padY);
				minimap.clear(-16777216);
				for (int level = mapLevel; level <= 3; level++) {
					for (int dx = 0; dx <= Canvas3.chunkSize; dx++) {
						for (int dy = 0; dy <= Canvas3.chunkSize; dy++) {
							visible[dx][dy] = TileVisibility.isVisible(level, minX + dx, minY + dy, mapLevel,
									IntOps.combine((int) check, -16636));
						}
					}
					WidgetUtil.widgets[level].drawTileOverlays(0, 0, 1024, minX, minY, maxX, maxY, visible);
					if (!MinimapOptions.showCollision) {
						// Locations are drawn starting 4 tiles before the chunk so larger objects
						// reaching into it still show, but only tiles at or after regionX and
						// regionY are used.
						for (int dx = -4; dx < Canvas3.chunkSize; dx++) {
							for (int dy = -4; dy < Canvas3.chunkSize; dy++) {
								int tileX = chunkX + dx;
								int tileY = chunkY + dy;
								if (tileX >= regionX && regionY <= tileY
										&& TileVisibility.isVisible(level, tileX, tileY, mapLevel, check - 16644)) {
									int layersUp = level;
									if (StringUtils.hasFlag2(tileY, 3550, tileX))
										layersUp--;
									if (layersUp >= 0) {
										// The y pixel is flipped: dy = chunkSize - 1 lands at
										// padY, and smaller dy values lie further down.
										MinimapLocRenderer.drawLoc(layersUp, padX + 4 * dx, wallColour, (byte) -52, tileY,
												(Canvas3.chunkSize - dy) * 4 + (padY - 4), minimap, tileX,
												doorColour);
									}
								}
							}
						}
					}
				}
				// In the collision view, each tile's flags select one shape in order of the tests:
				// a filled 4 by 4 square, or a single line on one edge; only the first matching
				// test draws.
				if (MinimapOptions.showCollision) {
					CollisionMap collision = SceneData.collisionMaps[mapLevel];
					for (int dx = 0; dx < Canvas3.chunkSize; dx++) {
						for (int dy = 0; dy < Canvas3.chunkSize; dy++) {
							int flags = collision.flags[chunkX + dx - collision.offsetX][chunkY + dy - collision.offsetZ];
							if ((flags & 0x40240000) != 0)
								minimap.fillRect(-4 + padY + 4 * (Canvas3.chunkSize - dy), 4, 4, 4 * dx + padX,
										-1713569622, check + 22);
							else if ((0x800000 & flags) != 0)
								minimap.drawHorizontalLine(1, 4, -4 + (padY + (Canvas3.chunkSize - dy) * 4),
										-1713569622, 4 * dx + padX);
							else if ((flags & 0x2000000) != 0)
								minimap.drawVerticalLine(padX + 4 * dx + 3, check ^ 0xffffffa5,
										-4 + padY + 4 * (Canvas3.chunkSize - dy), -1713569622, 4);
							else if ((flags & 0x8000000) != 0)
								minimap.drawHorizontalLine(1, 4, 3 + padY + ((Canvas3.chunkSize - dy) * 4 - 4),
										-1713569622, dx * 4 + padX);
							else if ((0x20000000 & flags) != 0)
								minimap.drawVerticalLine(4 * dx + padX, check - 82,
										-4 + (4 * (Canvas3.chunkSize - dy) + padY), -1713569622, 4);
						}
					}
				}
				minimap.fillRectBlend(padX, padY, 4 * Canvas3.chunkSize, 4 * Canvas3.chunkSize,
						noiseColour, 2);
				// Copies the chunk into the map image without its padding, x from 48 plus 4 per
				// tile and y flipped from 464. With chunkSize 8 the first chunk lands at x 48, y
				// 432.
				MinimapState.mapImage.drawRegion(48 + (chunkX - regionX) * 4,
						464 - ((chunkY - regionY) * 4 + 4 * Canvas3.chunkSize), Canvas3.chunkSize * 4,
						4 * Canvas3.chunkSize, padX, padY);
			}
		}
		minimap.resetClip();
		minimap.clear(-16777215);
		// Icon data is cleared before the area is scanned again.
		LocDefinitions.clearCache((byte) 98);
		Canvas3.iconCount = 0;
		MinimapIcons.queue.reset(-1);
		if (!MinimapOptions.showCollision) {
			for (int x = regionX; x < 104 + regionX; x++) {
				for (int y = regionY; y < regionY + 104; y++) {
					// Icons come from mapLevel and the level above, capped at 3.
					for (int level = mapLevel; level <= mapLevel + 1 && level <= 3; level++) {
						if (TileVisibility.isVisible(level, x, y, mapLevel, -16623)) {
							// Lookup order is location model, object, entity, then ground
							// decoration; the first non-null result is used.
							Disposable loc = (Disposable) TileLayer.getLocationModel(level, x, y);
							if (loc == null)
								loc = (Disposable) WidgetFactory.findObject(level, x, y, Disposable.class);
							if (loc == null)
								loc = (Disposable) EntityRegistry.findEntity(level, x, y);
							if (loc == null)
								loc = (Disposable) EntityRegistry.getGroundDecoration(level, x, y);
							if (loc != null) {
								ObjectDefinition4 elem = DefinitionLoader.locations.get(loc.getId(-5582), (byte) 127);
								if (!elem.membersOnly || SceneData.showAllLocs) {
									int element = elem.impostorId;
									// A listed sub-definition with a non-negative impostorId
									// overrides the element; the last such entry in modelIds wins.
									if (elem.modelIds != null) {
										for (int idx = 0; idx < elem.modelIds.length; idx++) {
											if (elem.modelIds[idx] != -1) {
												ObjectDefinition4 elem2 = DefinitionLoader.locations.get(elem.modelIds[idx], (byte) 99);
												if (elem2.impostorId >= 0)
													element = elem2.impostorId;
											}
										}
									}
									if (element >= 0) {
										boolean randomize = false;
										if (element >= 0) {
											CharTable elementType = WorldMap.fontLoader.load(element,
													(byte) 13);
											if (elementType != null && elementType.randomize)
												randomize = true;
										}
										int iconX = x;
										int iconY = y;
										if (randomize) {
											int[][] collisionMap = SceneData.collisionMaps[level].flags;
											int offsetX = SceneData.collisionMaps[level].offsetX;
											int offsetZ = SceneData.collisionMaps[level].offsetZ;
											// nudge the icon a few random steps through free tiles
											for (int step = 0; step < 10; step++) {
												int direction = (int) (Math.random() * 4.0);
												// Each step moves at most one tile in a random
												// direction, staying inside the area and within 3
												// tiles of the origin, and only when the neighbour's
												// collision flags allow it.
												if (direction == 0 && regionX < iconX && x - 3 < iconX
														&& (collisionMap[iconX - 1 - offsetX][iconY - offsetZ] & 0x2c0108) == 0)
													iconX--;
												if (direction == 1 && iconX < 104 + regionX - 1 && iconX < 3 + x
														&& (collisionMap[iconX + 1 - offsetX][iconY - offsetZ] & 0x2c0180) == 0)
													iconX++;
												if (direction == 2 && regionY < iconY && iconY > y - 3
														&& (0x2c0102 & collisionMap[iconX - offsetX][iconY - 1 - offsetZ]) == 0)
													iconY--;
												if (direction == 3 && iconY < 104 + regionY - 1 && 3 + y > iconY
														&& (collisionMap[iconX - offsetX][1 + iconY - offsetZ] & 0x2c0120) == 0)
													iconY++;
											}
										}
										// The icon's definition id and final position are stored
										// at the next free slot.
										IconTypeTable.types[Canvas3.iconCount] = elem.id;
										IconXTable.xs[Canvas3.iconCount] = iconX;
										IconZTable.zs[Canvas3.iconCount] = iconY;
										Canvas3.iconCount++;
									}
								}
							}
						}
					}
				}
			}
			// A marker is queued when it is on the current layer and either its position lies
			// inside the area or its polygon bounds fit inside it; the loader caches are enlarged
			// for the loop and reduced again afterwards.
			if (WorldMap.markerData != null) {
				LoadingScreen.progress.stage = 1;
				WorldMap.fontLoader.resizeCaches(1024, (byte) -127, 64);
				for (int idx = 0; idx < WorldMap.markerData.count; idx++) {
					int packed = WorldMap.markerData.positions[idx];
					if (MipmapGenerator.lastTexture.layerType == packed >> -1364578180) {
						int xPos = ((packed & 0xfffeddc) >> 724701454) - WorldOrigin.baseX;
						int yPos = (packed & 0x3fff) - ModelDecoder.releaseCount;
						if (xPos >= 0 && xPos < MapSize.areaWidth && yPos >= 0 && yPos < SpriteData.areaLength) {
							MinimapIcons.queue.addLast(new StateHolder(idx), 31316);
						} else {
							CharTable elementType = WorldMap.fontLoader
									.load(WorldMap.markerData.elementIds[idx], (byte) 13);
							if (elementType.polygon != null && elementType.minX + xPos >= 0
									&& elementType.maxX + xPos < MapSize.areaWidth && elementType.minZ + yPos >= 0
									&& elementType.maxZ + yPos < SpriteData.areaLength) {
								MinimapIcons.queue.addLast(new StateHolder(idx), 31316);
							}
						}
					}
				}
				WorldMap.fontLoader.resizeCaches(128, (byte) -127, 64);
				LoadingScreen.progress.stage = 2;
				LoadingScreen.progress.refresh(check - 134);
				return true;
			}
		}
		return true;
	}

	/**
	 * Reuses previous when it is a raster large enough, clearing it first; otherwise it creates a
	 * size by size raster, size being the tile size shifted down by scaleShift.
	 */
	final RenderNode lookupNode(int tileX, int tileZ, RenderNode previous) {
		shadowBuildCount++;
		// Only tiles flagged in fillLayers get a shadow. The build arrays read below exist only
		// until reset().
		if ((this.tileFlags[tileX][tileZ] & 0x1) == 0) {
			return null;
		}
		int size = this.tileSize >> this.renderer.scaleShift;
		TriangleRaster shadow;
		if (previous != null && (((TriangleRaster) previous).fitsBuffer(size, 113, size))) {
			shadow = (TriangleRaster) previous;
			shadow.clearBuffer(-830803984);
		} else {
			shadow = new TriangleRaster(this.renderer, size, size);
		}
		shadow.setBounds(0, size, 100, 0, size);
		drawShadowTriangles(tileX, 0, tileZ, shadow);
		return shadow;
	}

	/**
	 * World-list fetch state machine. Stage 1 connects, 2 waits for the socket and sends the
	 * request, 4 reads the status byte, 5 reads the count and 6 reads 8 bytes per name. Stage 0 is
	 * idle, with the result in HslColor.state.
	 */
	static final void pollNetwork(byte check) {
		// Any check other than 25 also sets firstLoad.
		if (check != 25)
			firstLoad = true;
		buildCount++;
		if (WorldListFetch.stage == 0)
			return;
		try {
			// Each poll counts a tick. After 2000 ticks the socket is closed and the fetch
			// restarts from stage 1, or ends with state -5 once two attempts have been used.
			if (++WorldListTimer.ticks > 2000) {
				if (WorldListSocket.stream != null) {
					WorldListSocket.stream.close(3289650);
					WorldListSocket.stream = null;
				}
				if (WorldListSocket.attempts >= 2) {
					WorldListFetch.stage = 0;
					HslColor.state = -5;
					return;
				}
				ConfigStore.store.reset(check - 88);
				WorldListSocket.attempts++;
				WorldListTimer.ticks = 0;
				WorldListFetch.stage = 1;
			}
			// The stages fall through, so one call can advance several stages when the socket and
			// data are ready.
			if (WorldListFetch.stage == 1) {
				PendingSocket.request = ConfigStore.store.openSocket(check - 117, Platform.instance);
				WorldListFetch.stage = 2;
			}
			if (WorldListFetch.stage == 2) {
				// Status 2 counts as failure and goes through the IOException handler; any status
				// other than 1 means the connection is still pending.
				if (PendingSocket.request.status == 2)
					throw new IOException();
				if (PendingSocket.request.status != 1)
					return;
				WorldListSocket.stream = StringUtils.openSocketStream((Socket) PendingSocket.request.result, check - 2618, 5000);
				PendingSocket.request = null;
				WorldListSocket.stream.write(Output.stream.data, 0, -11679, Output.stream.position);
				WorldListFetch.stage = 4;
			}
			if (WorldListFetch.stage == 4) {
				if (!WorldListSocket.stream.isAvailable((byte) 110, 1))
					return;
				WorldListSocket.stream.read(StaticCaches.modelCache.data, 1, 65, 0);
				int response = StaticCaches.modelCache.data[0] & 0xff;
				// 21 means success; any other status byte ends the fetch and is stored unchanged
				// in HslColor.state.
				if (response == 21) {
					WorldListFetch.stage = 5;
				} else {
					WorldListFetch.stage = 0;
					HslColor.state = response;
					WorldListSocket.stream.close(3289650);
					WorldListSocket.stream = null;
					return;
				}
			}
			if (WorldListFetch.stage == 5) {
				if (!WorldListSocket.stream.isAvailable((byte) -11, 1))
					return;
				WorldListSocket.stream.read(StaticCaches.modelCache.data, 1, check + 50, 0);
				WorldListFetch.stage = 6;
				// The count is one unsigned byte, so at most 255 names.
				WorldNames.names = new String[StaticCaches.modelCache.data[0] & 0xff];
			}
			if (WorldListFetch.stage == 6) {
				if (!WorldListSocket.stream.isAvailable((byte) -15, 8 * WorldNames.names.length))
					return;
				// position is reset so readLong starts at the first name.
				StaticCaches.modelCache.position = 0;
				WorldListSocket.stream.read(StaticCaches.modelCache.data, WorldNames.names.length * 8, 93, 0);
				for (int idx = 0; idx < WorldNames.names.length; idx++)
					WorldNames.names[idx] = NameCodec.decodeName(StaticCaches.modelCache.readLong(120), 64);
				WorldListFetch.stage = 0;
				HslColor.state = 21;
				WorldListSocket.stream.close(3289650);
				WorldListSocket.stream = null;
				return;
			}
		} catch (IOException ioexception) {
			if (WorldListSocket.stream != null) {
				WorldListSocket.stream.close(3289650);
				WorldListSocket.stream = null;
			}
			if (WorldListSocket.attempts < 2) {
				ConfigStore.store.reset(-95);
				WorldListSocket.attempts++;
				WorldListTimer.ticks = 0;
				WorldListFetch.stage = 1;
			} else {
				WorldListFetch.stage = 0;
				HslColor.state = -4;
			}
		}
	}

	/** Keeps a wall's decoration offset on its scene tile, when the tile exists (TileDrawer.placeLocation). */
	static final void setDecorOffset(int plane, int x, int z, int offset) {
		// No bounds check on plane, x or z; offset is stored as a short, so values outside
		// -32768..32767 wrap.
		ChainNode tile = ValueResolver.levelData[plane][x][z];
		if (tile != null)
			tile.extraValue = (short) offset;
	}
}
