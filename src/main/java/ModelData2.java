/**
 * Holds an editable 3D model as parallel arrays of vertex coordinates, per-face vertex indices and
 * attributes, and texture-mapping entries. It is built in one of three ways: by decoding either of
 * two binary layouts, by allocating empty capacity that addVertex, addTriangle and addFace then
 * fill, or by merging several models with duplicate vertices collapsed. Faces refer to vertices by
 * index into vertexX/Y/Z, and faceTexIndex refers into the mapping arrays counted by textureCount,
 * so any change to vertex or entry order must renumber both. Once built, the geometry can be
 * scaled, translated, rotated, recolored and retextured in place, and the group methods bucket
 * indices by label. The static helpers drive camera easing and a shared buffer, and they share the
 * per-call counters.
 */
final class ModelData2 {
	int faceCount;
	int vertexCount;
	int textureCount;
	/**
	 * Per mapping entry, its kind: 0 maps by three vertex indices held in faceColorB, faceColorF
	 * and faceColorC; kinds 1 to 3 also carry depth, skin and label values, and kind 2 adds
	 * faceLabelsD and faceLabelsA.
	 */
	byte[] faceType;
	int vertexX[];
	int vertexY[];
	int vertexZ[];

	/**
	 * Per-vertex label byte, bucketed by groupVertexLabels; merged vertices that come from a model
	 * without labels get -1.
	 */
	int vertexLabels[];

	int faceLabelsA[];
	/**
	 * For type 0 mapping entries these three hold vertex indices, which is why merging remaps them
	 * and the legacy decoder compares them to face corners; other types keep the raw values read.
	 */
	short faceColorB[];
	short faceColorF[];
	short faceColorC[];
	// shared priority used when facePriorities is null
	byte facePriority;
	byte[] facePriorities;
	/**
	 * Depth values of mapped entries, read as 2- or 3-byte numbers depending on modelVersion, and
	 * shifted together with the vertices in scaleVertices.
	 */
	int faceDepthA[];
	int faceDepthB[];
	int faceLabelsB[];
	byte faceSkin[];
	byte faceSkinB[];

	int faceLabelsC[];
	int faceLabelsD[];
	/**
	 * Second vertex index of each face; faceColorA holds the first and faceTextureIds the third.
	 */
	short[] faceTexA;
	/**
	 * Per-face color, the value recolorFaces matches; legacy textured faces store 127 here.
	 */
	short[] faceColorD;
	/**
	 * Per-face index into the mapping arrays, or -1 when the face maps onto its own corners.
	 */
	byte[] faceTexIndex;
	short[] faceTextureIds;
	/**
	 * Per-face texture id or -1; the new format stores it plus one, so a stored 0 becomes -1;
	 * replaceTextureId rewrites it.
	 */
	short[] faceTextureCoords;

	/**
	 * Per-face label byte, bucketed by groupFaceBones; merged faces from models without labels get
	 * -1.
	 */
	int[] faceBones;
	byte[] faceAlpha;
	byte[] faceAlphaB;
	ColorTable[] texturedFaces;
	PathNode[] bones;
	// bit of the source model each merged face came from
	short[] faceColorE;
	// bits of the source models sharing each merged vertex
	short[] vertexSkins;
	ClassHelper[] labelGroups;
	short[] faceColorA;

	// highest vertex index used by a face, plus one
	int lastFaceIndex;

	/**
	 * Per-method call counters; each method bumps its own and nothing in this class reads them.
	 */
	static int opCountP;
	static int opCountR;
	static int opCountAB;
	static int opCountK;
	static int opCountW;
	static int opCountL;
	static int opCountD;
	static int opCountX;
	static int opCountJ2;
	static int opCountW2;
	static int opCountZ;
	static int opCountBB;
	static int opCountJ;
	static int opCountT;
	static int opCountF;
	static int opCountU;
	static int opCountE;
	static int opCountI;
	static TileKey codecTable = new TileKey(0xb, 0, 1, 2);
	/**
	 * Format revision: 12 unless the new format's footer carries a version byte; it chooses the
	 * size of each depth record.
	 */
	int modelVersion;

	/**
	 * Multiplies every coordinate by 2^i through a left shift, so i = 2 turns (3, -5, 7) into (12,
	 * -20, 28); signs are kept, but large values can overflow int.
	 */
	final void scaleVertices(int i, byte b) {
		for (int j = 0; j < vertexCount; j++) {
			vertexX[j] <<= i;
			vertexY[j] <<= i;
			vertexZ[j] <<= i;
		}

		opCountR++;
		if (b < 11) {
			selectAnimation(null, -21);
		}
		// Depth values of the mapping entries scale with the geometry; faceLabelsB is scaled for
		// every entry type except 1.
		if (textureCount > 0 && faceDepthA != null) {
			for (int k = 0; k < faceDepthA.length; k++) {
				faceDepthA[k] <<= i;
				faceDepthB[k] <<= i;
				if (faceType[k] != 1) {
					faceLabelsB[k] <<= i;
				}
			}

		}
	}

	/**
	 * Replaces every per-face texture id equal to oldid with newid; a model without per-face
	 * texture ids is returned unchanged.
	 */
	final void replaceTextureId(short newid, short oldid, boolean flag) {
		opCountK++;
		if (faceTextureCoords == null) {
			return;
		}
		if (!flag) {
			ensureSharedBuffer(-116, 75);
		}
		for (int texturefaceIndex = 0; texturefaceIndex < faceCount; texturefaceIndex++) {
			if (oldid == faceTextureCoords[texturefaceIndex]) {
				faceTextureCoords[texturefaceIndex] = newid;
			}
		}

	}

	/**
	 * Blends camera values from their current setting toward the stored targets during the 100
	 * ticks after TransitionStart.time and passes them to ClientStub.setMapFromSubWindow. At 100
	 * ticks or more it only sets FrameTransform.iterationCount to 1.
	 */
	static final void applyInterpolation(int cameraId, boolean y) {
		opCountX++;
		int elapsed = -TransitionStart.time + GameClock.cycle;
		if (elapsed >= 100) {
			FrameTransform.iterationCount = 1;
			return;
		}
		// maxsize ends as the largest of SpriteDefinition.scale, zoomFloor >> 8 (shift counts are
		// taken mod 32) and, when Npc.flags[4] is set, 128 plus shakeAmplitude[4].
		int maxsize = (int) SpriteDefinition.scale;
		if (InputState.zoomFloor >> -1770067032 > maxsize) {
			maxsize = InputState.zoomFloor >> -1083195704;
		}
		if (Npc.flags[4] && 128 + TerrainCamera.shakeAmplitude[4] > maxsize) {
			maxsize = 128 + TerrainCamera.shakeAmplitude[4];
		}
		// Because & binds more loosely than minus, this is (fade + sharedFlag) wrapped into
		// 0..16383.
		int effectFactor = 0x3fff & (int) RenderCacheEntry.fade - -StatTracker.sharedFlag;
		// The distance argument is ((maxsize >> 3) * 3 + 600) << 2, so maxsize 1000 gives (125 * 3
		// + 600) * 4 = 3900; the height passed is the terrain height minus 200.
		ClientStub.setMapFromSubWindow(cameraId, ComponentFactory.cameraX,
				TerrainCamera.getHeight(MipmapGenerator.lastTexture.colorValue, -1, ConfigEntry.createCount, MipmapGenerator.lastTexture.frameIndex) - 200,
				(maxsize >> -1602008861) * 3 + 600 << -300945950, WidgetUtil.cameraY, (byte) -6, effectFactor, maxsize);
		// eases out over 100 ticks
		float cefactor = 1.0F - (-elapsed + 100) * ((100 + -elapsed) * (100 - elapsed)) / 1E06F;
		// Each blended value is target + cefactor * (current - target). cefactor is 0 at elapsed
		// 0, so the value snaps to the target; it is 0.875 at elapsed 50 (1 - 50^3 / 10^6), and
		// nearly 1 at elapsed 99, where the current value is kept.
		NullInputStream.mode = (int) (cefactor * (-CameraModeTarget.mode + NullInputStream.mode) + CameraModeTarget.mode);
		TileRenderer2.resetValue = (int) (cefactor * (-CameraTargets.usageCount + TileRenderer2.resetValue) + CameraTargets.usageCount);
		ModelHeader.loadCount = (int) ((-CameraTargets.lastIndex + ModelHeader.loadCount) * cefactor + CameraTargets.lastIndex);
		AppearanceSpec.counterO = (int) (cefactor * (AppearanceSpec.counterO + -CounterTarget.counter) + CounterTarget.counter);
		// Yaw lives on a 16384-step circle, so the difference is wrapped into about -8192..8192 to
		// blend along the short way: current 100 and target 16000 give -15900, which wraps to 484
		// when client.flowFlag is 0.
		int yaw = CameraYaw.value + -TargetYaw.value;
		if (yaw > 8192) {
			yaw -= 16384;
		} else if (yaw < -8192) {
			yaw += 16384;
			if (client.flowFlag != 0) {
				yaw -= 16384;
			}
		}
		CameraYaw.value = (int) (yaw * cefactor + TargetYaw.value);
		// Masking returns the result to 0..16383; in the example, a cefactor of 1 gives 16484,
		// which masks back to 100.
		CameraYaw.value &= 0x3fff;
		if (y) {
			ensureSharedBuffer(-10, 66);
		}
	}

