/**
 * Queues file-store reads and writes for one worker thread, and also carries static helpers.
 * requestResource and requestRaw build read blocks (length 3) and write blocks (length 2) and hand
 * them to enqueue. enqueue appends each block to requestQueue under its lock and wakes the worker.
 * run takes blocks from the head, does the I/O and clears incomplete on the same object the caller
 * got back. getOrRequest reads on the calling thread, but first returns the data of a queued write
 * for the same key and file. The constructor creates the queue and starts the worker, and shutdown
 * stops it.
 */
final class ResourceLoader2 implements Runnable {
	/**
	 * Callers and the worker share this queue and synchronize every access on it; it is also the
	 * monitor that run waits on.
	 */
	private NodeList requestQueue;
	static int[][] adjacencyTable;
	static int[] cachedSlots;
	static int priorityRequestCount;
	static int rawRequestCount;
	static int messageCount;
	static int flagCheckCount;
	static int cachedRequestCount;
	static int spriteLoadCount;
	static int enqueueCount;
	private Thread workerThread;
	static int findCount;
	private boolean stopRequested;
	static int runCount;
	static int shutdownCount;
	/**
	 * It goes up in enqueue and down when run takes a block, both under the queue lock, so it
	 * counts blocks queued but not yet taken.
	 */
	int pendingTasks;
	static int measureCount;

	static {
		adjacencyTable = new int[][] {
			{0, 2, 4, 6},
			{6, 0, 2, 3, 5, 3},
			{6, 0, 2, 4},
			{2, 5, 6, 1},
			{0, 2, 6},
			{6, 0, 2},
			{5, 6, 0, 1, 2, 4},
			{7, 7, 1, 2, 4, 6},
			{2, 4, 4, 7},
			{6, 6, 4, 0, 1, 1, 3, 3},
			{0, 2, 2, 6, 6, 4},
			{0, 2, 2, 3, 7, 0, 4, 3},
			{0, 2, 4, 6}
		};
	}

	/**
	 * Returns true when any bit of mask 0x34 (4, 16, 32) is set: flags 70 (0x46) share bit 4 and
	 * give true, while flags 64 give false. With a check other than 11 it calls measureString with
	 * a value that returns 29 without reading the null text.
	 */
	static final boolean hasFlagBits(int flags, byte check, int ignored) {
		flagCheckCount++;
		if (check != 11) {
			measureString(-79, null);
		}
		if ((0x34 & flags) == 0) {
			return false;
		}
		return true;
	}

	static final void showMessage(String text, boolean filter, int check, String sender, int type) {
		HuffmanCodec.searchItems(type, filter, text, -1, sender, true, -1);
		if (check != -13817) {
			hasFlagBits(70, (byte) 73, 22);
		}
		messageCount++;
	}

	/**
	 * The worker later fills this block's data and sets incomplete to false on this same object.
	 */
	final ByteBlock requestResource(int check, int key, FileStore file) {
		priorityRequestCount++;
		ByteBlock block = new ByteBlock();
		block.length = 3;
		block.urgent = false;
		if (check > -98) {
			this.getOrRequest(-20, null, (byte) -31);
		}
		block.key = key;
		block.source = file;
		this.enqueue(block, 128);
		return block;
	}

	public final void run() {
		boolean flag = client.controlFlag != 0;
		// with the control flag set, the first pass skips the stop check
		boolean skipCheck = flag;
		while (skipCheck || !this.stopRequested) {
			skipCheck = false;
			ByteBlock block;
			// Removal, the pendingTasks update and the wait all happen under the lock. Waiting
			// releases the lock until enqueue or shutdown calls notifyAll, and continue then
			// rechecks stopRequested.
			synchronized (this.requestQueue) {
				block = (ByteBlock) this.requestQueue.removeFirst(0);
				if (block != null) {
					this.pendingTasks--;
				}
				if (block == null || flag) {
					try {
						this.requestQueue.wait();
					} catch (InterruptedException e) {
					}
					continue;
				}
			}
			// The I/O runs outside the lock, so callers can keep enqueuing during file access.
			try {
				// Length 2 writes data under key. ~length == -4 holds only for length 3, which
				// reads into data. Any other length does no I/O.
				if (block.length != 2) {
					if (~block.length == -4) {
						block.data = block.source.read((byte) 21, (int) block.key);
						if (flag) {
							block.source.write(true, block.data, block.data.length, (int) block.key);
						}
					}
				} else {
					block.source.write(true, block.data, block.data.length, (int) block.key);
				}
			} catch (Exception e) {
				ErrorReporter.reportError(null, (byte) 47, e);
			}
			block.incomplete = false;
		}
		runCount++;
	}

