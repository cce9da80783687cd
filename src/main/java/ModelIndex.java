/*
 * Loads a signed index of archive entries and hands out one ArchiveLoader per entry. initIndex
 * must return true before getModel is used: it polls the request opened through the
 * ServerConnection, checks the RSA-signed digest, then keeps the buffer and sizes the model table;
 * loadModel throws until then. Loaded ArchiveLoaders are cached in models, and unloadModels drives
 * each one's refresh and queue. markRegion is a separate static that links a region into scene
 * tiles.
 */
import java.math.BigInteger;

final class ModelIndex {
	static int getCount;
	static int unloadCount;
	private BigInteger rsaModulus;
	static int loadCount;
	private ServerConnection archive;
	private ResourceLoader2 fileStore;
	private ArchiveLoader[] models;
	static int initCount;
	private BigInteger rsaExponent;
	private StreamReader indexFile;
	private ByteStream indexBuffer;

	final ArchiveLoader getModel(FileStore first, FileStore second, int id, int refresh) {
		getCount++;
		if (refresh != 0) {
			indexFile = null;
		}
		return loadModel(first, id, false, second, true);
	}

	/**
	 * Returns false without scanning when the region is outside the grid: negative origin, or far
	 * edge at or past MapArea.width or ObjectDefinition2.sceneLength. Both ends of each span are
	 * inclusive.
	 */
	static final boolean markRegion(AnimationFrame region, boolean mark) {
		// This is a reference comparison: the colour spread below runs only while
		// WidgetUtil.widgets is the same array as ClipShape.overlaySlots.
		boolean added = WidgetUtil.widgets == ClipShape.overlaySlots;
		int maxRoot = 0;
		short rootSat = 0;
		byte rootBright = 0;
		region.incrementUpdate((byte) -91);
		if (region.originY < 0 || region.originX < 0 || region.offsetZ >= MapSize.width
				|| region.spanX >= ObjectDefinition2.sceneLength) {
			return false;
		}
		int maxDepth = 0;
		for (int y = region.originY; y <= region.offsetZ; y++) {
			for (int x = region.originX; x <= region.spanX; x++) {
				ChainNode chain = SceneGraph.ensureTile(region.layerType, y, x);
				if (chain != null) {
					// Bits mark which sides continue inside the region: 1 for rows above, 4 for
					// rows below, 8 for columns left, 2 for columns right. An interior tile gets
					// 15, and a single-tile region gets 0.
					int neighbours = 0;
					if (y > region.originY) {
						neighbours++;
					}
					if (y < region.offsetZ) {
						neighbours += 4;
					}
					if (x > region.originX) {
						neighbours += 8;
					}
					if (x < region.spanX) {
						neighbours += 2;
					}
					LinkedNode newNode = LinkFactory.create((byte) 27, neighbours, region);
					// Appends at the tail, so nodes already on the tile keep their order.
					if (chain.chainHead != null) {
						LinkedNode node = chain.chainHead;
						while (node.next != null) {
							node = node.next;
						}
						node.next = newNode;
					} else {
						chain.chainHead = newNode;
					}
					chain.resetByte |= neighbours;
					if (added && (TextureCache.colorGrid[y][x] & 0xff000000) != 0) {
						// Keeps the last tile in scan order whose colour has a nonzero top byte,
						// not the largest value.
						maxRoot = TextureCache.colorGrid[y][x];
						rootSat = SceneRenderer.scratchShorts[y][x];
						rootBright = RegionFlags.regionBytes[y][x];
					}
					if (chain.extraRef != null
							&& chain.extraRef.depth > maxDepth) {
						maxDepth = chain.extraRef.depth;
					}
				}
			}
		}
		if (added && (maxRoot & 0xff000000) != 0) {
			for (int y = region.originY; y <= region.offsetZ; y++) {
				for (int x = region.originX; x <= region.spanX; x++) {
					// Only tiles with a zero top byte take the kept colour, saturation and
					// brightness; tiles that are already coloured stay as they are.
					if ((TextureCache.colorGrid[y][x] & 0xff000000) == 0) {
						TextureCache.colorGrid[y][x] = maxRoot;
						SceneRenderer.scratchShorts[y][x] = rootSat;
						RegionFlags.regionBytes[y][x] = rootBright;
					}
				}
			}
		}
		if (mark) {
			AnimationFrames.frames[PoolState.frameCount++] = region;
		}
		if (mark) {
			region.brightness -= maxDepth;
		}
		return true;
	}