	/**
	 * Rotates all vertices by table-indexed angles in a fixed order: x turns the X-Y plane, then
	 * xy turns Y-Z, then z turns X-Z. An angle of 0 skips its pass, and the order matters because
	 * the passes do not commute.
	 */
	final void rotateAll(int x, int z, int check, int xy) {
		opCountI++;
		if (x != 0) {
			int sin = TrigTables.sinTable[x];
			int cos = TrigTables.cosTable[x];
			for (int i2 = 0; i2 < vertexCount; i2++) {
				int old = vertexX[i2];
				// The products are fixed point, and the shift count is taken mod 32, so every
				// shift in this method drops 14 bits; old keeps the pre-rotation value so the
				// second update uses it.
				vertexX[i2] = old * cos + sin * vertexY[i2] >> 564800014;
				vertexY[i2] = vertexY[i2] * cos - sin * old >> -1399745938;
			}
		}

		if (xy != 0) {
			int sin = TrigTables.sinTable[xy];
			int cos = TrigTables.cosTable[xy];
			for (int i3 = 0; i3 < vertexCount; i3++) {
				int old = vertexY[i3];
				vertexY[i3] = old * cos - sin * vertexZ[i3] >> 1044212142;
				vertexZ[i3] = vertexZ[i3] * cos + sin * old >> 432159470;
			}
		}

		if (z != 0) {
			int sin = TrigTables.sinTable[z];
			int cos = TrigTables.cosTable[z];
			for (int i4 = 0; i4 < vertexCount; i4++) {
				int old = vertexX[i4];
				vertexX[i4] = cos * old + sin * vertexZ[i4] >> -583248882;
				vertexZ[i4] = cos * vertexZ[i4] - sin * old >> 483340718;
			}
		}
		if (check != 256) {
			selectAnimation(null, -86);
		}
	}

	/**
	 * Always leaves codecTable null, whatever e is.
	 */
	public static void clearBuffers(int e) {
		if (e >= -74) {
			codecTable = null;
		}
		codecTable = null;
	}

	/**
	 * Offsets every vertex with the arguments crossed: y moves vertexX, x moves vertexY and z
	 * moves vertexZ.
	 */
	final void translateVertices(int x, byte b, int y, int z) {
		for (int i3 = 0; i3 < vertexCount; i3++) {
			vertexX[i3] += y;
			vertexY[i3] += x;
			vertexZ[i3] += z;
		}

		opCountT++;
		if (b <= 22)
			replaceTextureId((short) -24, (short) -2, false);
	}

	/**
	 * Drops one use of each selected cache, and sets that cache's shared data to null only when
	 * the decrement lands exactly on 0.
	 */
	static final void releaseCaches(int check, boolean secondary, boolean primary) {
		if (primary) {
			PrimaryCache.userCount--;
			if (PrimaryCache.userCount == 0) {
				PrimaryCacheData.buffer = null;
			}
		}
		opCountL++;
		if (secondary) {
			Caches.spareG--;
			if (Caches.spareG == 0) {
				MapSceneLoader.indexTable = null;
			}
		}
		if (check != -3) {
			selectAnimation(null, 39);
		}
	}

	/**
	 * Appends one mapped entry of type 3 at textureCount, writing into the entry arrays the
	 * capacity constructor sizes by faceTextureCount; once 255 entries exist, further calls throw
	 * IllegalStateException.
	 */
	final byte addFace(byte skin, short colorC, int token, short labelB, short colorF, byte skinB, short colorB, byte labelC,
			short depthB, short depthA) {
		opCountW2++;
		if (textureCount >= 255)
			throw new IllegalStateException();
		faceType[textureCount] = 3;
		faceColorB[textureCount] = colorB;
		faceColorF[textureCount] = colorF;
		faceColorC[textureCount] = colorC;
		faceDepthA[textureCount] = depthA;
		faceDepthB[textureCount] = depthB;
		faceLabelsB[textureCount] = labelB;
		this.faceSkin[textureCount] = skin;
		// Only token -8290 completes the entry. Any other value returns 84 with faceSkinB and
		// faceLabelsC unwritten and textureCount unchanged, so the next call overwrites this slot.
		if (token != -8290) {
			return 84;
		}
		faceSkinB[textureCount] = skinB;
		faceLabelsC[textureCount] = labelC;
		// Returns the new entry's index cast to byte, so indices from 128 come back negative, for
		// example 200 as -56; masking with 0xFF recovers them.
		return (byte) textureCount++;
	}

	/**
	 * Buckets vertex indices by label with a two-pass counting sort: count each label, allocate
	 * exact rows, reset the counts and reuse them as fill positions. Labels must be 0..255,
	 * negative labels are skipped, and vertexLabels must exist. With useVertices false only
	 * indices below lastFaceIndex are scanned. Labels {2, -1, 0, 2} give rows [[2], [], [0, 3]].
	 */
	final int[][] groupVertexLabels(int varor, boolean useVertices) {
		opCountD++;
		int[] vertexCount = new int[256];
		int maxType = 0;
		int size = useVertices ? this.vertexCount : lastFaceIndex;
		for (int index = 0; index < size; index++) {
			int type = vertexLabels[index];
			if (type >= 0) {
				vertexCount[type]++;
				if (type > maxType) {
					maxType = type;
				}
			}
		}

		int[][] vertexIndices = new int[maxType + 1][];
		for (int index = 0; index <= maxType; index++) {
			vertexIndices[index] = new int[vertexCount[index]];
			vertexCount[index] = 0;
		}

		if (varor > -7) {
			rotateAll(-14, 71, 102, 109);
		}

		for (int index = 0; index < size; index++) {
			int type = vertexLabels[index];
			if (type >= 0) {
				vertexIndices[type][vertexCount[type]++] = index;
			}
		}

		return vertexIndices;
	}

	/**
	 * Returns the index of a vertex with exactly these coordinates, appending it when none
	 * matches. The search is linear, so building n vertices costs O(n^2), and appending needs
	 * spare capacity in the vertex arrays. A check above -64 returns 1 and changes nothing.
	 */
	final int addVertex(int y, byte check, int z, int x) {
		if (check > -64) {
			return 1;
		}
		opCountE++;
		for (int index = 0; index < vertexCount; index++) {
			if (x == vertexX[index] && y == vertexY[index] && z == vertexZ[index]) {
				return index;
			}
		}
		vertexX[vertexCount] = x;
		vertexY[vertexCount] = y;
		vertexZ[vertexCount] = z;
		// lastFaceIndex follows the appended count, so every vertex built this way counts as used
		// by faces.
		lastFaceIndex = 1 + vertexCount;
		return vertexCount++;
	}