	static final ChannelDecoder loadArchiveEntry(GroupCache cache, int check, int groupId) {
		spriteLoadCount++;
		byte[] data = cache.getGroupData((byte) 33, groupId);
		if (check > -55) {
			hasFlagBits(-1, (byte) 59, 20);
		}
		if (data == null) {
			return null;
		}
		return new ChannelDecoder(data);
	}

	/**
	 * Linear scan from index start; the first option whose value equals id is returned, and null
	 * means none matched.
	 */
	static final Sentinel findSentinelById(int start, int id) {
		boolean skipCheck = client.controlFlag != 0;
		findCount++;
		Sentinel[] options = MenuWidget.getDefaultOptions(123);
		for (int index = start; skipCheck || index < options.length; index++) {
			skipCheck = false;
			Sentinel option = options[index];
			if (option.value == id) {
				return option;
			}
		}
		return null;
	}

	/**
	 * Appending at the tail gives the worker FIFO order. Any check other than 128 also clears
	 * cachedSlots.
	 */
	private final void enqueue(ByteBlock block, int check) {
		synchronized (this.requestQueue) {
			this.requestQueue.addLast(check ^ 0xffffff2e, block);
			if (check != 128) {
				cachedSlots = null;
			}
			this.pendingTasks++;
			this.requestQueue.notifyAll();
		}
		enqueueCount++;
	}

	final ByteBlock getOrRequest(int key, FileStore file, byte check) {
		boolean skipCheck = client.controlFlag != 0;
		cachedRequestCount++;
		if (check < 12) {
			this.resetBuffers((byte) 30);
		}
		ByteBlock block = new ByteBlock();
		block.length = 1;
		synchronized (this.requestQueue) {
			// ~length == -3 means length 2, so only a queued write for the same key and the same
			// FileStore object matches. Its data lets the caller see bytes that are about to be
			// written rather than older file content.
			for (ByteBlock queued = (ByteBlock) this.requestQueue.firstNode((byte) 126); skipCheck || queued != null; queued = (ByteBlock) this.requestQueue.nextNode(0)) {
				skipCheck = false;
				if (queued.key == key && file == queued.source && ~queued.length == -3) {
					block.incomplete = false;
					block.data = queued.data;
					return block;
				}
			}
		}
		// When no queued write matches, the read runs on the calling thread outside the lock, and
		// file must not be null.
		block.data = file.read((byte) 21, key);
		block.urgent = true;
		block.incomplete = false;
		return block;
	}

	final ByteBlock requestRaw(byte[] data, int key, int check, FileStore file) {
		rawRequestCount++;
		if (check >= -34) {
			this.requestQueue = null;
		}
		ByteBlock block = new ByteBlock();
		block.urgent = false;
		block.length = 2;
		block.data = data;
		block.source = file;
		block.key = key;
		this.enqueue(block, 128);
		return block;
	}

	public static void resetBuffers(byte check) {
		if (check != -48) {
			resetBuffers((byte) -52);
		}
		adjacencyTable = null;
		cachedSlots = null;
	}

	final void shutdown(byte check) {
		shutdownCount++;
		// The flag is set before notifyAll, so a worker woken from wait exits at its next check;
		// blocks still queued at that point stay unprocessed.
		this.stopRequested = true;
		synchronized (this.requestQueue) {
			this.requestQueue.notifyAll();
		}
		// A check of 46 or less returns without waiting; otherwise the caller blocks until run
		// returns.
		if (check <= 46) {
			return;
		}
		try {
			this.workerThread.join();
		} catch (InterruptedException e) {
		}
		this.workerThread = null;
	}