	ModelIndex(ServerConnection archive, ResourceLoader2 fileStore,
			BigInteger exp, BigInteger mod) {
		rsaModulus = mod;
		this.fileStore = fileStore;
		rsaExponent = exp;
		this.archive = archive;
		// The index request is opened here unless isTypeSix(6) holds; initIndex retries the open
		// on each call while indexFile is null.
		if (!this.archive.isTypeSix(6)) {
			indexFile = this.archive.createRequest(255, true, (byte) 0,
					-108, 255);
		}
	}

	private final ArchiveLoader loadModel(FileStore first, int id,
			boolean async, FileStore second, boolean flag) {
		loadCount++;
		if (indexBuffer == null) {
			throw new RuntimeException();
		}
		if (!(id >= 0) || models.length <= id) {
			throw new RuntimeException();
		}
		if (models[id] != null) {
			return models[id];
		}
		// Entries start after five header bytes and the count byte, 72 bytes each: id 2 reads
		// fileId at 150 and offset at 154, then fills the 64-byte name.
		indexBuffer.position = 72 * id - -6;
		int fileId = indexBuffer.readInt(-117);
		int offset = indexBuffer.readInt(-128);
		byte[] nameBytes = new byte[64];
		if (async) {
			archive = null;
		}
		indexBuffer.readBytes(8, 0, 64, nameBytes);
		ArchiveLoader model = new ArchiveLoader(id, second, first, archive,
				fileStore, fileId, nameBytes, offset, flag);
		models[id] = model;
		return model;
	}
	final boolean initIndex(int arg0) {
		initCount++;
		if (indexBuffer != null) {
			return true;
		}
		if (indexFile == null) {
			if (archive.isTypeSix(6)) {
				return false;
			}
			indexFile = archive.createRequest(255, true, (byte) 0, 104,
					255);
		}
		if (indexFile.incomplete) {
			return false;
		}
		ByteStream indexStream = new ByteStream(indexFile.getData(38));
		// Layout is the count as an unsigned byte at offset 5, then count entries of 72 bytes;
		// everything after them is the signature block.
		indexStream.position = 5;
		int count = indexStream.readUnsignedByte((byte) -96);
		indexStream.position += 72 * count;
		byte[] rsaData = new byte[-indexStream.position + indexStream.data.length];
		indexStream.readBytes(8, 0, rsaData.length, rsaData);
		byte[] decrypted = rsaData;
		// With no exponent or no modulus, the signature bytes are compared as stored.
		if (rsaExponent != null && rsaModulus != null) {
			decrypted = new BigInteger(rsaData).modPow(rsaExponent,
					rsaModulus).toByteArray();
		}

		// a leading byte followed by the 64-byte digest
		if (decrypted.length != 65) {
			throw new RuntimeException();
		}
		byte[] digest = WorldView.digest((byte) 0, -rsaData.length
				+ (indexStream.position - 5), 5, indexStream.data);
		// Only this argument leads to the digest check and table setup; any other value returns
		// false without keeping the buffer.
		if (arg0 == -16834) {
			for (int i = 0; i < 64; i++) {
				if (decrypted[1 + i] != digest[i]) {
					throw new RuntimeException();
				}
			}
			models = new ArchiveLoader[count];
			indexBuffer = indexStream;
			return true;
		}
		return false;
	}
	final void unloadModels(int arg0) {
		unloadCount++;
		if (models == null) {
			return;
		}
		for (int i = 0; i < models.length; i++) {
			if (models[i] != null) {
				models[i].refreshPending(-31823);
			}
		}
		// Every loaded model gets refreshPending, but processQueue starts from index arg0.
		for (int i = arg0; i < models.length; i++) {
			if (models[i] != null) {
				models[i].processQueue(-13694);
			}
		}
	}
	public static void nullifyFields(byte byte0) {
		// throws ArithmeticException when the divisor is zero
		int check = 112 % ((50 - byte0) / 53);
		sharedBuffer = null;
	}
	static ActorUpdater sharedBuffer = new ActorUpdater();
}