	/**
	 * Chooses the decoder from the final two bytes, so data needs at least two bytes; decodeModel
	 * keeps the modelVersion of 12 set here when its footer has no version byte.
	 */
	ModelData2(byte[] data) {
		textureCount = 0;
		faceCount = 0;
		vertexCount = 0;
		facePriority = 0;
		lastFaceIndex = 0;
		modelVersion = 12;
		// the newer format ends with two 0xFF bytes
		if (data[data.length - 1] == -1 && data[data.length - 2] == -1) {
			decodeModel(data, -2);
		} else {
			decodeLegacyModel(data, -121);
		}
	}

	/**
	 * Allocates empty capacity for points vertices, faceCount faces and faceTextureCount mapping
	 * entries while every count stays 0; addVertex, addTriangle and addFace then fill the arrays
	 * and raise the counts. Mapping arrays exist only when faceTextureCount is positive.
	 */
	ModelData2(int points, int faceCount, int faceTextureCount) {
		vertexCount = 0;
		this.faceCount = 0;
		textureCount = 0;
		modelVersion = 12;
		facePriority = 0;
		lastFaceIndex = 0;
		faceTexIndex = new byte[faceCount];
		faceAlphaB = new byte[faceCount];
		faceAlpha = new byte[faceCount];
		faceTextureCoords = new short[faceCount];
		vertexY = new int[points];
		facePriorities = new byte[faceCount];
		faceColorA = new short[faceCount];
		vertexZ = new int[points];
		if (faceTextureCount > 0) {
			faceSkin = new byte[faceTextureCount];
			faceLabelsC = new int[faceTextureCount];
			faceLabelsD = new int[faceTextureCount];
			faceLabelsB = new int[faceTextureCount];
			faceType = new byte[faceTextureCount];
			faceDepthA = new int[faceTextureCount];
			faceLabelsA = new int[faceTextureCount];
			faceDepthB = new int[faceTextureCount];
			faceSkinB = new byte[faceTextureCount];
			faceColorC = new short[faceTextureCount];
			faceColorB = new short[faceTextureCount];
			faceColorF = new short[faceTextureCount];
		}
		faceTextureIds = new short[faceCount];
		vertexLabels = new int[points];
		vertexX = new int[points];
		faceBones = new int[faceCount];
		faceColorD = new short[faceCount];
		faceTexA = new short[faceCount];
	}

	/**
	 * Merges the first modelsCount models of data, skipping null slots, in two passes. The first
	 * pass sums the counts and decides which optional arrays any model needs; the second copies
	 * faces, mapping entries, effects and bones, collapsing vertices with equal coordinates.
	 */
	ModelData2(ModelData2[] data, int modelsCount) {
		faceCount = 0;
		vertexCount = 0;
		textureCount = 0;
		modelVersion = 12;
		facePriority = 0;
		lastFaceIndex = 0;
		vertexCount = 0;
		faceCount = 0;
		textureCount = 0;
		int texturedFaceTotal = 0;
		int boneTotal = 0;
		int labelGroupTotal = 0;
		int hasAlpha = 0;
		int hasPriorities = 0;
		int hasAlphaB = 0;
		int hasTexIndex = 0;
		int hasTextureCoords = 0;
		int hasFaceBones = 0;
		// -1 means no shared priority has been seen yet. Models without per-face priorities must
		// all agree on one value, or else every merged face gets its own slot in facePriorities.
		facePriority = -1;
		for (int modelIndex = 0; modelIndex < modelsCount; modelIndex++) {
			ModelData2 model = data[modelIndex];
			if (model != null) {
				faceCount += model.faceCount;
				textureCount += model.textureCount;
				vertexCount += model.vertexCount;
				if (model.bones != null)
					boneTotal += model.bones.length;
				if (model.texturedFaces != null)
					texturedFaceTotal += model.texturedFaces.length;
				if (model.labelGroups != null)
					labelGroupTotal += model.labelGroups.length;
				hasAlpha |= model.faceAlpha != null ? 1 : 0;
				hasTexIndex |= model.faceTexIndex != null ? 1 : 0;
				hasFaceBones |= model.faceBones != null ? 1 : 0;
				hasAlphaB |= model.faceAlphaB != null ? 1 : 0;
				hasTextureCoords |= model.faceTextureCoords != null ? 1 : 0;
				if (model.facePriorities == null) {
					if (facePriority == -1)
						facePriority = model.facePriority;
					if (facePriority != model.facePriority)
						hasPriorities = 1;
				} else
					hasPriorities = 1;
			}
		}

		// Vertex arrays are sized to the sum of all models' vertices, an upper bound, because
		// addMergedVertex shares duplicates.
		faceTextureIds = new short[faceCount];
		vertexLabels = new int[vertexCount];
		vertexY = new int[vertexCount];
		faceTexA = new short[faceCount];
		if (hasFaceBones != 0)
			faceBones = new int[faceCount];
		vertexX = new int[vertexCount];
		if (labelGroupTotal > 0)
			labelGroups = new ClassHelper[labelGroupTotal];
		if (hasAlpha != 0)
			faceAlpha = new byte[faceCount];
		faceColorE = new short[faceCount];
		faceColorA = new short[faceCount];
		vertexSkins = new short[vertexCount];
		if (boneTotal > 0)
			bones = new PathNode[boneTotal];
		if (hasTexIndex != 0)
			faceTexIndex = new byte[faceCount];
		if (textureCount > 0) {
			faceLabelsD = new int[textureCount];
			faceSkin = new byte[textureCount];
			faceType = new byte[textureCount];
			faceColorF = new short[textureCount];
			faceLabelsB = new int[textureCount];
			faceDepthB = new int[textureCount];
			faceDepthA = new int[textureCount];
			faceSkinB = new byte[textureCount];
			faceLabelsC = new int[textureCount];
			faceColorC = new short[textureCount];
			faceLabelsA = new int[textureCount];
			faceColorB = new short[textureCount];
		}
		if (hasPriorities != 0)
			facePriorities = new byte[faceCount];
		if (hasAlphaB != 0)
			faceAlphaB = new byte[faceCount];
		if (hasTextureCoords != 0)
			faceTextureCoords = new short[faceCount];
		faceColorD = new short[faceCount];
		if (texturedFaceTotal > 0)
			texturedFaces = new ColorTable[texturedFaceTotal];
		vertexZ = new int[vertexCount];
		// The counts are zeroed again and now serve as write positions for the copy.
		faceCount = 0;
		int labelGroupIndex = 0;
		int texturedFaceIndex = 0;
		vertexCount = 0;
		int boneIndex = 0;
		textureCount = 0;
		for (int modelIndex = 0; modelIndex < modelsCount; modelIndex++) {
			// Each model's bit marks its faces and vertices. The short cast keeps only 16 distinct
			// bits, so model 15 gets -32768 and models from 16 on get 0.
			short bitflag = (short) (1 << modelIndex);
			ModelData2 mod = data[modelIndex];
			if (mod != null) {
				if (mod.labelGroups != null) {
					for (int groupIndex = 0; groupIndex < mod.labelGroups.length; groupIndex++) {
						ClassHelper ct = mod.labelGroups[groupIndex];
						// Each copied group's kind is offset by the faces already merged; with 40
						// earlier faces, kind 3 becomes 43.
						labelGroups[labelGroupIndex++] = ct.copyWith(ct.kind + faceCount, (byte) 91);
					}

				}
				for (int face = 0; face < mod.faceCount; face++) {
					// An optional array exists here if any model has it. Faces from models lacking
					// it keep 0 for both alpha arrays, -1 for texture ids and labels, and the
					// model's shared value for priorities.
					if (hasAlpha != 0 && mod.faceAlpha != null)
						faceAlpha[faceCount] = mod.faceAlpha[face];
					if (hasPriorities != 0) {
						if (mod.facePriorities == null) {
							facePriorities[faceCount] = mod.facePriority;
						} else
							facePriorities[faceCount] = mod.facePriorities[face];
					}
					if (hasAlphaB != 0 && mod.faceAlphaB != null)
						faceAlphaB[faceCount] = mod.faceAlphaB[face];
					if (hasTextureCoords != 0) {
						if (mod.faceTextureCoords == null) {
							faceTextureCoords[faceCount] = (short) -1;
						} else
							faceTextureCoords[faceCount] = mod.faceTextureCoords[face];
					}
					if (hasFaceBones != 0) {
						if (mod.faceBones != null) {
							faceBones[faceCount] = mod.faceBones[face];
						} else
							faceBones[faceCount] = -1;
					}
					// The three corner indices are remapped into the merged vertex table, which
					// also records this model's bit on each vertex.
					faceColorA[faceCount] = (short) addMergedVertex(mod.faceColorA[face], mod, (byte) -50, bitflag);
					faceTexA[faceCount] = (short) addMergedVertex(mod.faceTexA[face], mod, (byte) -125, bitflag);
					faceTextureIds[faceCount] = (short) addMergedVertex(mod.faceTextureIds[face], mod, (byte) 104, bitflag);
					faceColorE[faceCount] = bitflag;
					faceColorD[faceCount] = mod.faceColorD[face];
					faceCount++;
				}

				if (mod.texturedFaces != null) {
					for (int texturedIndex = 0; texturedIndex < mod.texturedFaces.length; texturedIndex++) {
						int first = addMergedVertex(mod.texturedFaces[texturedIndex].firstVertex, mod, (byte) -110, bitflag);
						int second = addMergedVertex(mod.texturedFaces[texturedIndex].secondVertex, mod, (byte) -70, bitflag);
						int third = addMergedVertex(mod.texturedFaces[texturedIndex].thirdVertex, mod, (byte) -75, bitflag);
						// Effect and bone entries carry source vertex indices too, so they are
						// remapped the same way before copying.
						texturedFaces[texturedFaceIndex] = mod.texturedFaces[texturedIndex].withVertices(second, -32768, third, first);
						texturedFaceIndex++;
					}

				}
				if (mod.bones != null) {
					for (int bone = 0; bone < mod.bones.length; bone++) {
						int skinIndex = addMergedVertex(mod.bones[bone].cost, mod, (byte) 116, bitflag);
						bones[boneIndex] = mod.bones[bone].copyWithCost((byte) 54, skinIndex);
						boneIndex++;
					}
				}
			}
		}

		int texIndexPosition = 0;
		// This is set before the mapping entries are copied. Type 0 entries may append vertices
		// through addMergedVertex, and those land at or above lastFaceIndex, outside the range
		// groupVertexLabels scans when useVertices is false.
		lastFaceIndex = vertexCount;
		for (int modelIndex = 0; modelIndex < modelsCount; modelIndex++) {
			short bitflag = (short) (1 << modelIndex);
			ModelData2 mod = data[modelIndex];
			if (mod != null) {
				for (int face = 0; face < mod.faceCount; face++) {
					// Mapping indices are offset by the entries merged from earlier models, since
					// textureCount restarted at 0 and grows in the loop below; -1 stays -1. With 3
					// earlier entries, index 1 becomes 4, and results above 127 wrap negative in
					// the byte.
					if (hasTexIndex != 0)
						faceTexIndex[texIndexPosition++] = (byte) (mod.faceTexIndex != null && mod.faceTexIndex[face] != -1
								? mod.faceTexIndex[face] + textureCount : -1);
				}

				for (int texture = 0; texture < mod.textureCount; texture++) {
					byte type = faceType[textureCount] = mod.faceType[texture];
					// Type 0 entries hold vertex indices and are remapped. Types 1 to 3 copy their
					// values unchanged, and type 2 also brings faceLabelsD and faceLabelsA.
					if (type == 0) {
						faceColorB[textureCount] = (short) addMergedVertex(mod.faceColorB[texture], mod, (byte) -67, bitflag);
						faceColorF[textureCount] = (short) addMergedVertex(mod.faceColorF[texture], mod, (byte) -86, bitflag);
						faceColorC[textureCount] = (short) addMergedVertex(mod.faceColorC[texture], mod, (byte) 64, bitflag);
					}
					if (type >= 1 && type <= 3) {
						faceColorB[textureCount] = mod.faceColorB[texture];
						faceColorF[textureCount] = mod.faceColorF[texture];
						faceColorC[textureCount] = mod.faceColorC[texture];
						faceDepthA[textureCount] = mod.faceDepthA[texture];
						faceDepthB[textureCount] = mod.faceDepthB[texture];
						faceLabelsB[textureCount] = mod.faceLabelsB[texture];
						faceSkin[textureCount] = mod.faceSkin[texture];
						faceSkinB[textureCount] = mod.faceSkinB[texture];
						faceLabelsC[textureCount] = mod.faceLabelsC[texture];
					}
					if (type == 2) {
						faceLabelsD[textureCount] = mod.faceLabelsD[texture];
						faceLabelsA[textureCount] = mod.faceLabelsA[texture];
					}
					textureCount++;
				}
			}
		}
	}