	final static boolean isTileClear(int plane, int tileX, int tileZ, int wallMask) {
		if (!TileVisibility.isWalkable(plane, tileX, tileZ)) {
			return false;
		}
		int worldX = tileX << SceneConfig.tileShift;
		int worldZ = tileZ << SceneConfig.tileShift;
		// At tile shift 7 (where tile 3 maps to world 384), lowerY, upperY and topY are the ground
		// height minus one, then minus 120, 230 and 238. Each step of shift above 7 doubles these
		// offsets.
		int groundY = -1 + WidgetUtil.widgets[plane].heightAt(tileX, tileZ);
		int lowerY = groundY - (120 << -7 + SceneConfig.tileShift);
		int upperY = groundY - (230 << -7 + SceneConfig.tileShift);
		int topY = groundY - (238 << -7 + SceneConfig.tileShift);
		// Mask 1 tests three points along the edge at worldX. The ground row is tested only when
		// DefinitionCache.spare < worldX, the lower row only above plane 0, and the upper row
		// always.
		if (wallMask == 1) {
			if (DefinitionCache.spare < worldX) {
				if (!CollisionTester.testPoint(worldX, groundY, worldZ)) {
					return false;
				}
				if (!CollisionTester.testPoint(worldX, groundY, worldZ + Caches.spareA)) {
					return false;
				}
				if (!CollisionTester.testPoint(worldX, groundY, worldZ + SpriteTile.cycleCount)) {
					return false;
				}
			}
			if (plane > 0) {
				if (!CollisionTester.testPoint(worldX, lowerY, worldZ)) {
					return false;
				}
				if (!CollisionTester.testPoint(worldX, lowerY, worldZ + Caches.spareA)) {
					return false;
				}
				if (!CollisionTester.testPoint(worldX, lowerY, worldZ + SpriteTile.cycleCount)) {
					return false;
				}
			}
			if (!CollisionTester.testPoint(worldX, upperY, worldZ)) {
				return false;
			}
			if (!CollisionTester.testPoint(worldX, upperY, worldZ + Caches.spareA)) {
				return false;
			}
			if (!CollisionTester.testPoint(worldX, upperY, worldZ + SpriteTile.cycleCount)) {
				return false;
			}
			return true;
		}
		// Mask 2 uses the edge at worldZ + cycleCount; its ground row is tested only when worldZ <
		// Texture3D.counter.
		if (wallMask == 2) {
			if (worldZ < Texture3D.counter) {
				if (!CollisionTester.testPoint(worldX, groundY, worldZ + SpriteTile.cycleCount)) {
					return false;
				}
				if (!CollisionTester.testPoint(worldX + Caches.spareA, groundY, worldZ + SpriteTile.cycleCount)) {
					return false;
				}
				if (!CollisionTester.testPoint(worldX + SpriteTile.cycleCount, groundY, worldZ + SpriteTile.cycleCount)) {
					return false;
				}
			}
			if (plane > 0) {
				if (!CollisionTester.testPoint(worldX, lowerY, worldZ + SpriteTile.cycleCount)) {
					return false;
				}
				if (!CollisionTester.testPoint(worldX + Caches.spareA, lowerY, worldZ + SpriteTile.cycleCount)) {
					return false;
				}
				if (!CollisionTester.testPoint(worldX + SpriteTile.cycleCount, lowerY, worldZ + SpriteTile.cycleCount)) {
					return false;
				}
			}
			if (!CollisionTester.testPoint(worldX, upperY, worldZ + SpriteTile.cycleCount)) {
				return false;
			}
			if (!CollisionTester.testPoint(worldX + Caches.spareA, upperY, worldZ + SpriteTile.cycleCount)) {
				return false;
			}
			if (!CollisionTester.testPoint(worldX + SpriteTile.cycleCount, upperY, worldZ + SpriteTile.cycleCount)) {
				return false;
			}
			return true;
		}
		if (wallMask == 4) {
			// ~worldX > ~spare means worldX < spare: 3 and 5 give -4 > -6.
			if (~worldX > ~DefinitionCache.spare) {
				if (!CollisionTester.testPoint(worldX + SpriteTile.cycleCount, groundY, worldZ)) {
					return false;
				}
				if (!CollisionTester.testPoint(worldX + SpriteTile.cycleCount, groundY, worldZ + Caches.spareA)) {
					return false;
				}
				if (!CollisionTester.testPoint(worldX + SpriteTile.cycleCount, groundY, worldZ + SpriteTile.cycleCount)) {
					return false;
				}
			}
			if (plane > 0) {
				if (!CollisionTester.testPoint(worldX + SpriteTile.cycleCount, lowerY, worldZ)) {
					return false;
				}
				if (!CollisionTester.testPoint(worldX + SpriteTile.cycleCount, lowerY, worldZ + Caches.spareA)) {
					return false;
				}
				if (!CollisionTester.testPoint(worldX + SpriteTile.cycleCount, lowerY, worldZ + SpriteTile.cycleCount)) {
					return false;
				}
			}
			if (!CollisionTester.testPoint(worldX + SpriteTile.cycleCount, upperY, worldZ)) {
				return false;
			}
			if (!CollisionTester.testPoint(worldX + SpriteTile.cycleCount, upperY, worldZ + Caches.spareA)) {
				return false;
			}
			if (!CollisionTester.testPoint(worldX + SpriteTile.cycleCount, upperY, worldZ + SpriteTile.cycleCount)) {
				return false;
			}
			return true;
		}
		if (wallMask == 8) {
			if (worldZ > Texture3D.counter) {
				if (!CollisionTester.testPoint(worldX, groundY, worldZ)) {
					return false;
				}
				if (!CollisionTester.testPoint(worldX + Caches.spareA, groundY, worldZ)) {
					return false;
				}
				if (!CollisionTester.testPoint(worldX + SpriteTile.cycleCount, groundY, worldZ)) {
					return false;
				}
			}
			if (plane > 0) {
				if (!CollisionTester.testPoint(worldX, lowerY, worldZ)) {
					return false;
				}
				if (!CollisionTester.testPoint(worldX + Caches.spareA, lowerY, worldZ)) {
					return false;
				}
				if (!CollisionTester.testPoint(worldX + SpriteTile.cycleCount, lowerY, worldZ)) {
					return false;
				}
			}
			if (!CollisionTester.testPoint(worldX, upperY, worldZ)) {
				return false;
			}
			if (!CollisionTester.testPoint(worldX + Caches.spareA, upperY, worldZ)) {
				return false;
			}
			if (!CollisionTester.testPoint(worldX + SpriteTile.cycleCount, upperY, worldZ)) {
				return false;
			}
			return true;
		}
		// Masks are compared with ==, so combined values such as 3 land here. Every remaining mask
		// first needs this point at topY, offset by spareA on both axes.
		if (!CollisionTester.testPoint(worldX + Caches.spareA, topY, worldZ + Caches.spareA)) {
			return false;
		}
		// Masks 16, 32, 64 and 128 each add one upperY corner, and any other mask returns true
		// once the topY point passes.
		if (wallMask == 16) {
			if (!CollisionTester.testPoint(worldX, upperY, worldZ + SpriteTile.cycleCount)) {
				return false;
			}
			return true;
		}
		if (wallMask == 32) {
			if (!CollisionTester.testPoint(worldX + SpriteTile.cycleCount, upperY, worldZ + SpriteTile.cycleCount)) {
				return false;
			}
			return true;
		}
		if (wallMask == 64) {
			if (!CollisionTester.testPoint(worldX + SpriteTile.cycleCount, upperY, worldZ)) {
				return false;
			}
			return true;
		}
		if (wallMask == 128) {
			if (!CollisionTester.testPoint(worldX, upperY, worldZ)) {
				return false;
			}
			return true;
		}
		return true;
	}

	static final int measureString(int check, String text) {
		// Any check other than 1 returns 29 without reading text. Check 1 gives length plus one,
		// so "abc" gives 4.
		if (check != 1) {
			return 29;
		}
		measureCount++;
		return 1 + text.length();
	}

	ResourceLoader2(Platform context) {
		boolean skipCheck = client.controlFlag != 0;
		this.requestQueue = new NodeList();
		this.stopRequested = false;
		this.pendingTasks = 0;
		Connection request = context.startThread(5, this, (byte) -122);
		while (true) {
			// ~status == -1 holds for status 0, so the loop polls every 10 ms until the start
			// request leaves that state. Status 2 throws, and any other status supplies the
			// Thread.
			if (skipCheck || ~request.status == -1) {
				skipCheck = false;
				ThreadUtil.sleep(-1, 10L);
				continue;
			}
			if (request.status == 2) {
				throw new RuntimeException();
			}
			this.workerThread = (Thread) request.result;
			break;
		}
	}
}