	/**
	 * Finds or appends the merged vertex for the given vertex index of source by comparing exact
	 * coordinates, and returns its merged index. A match folds bitflag into vertexSkins through
	 * TileSlot2.combineFlags; a new vertex takes bitflag alone and the source's label, or -1.
	 */
	private int addMergedVertex(int vertex, ModelData2 source, byte check, short bitflag) {
		opCountU++;
		int x = source.vertexX[vertex];
		int y = source.vertexY[vertex];
		// check must lie outside -48..50, or (1 - check) / 50 is 0 and the modulo throws
		// ArithmeticException; every caller here passes values such as -50 or 104 that give a
		// nonzero divisor.
		int guard = 126 % ((1 - check) / 50);
		int z = source.vertexZ[vertex];
		for (int index = 0; index < vertexCount; index++) {
			if (x == vertexX[index] && vertexY[index] == y && z == vertexZ[index]) {
				vertexSkins[index] = (short) TileSlot2.combineFlags(vertexSkins[index], bitflag);
				return index;
			}
		}

		vertexX[vertexCount] = x;
		vertexY[vertexCount] = y;
		vertexZ[vertexCount] = z;
		vertexSkins[vertexCount] = bitflag;
		vertexLabels[vertexCount] = source.vertexLabels != null ? source.vertexLabels[vertex] : -1;
		return vertexCount++;
	}

	/**
	 * Starts from baseAnimation. randomIdle picks alternateAnimation; otherwise a currentAnim
	 * equal to one of four definition ids picks walkingAnimation, and one equal to four others
	 * picks runningAnimation. Only check 15 returns the choice; any other value returns 20.
	 */
	static final int selectAnimation(MobileEntity mob, int check) {
		opCountZ++;
		int animation = mob.baseAnimation;
		ObjectDefinition2 set = mob.getDefinition(5832);
		if (mob.randomIdle) {
			animation = mob.alternateAnimation;
		} else if (set.nameTextId == mob.currentAnim || mob.currentAnim == set.sideId
				|| set.rotationAlt == mob.currentAnim || set.ambientTint == mob.currentAnim) {
			animation = mob.walkingAnimation;
		} else if (set.hueAlt == mob.currentAnim || mob.currentAnim == set.mapIconId
				|| mob.currentAnim == set.ambientLight || mob.currentAnim == set.clipFlag) {
			animation = mob.runningAnimation;
		}
		if (check != 15) {
			return 20;
		}
		return animation;
	}

	/**
	 * Replaces every face color equal to oldColor with newColor; shorts compare exactly, so
	 * oldColor must be the stored signed value.
	 */
	final void recolorFaces(short newColor, byte b, short oldColor) {
		opCountAB++;
		if (b != -62) {
			translateVertices(-5, (byte) 30, -36, -15);
		}
		for (int index = 0; index < faceCount; index++) {
			if (faceColorD[index] == oldColor) {
				faceColorD[index] = newColor;
			}
		}

	}

	/**
	 * Decodes the newer layout. A footer gives the counts, flags and section lengths, an offset is
	 * derived for each section, and seven cursors over the same array then read parallel sections
	 * in step, so the order of the offset sums must match the data exactly.
	 */
	private void decodeModel(byte[] data, int constX) {
		opCountJ++;
		ByteStream stream = new ByteStream(data);
		ByteStream stream2 = new ByteStream(data);
		ByteStream stream3 = new ByteStream(data);
		ByteStream stream4 = new ByteStream(data);
		ByteStream stream5 = new ByteStream(data);
		ByteStream stream6 = new ByteStream(data);
		ByteStream stream7 = new ByteStream(data);

		// counts and flags are stored in the footer
		stream.position = data.length - 23;

		// The footer is 23 bytes: six bytes of counts and flags, five flag bytes, five 2-byte
		// lengths, then the two marker bytes.
		vertexCount = stream.readUnsignedShort((byte) -118);
		faceCount = stream.readUnsignedShort((byte) -127);
		textureCount = stream.readUnsignedByte((byte) -63);
		int modelFlags = stream.readUnsignedByte((byte) -72);
		boolean hasRenderTypes = (modelFlags & 0x1) == 1;
		boolean hasEffects = (modelFlags & 0x2) == 2;
		boolean hasLabelGroups = (modelFlags & 0x4) == 4;
		boolean hasVersion = (modelFlags & 0x8) == 8;
		if (hasVersion) {
			// With the version flag, the byte just before the footer is the version: the cursor
			// steps back from length - 17 to length - 24, reads, and returns to length - 17.
			stream.position -= 7;
			modelVersion = stream.readUnsignedByte((byte) -122);
			stream.position += 6;
		}
		int priorityType = stream.readUnsignedByte((byte) -66);
		int alphaFlag = stream.readUnsignedByte((byte) -127);
		int faceLabelFlag = stream.readUnsignedByte((byte) -70);
		int textureFlag = stream.readUnsignedByte((byte) -101);
		int vertexLabelFlag = stream.readUnsignedByte((byte) -74);

		int xDataLength = stream.readUnsignedShort((byte) -120);
		int yDataLength = stream.readUnsignedShort((byte) -116);
		int zDataLength = stream.readUnsignedShort((byte) -124);
		int indexDataLength = stream.readUnsignedShort((byte) -113);
		int textureIndexDataLength = stream.readUnsignedShort((byte) -114);
		int plainTextureCount = 0;
		int mappedTextureCount = 0;
		int type2TextureCount = 0;
		// Mapping types open the data, one byte each. Types 1 to 3 are counted as mapped, and type
		// 2 is counted again because it stores two extra label bytes.
		if (textureCount > 0) {
			stream.position = 0;
			this.faceType = new byte[textureCount];
			for (int index = 0; index < textureCount; index++) {
				byte type = faceType[index] = stream.readByte(false);
				if (type == 2)
					type2TextureCount++;
				if (type == 0)
					plainTextureCount++;
				if (type >= 1 && type <= 3) {
					mappedTextureCount++;
				}
			}
		}
		// Each section starts where the previous one ends, and optional sections add their length
		// only when their flag is set; the vertex flags follow the type bytes, one per vertex.
		int vertexFlagsOffset = textureCount;
		int offset = textureCount + vertexCount;
		int renderTypesOffset = offset;
		if (hasRenderTypes) {
			offset += faceCount;
		}
		int faceTypesOffset = offset;
		offset += faceCount;
		int prioritiesOffset = offset;
		if (priorityType == 255) {
			offset += faceCount;
		}
		int faceLabelsOffset = offset;
		if (faceLabelFlag == 1) {
			offset += faceCount;
		}
		int vertexLabelsOffset = offset;
		if (vertexLabelFlag == 1) {
			offset += vertexCount;
		}
		int alphaOffset = offset;
		if (alphaFlag == 1) {
			offset += faceCount;
		}
		int indicesOffset = offset;
		offset += indexDataLength;
		int texturesOffset = offset;
		if (textureFlag == 1) {
			offset += faceCount * 2;
		}
		int textureIndicesOffset = offset;
		offset += textureIndexDataLength;
		int colorsOffset = offset;
		offset += faceCount * 2;
		int xOffset = offset;
		offset += xDataLength;
		int yOffset = offset;
		offset += yDataLength;
		int zOffset = offset;
		offset += zDataLength;
		int plainTexturesOffset = offset;
		offset += 6 * plainTextureCount;
		int mappedTexturesOffset = offset;
		offset += mappedTextureCount * 6;
		// Per mapped entry, the depth record is three 2-byte values before version 14, a 2-byte, a
		// 3-byte and a 2-byte value in version 14, and three 3-byte values from version 15, giving
		// 6, 7 or 9 bytes.
		int depthSize = 6;
		if (modelVersion != 14) {
			if (modelVersion >= 15) {
				depthSize = 9;
			}
		} else
			depthSize = 7;
		int depthOffset = offset;
		offset += depthSize * mappedTextureCount;
		int skinOffset = offset;
		offset += mappedTextureCount;
		int skinBOffset = offset;
		offset += mappedTextureCount;
		int labelsCOffset = offset;
		// Every mapped entry stores one labelsC byte, and type 2 entries store two more.
		offset += type2TextureCount * 2 + mappedTextureCount;
		int extrasOffset = offset;
		if (hasRenderTypes) {
			faceAlpha = new byte[faceCount];
		}
		faceColorA = new short[faceCount];
		stream.position = vertexFlagsOffset;
		// ~1 is -2, so with the constX of -2 passed by the constructor, faceBones exists exactly
		// when faceLabelFlag is 1.
		if (~faceLabelFlag == constX) {
			faceBones = new int[faceCount];
		}
		if (priorityType != 255) {
			facePriority = (byte) priorityType;
		} else
			facePriorities = new byte[faceCount];
		faceTexA = new short[faceCount];
		vertexX = new int[vertexCount];
		if (alphaFlag == 1) {
			faceAlphaB = new byte[faceCount];
		}
		vertexY = new int[vertexCount];
		if (vertexLabelFlag == 1) {
			vertexLabels = new int[vertexCount];
		}
		faceColorD = new short[faceCount];
		vertexZ = new int[vertexCount];
		if (textureCount > 0) {
			faceColorB = new short[textureCount];
			if (type2TextureCount > 0) {
				faceLabelsA = new int[type2TextureCount];
				faceLabelsD = new int[type2TextureCount];
			}
			if (mappedTextureCount > 0) {
				faceLabelsC = new int[mappedTextureCount];
				faceLabelsB = new int[mappedTextureCount];
				faceSkinB = new byte[mappedTextureCount];
				faceSkin = new byte[mappedTextureCount];
				faceDepthA = new int[mappedTextureCount];
				faceDepthB = new int[mappedTextureCount];
			}
			faceColorF = new short[textureCount];
			faceColorC = new short[textureCount];
		}
		if (textureFlag == 1 && textureCount > 0) {
			faceTexIndex = new byte[faceCount];
		}
		faceTextureIds = new short[faceCount];
		if (textureFlag == 1) {
			faceTextureCoords = new short[faceCount];
		}

		stream2.position = xOffset;
		stream3.position = yOffset;
		stream4.position = zOffset;
		stream5.position = vertexLabelsOffset;
		int x0 = 0;
		int y0 = 0;
		int z0 = 0;
		// Each vertex is the previous one plus deltas read only for the axes whose flag bit (1 for
		// X, 2 for Y, 4 for Z) is set. From (0, 0, 0), flags 5 with deltas 10 and -3 give (10, 0,
		// -3), and flags 0 repeat the previous vertex.
		for (int index = 0; index < vertexCount; index++) {
			int flags2 = stream.readUnsignedByte((byte) -100);
			int deltaX = 0;
			if ((flags2 & 0x1) != 0) {
				deltaX = stream2.readSmart(-127);
			}

			int deltaY = 0;
			if ((flags2 & 0x2) != 0) {
				deltaY = stream3.readSmart(-127);
			}

			int deltaZ = 0;
			if ((flags2 & 0x4) != 0) {
				deltaZ = stream4.readSmart(-111);
			}

			vertexX[index] = x0 - -deltaX;
			vertexY[index] = y0 + deltaY;
			vertexZ[index] = deltaZ + z0;
			y0 = vertexY[index];
			x0 = vertexX[index];
			z0 = vertexZ[index];
			if (vertexLabelFlag == 1) {
				vertexLabels[index] = stream5.readUnsignedByte((byte) -114);
			}
		}

		stream.position = colorsOffset;
		stream2.position = renderTypesOffset;
		stream3.position = prioritiesOffset;
		stream4.position = alphaOffset;
		stream5.position = faceLabelsOffset;
		stream6.position = texturesOffset;
		stream7.position = textureIndicesOffset;

		// One pass reads all per-face sections with separate cursors, and each cursor advances
		// only when its flag is set.
		for (int index = 0; index < faceCount; index++) {
			faceColorD[index] = (short) stream.readUnsignedShort((byte) -123);
			if (hasRenderTypes) {
				faceAlpha[index] = stream2.readByte(false);
			}
			if (priorityType == 255) {
				facePriorities[index] = stream3.readByte(false);
			}
			if (alphaFlag == 1) {
				faceAlphaB[index] = stream4.readByte(false);
			}
			if (faceLabelFlag == 1) {
				faceBones[index] = stream5.readUnsignedByte((byte) -91);
			}
			if (textureFlag == 1) {
				faceTextureCoords[index] = (short) (stream6.readUnsignedShort((byte) -126) - 1);
			}

			// Mapping indices are stored only for textured faces, plus one, so a stored 0 becomes
			// -1; untextured faces read nothing from that section.
			if (faceTexIndex != null) {
				if (faceTextureCoords[index] != -1) {
					faceTexIndex[index] = (byte) (-1 + stream7.readUnsignedByte((byte) -85));
				} else
					faceTexIndex[index] = -1;
			}
		}

		// lastFaceIndex tracks the highest index seen and is raised by one after the loop, so it
		// becomes a vertex count; with no faces it ends at 0.
		lastFaceIndex = -1;
		stream.position = indicesOffset;
		stream2.position = faceTypesOffset;
		short first = 0;
		short second = 0;
		short third = 0;
		short previous = 0;
		// indices are delta coded; the type byte says which corners are reused
		for (int index = 0; index < faceCount; index++) {
			int kind = stream2.readUnsignedByte((byte) -97);
			// Kind 1 reads three chained deltas from previous: with previous 0 and deltas 5, 1, 1
			// the face is (5, 6, 7). Kind 2 then keeps 5, moves 7 to second and adds a delta to
			// previous, so delta 1 gives (5, 7, 8). Kind 3 moves the old third to first instead,
			// and kind 4 swaps first and second. Any other kind leaves the face at (0, 0, 0).
			if (kind == 1) {
				first = (short) (previous + stream.readSmart(-116));
				second = (short) (stream.readSmart(-113) + first);
				third = (short) (stream.readSmart(constX ^ 0x7d) + second);
				previous = third;
				faceColorA[index] = first;
				faceTexA[index] = second;
				faceTextureIds[index] = third;
				if (first > lastFaceIndex)
					lastFaceIndex = first;
				if (lastFaceIndex < second)
					lastFaceIndex = second;
				if (lastFaceIndex < third)
					lastFaceIndex = third;
			}
			if (kind == 2) {
				second = third;
				third = (short) (previous + stream.readSmart(constX ^ 0x7e));
				faceColorA[index] = first;
				previous = third;
				faceTexA[index] = second;
				faceTextureIds[index] = third;
				if (third > lastFaceIndex)
					lastFaceIndex = third;
			}
			if (kind == 3) {
				first = third;
				third = (short) (previous + stream.readSmart(-115));
				faceColorA[index] = first;
				previous = third;
				faceTexA[index] = second;
				faceTextureIds[index] = third;
				if (lastFaceIndex < third)
					lastFaceIndex = third;
			}
			if (kind == 4) {
				short swap = first;
				first = second;
				second = swap;
				third = (short) (previous + stream.readSmart(constX - 113));
				faceColorA[index] = first;
				previous = third;
				faceTexA[index] = second;
				faceTextureIds[index] = third;
				if (lastFaceIndex < third)
					lastFaceIndex = third;
			}

		}

		stream.position = plainTexturesOffset;
		lastFaceIndex++;
		stream2.position = mappedTexturesOffset;
		stream3.position = depthOffset;
		stream4.position = skinOffset;
		stream5.position = skinBOffset;
		stream6.position = labelsCOffset;
		// Plain entries read three 2-byte values from their own section, while mapped entries
		// share the mapped, depth, skin and label sections in entry order.
		for (int index = 0; index < textureCount; index++) {
			int type = faceType[index] & 0xFF;
			if (type == 0) {
				faceColorB[index] = (short) stream.readUnsignedShort((byte) -122);
				faceColorF[index] = (short) stream.readUnsignedShort((byte) -122);
				faceColorC[index] = (short) stream.readUnsignedShort((byte) -121);
			}
			if (type == 1) {
				faceColorB[index] = (short) stream2.readUnsignedShort((byte) -117);
				faceColorF[index] = (short) stream2.readUnsignedShort((byte) -117);
				faceColorC[index] = (short) stream2.readUnsignedShort((byte) -119);
				if (modelVersion < 15) {
					faceDepthA[index] = stream3.readUnsignedShort((byte) -123);
					if (modelVersion < 14) {
						faceDepthB[index] = stream3.readUnsignedShort((byte) -123);
					} else
						faceDepthB[index] = stream3.readUnsignedMedium(TileSlot2.combineFlags(constX, -125));
					faceLabelsB[index] = stream3.readUnsignedShort((byte) -123);
				} else {
					faceDepthA[index] = stream3.readUnsignedMedium(122);
					faceDepthB[index] = stream3.readUnsignedMedium(124);
					faceLabelsB[index] = stream3.readUnsignedMedium(126);
				}
				faceSkin[index] = stream4.readByte(false);
				faceSkinB[index] = stream5.readByte(false);
				faceLabelsC[index] = stream6.readByte(false);
			}
			if (type == 2) {
				faceColorB[index] = (short) stream2.readUnsignedShort((byte) -127);
				faceColorF[index] = (short) stream2.readUnsignedShort((byte) -126);
				faceColorC[index] = (short) stream2.readUnsignedShort((byte) -119);
				if (modelVersion < 15) {
					faceDepthA[index] = stream3.readUnsignedShort((byte) -120);
					if (modelVersion < 14) {
						faceDepthB[index] = stream3.readUnsignedShort((byte) -120);
					} else
						faceDepthB[index] = stream3.readUnsignedMedium(TileSlot2.combineFlags(constX, -124));
					faceLabelsB[index] = stream3.readUnsignedShort((byte) -124);
				} else {
					faceDepthA[index] = stream3.readUnsignedMedium(124);
					faceDepthB[index] = stream3.readUnsignedMedium(TileSlot2.combineFlags(constX, -123));
					faceLabelsB[index] = stream3.readUnsignedMedium(TileSlot2.combineFlags(constX, -119));
				}
				faceSkin[index] = stream4.readByte(false);
				faceSkinB[index] = stream5.readByte(false);
				faceLabelsC[index] = stream6.readByte(false);
				faceLabelsD[index] = stream6.readByte(false);
				faceLabelsA[index] = stream6.readByte(false);
			}
			if (type == 3) {
				faceColorB[index] = (short) stream2.readUnsignedShort((byte) -125);
				faceColorF[index] = (short) stream2.readUnsignedShort((byte) -127);
				faceColorC[index] = (short) stream2.readUnsignedShort((byte) -118);
				if (modelVersion >= 15) {
					faceDepthA[index] = stream3.readUnsignedMedium(120);
					faceDepthB[index] = stream3.readUnsignedMedium(126);
					faceLabelsB[index] = stream3.readUnsignedMedium(117);
				} else {
					faceDepthA[index] = stream3.readUnsignedShort((byte) -125);
					if (modelVersion < 14) {
						faceDepthB[index] = stream3.readUnsignedShort((byte) -121);
					} else
						faceDepthB[index] = stream3.readUnsignedMedium(TileSlot2.combineFlags(constX, -120));
					faceLabelsB[index] = stream3.readUnsignedShort((byte) -120);
				}
				faceSkin[index] = stream4.readByte(false);
				faceSkinB[index] = stream5.readByte(false);
				faceLabelsC[index] = stream6.readByte(false);
			}
		}

		// The optional effect, bone and label group lists follow all fixed sections; each is
		// prefixed by a one-byte count and they are read in this order.
		stream.position = extrasOffset;
		if (hasEffects) {
			int count = stream.readUnsignedByte((byte) -102);
			if (count > 0) {
				texturedFaces = new ColorTable[count];
				for (int index = 0; index < count; index++) {
					int id = stream.readUnsignedShort((byte) -115);
					int face = stream.readUnsignedShort((byte) -121);
					byte priority;
					// Effects copy the chosen face's three vertex indices and its priority, so
					// faces and priorities must be decoded first.
					if (priorityType == 255) {
						priority = facePriorities[face];
					} else
						priority = (byte) priorityType;
					texturedFaces[index] = new ColorTable(id, faceColorA[face], faceTexA[face], faceTextureIds[face], priority);
				}
			}
			count = stream.readUnsignedByte((byte) -84);
			if (count > 0) {
				bones = new PathNode[count];
				for (int index = 0; index < count; index++) {
					int id = stream.readUnsignedShort((byte) -126);
					int skinIndex = stream.readUnsignedShort((byte) -118);
					bones[index] = new PathNode(id, skinIndex);
				}
			}
		}
		if (hasLabelGroups) {
			int count = stream.readUnsignedByte((byte) -115);
			if (count > 0) {
				labelGroups = new ClassHelper[count];
				for (int index = 0; index < count; index++) {
					int kind = stream.readUnsignedShort((byte) -115);
					int label = stream.readUnsignedShort((byte) -113);
					int skin = stream.readUnsignedByte((byte) -89);
					byte tag = stream.readByte(false);
					labelGroups[index] = new ClassHelper(kind, label, skin, tag);
				}
			}
		}

	}

	/**
	 * Decodes the older layout: an 18-byte footer of counts, six flag bytes and four lengths,
	 * sections in a different order, plain mapping entries only, and per-face render flags that
	 * carry the texturing.
	 */
	private void decodeLegacyModel(byte[] data, int constX) {
		opCountP++;
		boolean loadedAlpha = false;
		boolean loadedSkins = false;
		ByteStream stream = new ByteStream(data);
		ByteStream stream2 = new ByteStream(data);
		ByteStream stream3 = new ByteStream(data);
		ByteStream stream4 = new ByteStream(data);
		ByteStream stream5 = new ByteStream(data);
		stream.position = data.length - 18;
		vertexCount = stream.readUnsignedShort((byte) -115);
		faceCount = stream.readUnsignedShort((byte) -121);
		textureCount = stream.readUnsignedByte((byte) -107);
		int textureFlag = stream.readUnsignedByte((byte) -79);
		int priorityType = stream.readUnsignedByte((byte) -128);
		int alphaFlag = stream.readUnsignedByte((byte) -104);
		int faceLabelFlag = stream.readUnsignedByte((byte) -90);
		int vertexLabelFlag = stream.readUnsignedByte((byte) -105);
		if (constX > -117) {
			scaleVertices(-17, (byte) 6);
		}
		int xDataLength = stream.readUnsignedShort((byte) -114);
		int yDataLength = stream.readUnsignedShort((byte) -124);
		int zDataLength = stream.readUnsignedShort((byte) -128);
		int indexDataLength = stream.readUnsignedShort((byte) -122);
		// Vertex flags start the data, since this layout has no mapping type bytes.
		int vertexFlagsOffset = 0;
		int offset = vertexCount;
		int faceTypesOffset = offset;
		offset += faceCount;
		int prioritiesOffset = offset;
		if (priorityType == 255)
			offset += faceCount;
		int faceLabelsOffset = offset;
		if (faceLabelFlag == 1)
			offset += faceCount;
		int renderTypesOffset = offset;
		if (textureFlag == 1)
			offset += faceCount;
		int vertexLabelsOffset = offset;
		if (vertexLabelFlag == 1)
			offset += vertexCount;
		int alphaOffset = offset;
		if (alphaFlag == 1)
			offset += faceCount;
		int indicesOffset = offset;
		offset += indexDataLength;
		int colorsOffset = offset;
		offset += faceCount * 2;
		int texturesOffset = offset;
		offset += textureCount * 6;
		int xOffset = offset;
		offset += xDataLength;
		int yOffset = offset;
		offset += yDataLength;
		int zOffset = offset;
		offset += zDataLength;
		vertexX = new int[vertexCount];
		faceTexA = new short[faceCount];
		if (priorityType != 255) {
			facePriority = (byte) priorityType;
		} else
			facePriorities = new byte[faceCount];
		stream.position = vertexFlagsOffset;
		vertexZ = new int[vertexCount];
		if (vertexLabelFlag == 1)
			vertexLabels = new int[vertexCount];
		faceColorA = new short[faceCount];
		if (faceLabelFlag == 1)
			faceBones = new int[faceCount];
		vertexY = new int[vertexCount];
		if (textureCount > 0) {
			faceColorC = new short[textureCount];
			faceColorF = new short[textureCount];
			faceType = new byte[textureCount];
			faceColorB = new short[textureCount];
		}
		faceColorD = new short[faceCount];
		if (textureFlag == 1) {
			faceTextureCoords = new short[faceCount];
			faceAlpha = new byte[faceCount];
			faceTexIndex = new byte[faceCount];
		}
		faceTextureIds = new short[faceCount];
		if (alphaFlag == 1)
			faceAlphaB = new byte[faceCount];
		stream2.position = xOffset;
		stream3.position = yOffset;
		stream4.position = zOffset;
		stream5.position = vertexLabelsOffset;
		int x0 = 0;
		int y0 = 0;
		int z0 = 0;
		for (int index = 0; index < vertexCount; index++) {
			int flags2 = stream.readUnsignedByte((byte) -126);
			int deltaX = 0;
			if ((flags2 & 0x1) != 0)
				deltaX = stream2.readSmart(-122);
			int deltaY = 0;
			if ((flags2 & 0x2) != 0)
				deltaY = stream3.readSmart(-112);
			int deltaZ = 0;
			if ((flags2 & 0x4) != 0) {
				deltaZ = stream4.readSmart(-126);
			}

			vertexX[index] = x0 + deltaX;
			vertexY[index] = deltaY + y0;
			vertexZ[index] = z0 - -deltaZ;
			x0 = vertexX[index];
			z0 = vertexZ[index];
			y0 = vertexY[index];
			if (vertexLabelFlag == 1) {
				vertexLabels[index] = stream5.readUnsignedByte((byte) -121);
			}

		}

		stream.position = colorsOffset;
		stream2.position = renderTypesOffset;
		stream3.position = prioritiesOffset;
		stream4.position = alphaOffset;
		stream5.position = faceLabelsOffset;
		for (int index = 0; index < faceCount; index++) {
			faceColorD[index] = (short) stream.readUnsignedShort((byte) -125);
			if (textureFlag == 1) {
				// Bit 1 sets faceAlpha to 1. Bit 2 marks a textured face whose mapping index is
				// renderFlags >> 2, since the shift count is taken mod 32.
				int renderFlags = stream2.readUnsignedByte((byte) -120);
				if ((renderFlags & 0x1) == 1) {
					faceAlpha[index] = 1;
					loadedAlpha = true;
				} else
					faceAlpha[index] = 0;

				// a textured face keeps its texture id in the color slot
				if ((renderFlags & 0x2) == 2) {
					faceTexIndex[index] = (byte) (renderFlags >> 1019770210);
					faceTextureCoords[index] = faceColorD[index];
					faceColorD[index] = 127;
					// A stored color of 0xFFFF reads as -1 in the short and counts as no texture.
					if (faceTextureCoords[index] != -1) {
						loadedSkins = true;
					}
				} else {
					faceTexIndex[index] = -1;
					faceTextureCoords[index] = -1;
				}
			}
			if (priorityType == 255) {
				facePriorities[index] = stream3.readByte(false);
			}
			if (alphaFlag == 1) {
				faceAlphaB[index] = stream4.readByte(false);
			}
			if (faceLabelFlag == 1) {
				faceBones[index] = stream5.readUnsignedByte((byte) -74);
			}
		}

		lastFaceIndex = -1;
		stream.position = indicesOffset;
		stream2.position = faceTypesOffset;
		short first = 0;
		short second = 0;
		short third = 0;
		short previous = 0;
		for (int index = 0; index < faceCount; index++) {
			int kind = stream2.readUnsignedByte((byte) -93);
			if (kind == 1) {
				first = (short) (stream.readSmart(-124) + previous);
				second = (short) (stream.readSmart(-117) + first);
				third = (short) (stream.readSmart(-109) + second);
				previous = third;
				faceColorA[index] = first;
				faceTexA[index] = second;
				faceTextureIds[index] = third;
				if (lastFaceIndex < first)
					lastFaceIndex = first;
				if (second > lastFaceIndex)
					lastFaceIndex = second;
				if (lastFaceIndex < third)
					lastFaceIndex = third;
			}
			if (kind == 2) {
				second = third;
				third = (short) (previous + stream.readSmart(-112));
				previous = third;
				faceColorA[index] = first;
				faceTexA[index] = second;
				faceTextureIds[index] = third;
				if (third > lastFaceIndex)
					lastFaceIndex = third;
			}
			if (kind == 3) {
				first = third;
				third = (short) (previous + stream.readSmart(-123));
				faceColorA[index] = first;
				previous = third;
				faceTexA[index] = second;
				faceTextureIds[index] = third;
				if (third > lastFaceIndex)
					lastFaceIndex = third;
			}
			if (kind == 4) {
				short swap = first;
				first = second;
				third = (short) (stream.readSmart(-109) + previous);
				second = swap;
				previous = third;
				faceColorA[index] = first;
				faceTexA[index] = second;
				faceTextureIds[index] = third;
				if (third > lastFaceIndex)
					lastFaceIndex = third;
			}
		}

		stream.position = texturesOffset;
		lastFaceIndex++;
		for (int index = 0; index < textureCount; index++) {
			// Every legacy entry is type 0: three vertex indices, each read as a 2-byte value.
			faceType[index] = 0;
			faceColorB[index] = (short) stream.readUnsignedShort((byte) -118);
			faceColorF[index] = (short) stream.readUnsignedShort((byte) -127);
			faceColorC[index] = (short) stream.readUnsignedShort((byte) -128);
		}

		// Entries that map a face onto its own three corners in the same order are reset to -1,
		// and if none differ, faceTexIndex is dropped entirely.
		if (faceTexIndex != null) {
			boolean needed = false;
			for (int index = 0; index < faceCount; index++) {
				int type = faceTexIndex[index] & 0xFF;
				if (type != 255) {
					// mapping onto the face's own corners is the default and is dropped
					if (faceColorA[index] == (faceColorB[type] & 0xFFFF) && faceTexA[index] == (0xFFFF & faceColorF[type])
							&& (0xFFFF & faceColorC[type]) == faceTextureIds[index]) {
						faceTexIndex[index] = -1;
					} else {
						needed = true;
					}
				}
			}

			if (!needed) {
				faceTexIndex = null;
			}
		}

		// faceAlpha and faceTextureCoords are kept only if some face set them, so a model without
		// textured faces ends with both null.
		if (!loadedAlpha) {
			faceAlpha = null;
		}

		if (!loadedSkins) {
			faceTextureCoords = null;
		}

	}

	/**
	 * Appends a face with its three vertex indices and all per-face attributes at faceCount and
	 * returns its index. It needs the optional face arrays that the capacity constructor
	 * allocates, with room left in them.
	 */
	final int addTriangle(byte texIndex, short color, int second, byte check, short texture, int first, byte alphaB, byte alpha,
			int third) {
		opCountJ2++;
		faceColorA[faceCount] = (short) first;
		faceTexA[faceCount] = (short) second;
		faceTextureIds[faceCount] = (short) third;
		faceAlpha[faceCount] = alpha;
		faceTexIndex[faceCount] = texIndex;
		faceColorD[faceCount] = color;
		faceAlphaB[faceCount] = alphaB;
		faceTextureCoords[faceCount] = texture;
		if (check > -6)
			vertexY = null;
		return faceCount++;
	}

	/**
	 * Buckets label group indices by ownerIndex with the same counting sort as groupVertexLabels;
	 * owners must be 0..255 and labelGroups must exist. The result has siz + maxLabel rows, but
	 * only 0..maxLabel are filled. siz 1 gives exactly maxLabel + 1 rows, a larger siz leaves
	 * trailing null rows, and siz 0 throws when row maxLabel is written.
	 */
	final int[][] groupFaceLabels(int siz) {
		opCountW++;
		int[] la = new int[256];
		int maxLabel = 0;
		for (int index = 0; index < labelGroups.length; index++) {
			int label = labelGroups[index].ownerIndex;
			if (label >= 0) {
				if (label > maxLabel) {
					maxLabel = label;
				}
				la[label]++;
			}
		}

		int[][] labels = new int[siz + maxLabel][];
		for (int i = 0; i <= maxLabel; i++) {
			labels[i] = new int[la[i]];
			la[i] = 0;
		}

		for (int i = 0; i < labelGroups.length; i++) {
			int label = labelGroups[i].ownerIndex;
			if (label >= 0) {
				labels[label][la[label]++] = i;
			}
		}

		return labels;
	}

	/**
	 * Grows ResourceLoader2.cachedSlots to at least minSize entries, allocating only when it is
	 * missing or too short, so it never shrinks and old contents are not carried over; any key
	 * except -16236 also sets codecTable to null.
	 */
	static final void ensureSharedBuffer(int minSize, int key) {
		if (key != -16236) {
			codecTable = null;
		}
		opCountF++;
		if (ResourceLoader2.cachedSlots == null || ResourceLoader2.cachedSlots.length < minSize) {
			ResourceLoader2.cachedSlots = new int[minSize];
		}
	}

	/**
	 * Buckets face indices by their faceBones label with the same counting sort. Labels must be
	 * 0..255, faces with negative labels are skipped, and faceBones must exist; a load of false
	 * also clears codecTable.
	 */
	final int[][] groupFaceBones(boolean load) {
		opCountBB++;
		int[] count = new int[256];
		int maxType = 0;
		if (!load)
			clearBuffers(124);
		for (int index = 0; index < faceCount; index++) {
			int type = faceBones[index];
			if (type >= 0) {
				count[type]++;
				if (type > maxType) {
					maxType = type;
				}
			}
		}

		int[][] vertices = new int[maxType + 1][];
		for (int index = 0; index <= maxType; index++) {
			vertices[index] = new int[count[index]];
			count[index] = 0;
		}

		for (int index = 0; index < faceCount; index++) {
			int type = faceBones[index];
			if (type >= 0) {
				vertices[type][count[type]++] = index;
			}
		}

		return vertices;
	}
}
