/**
 * Loads the records of one archive, checks each one and keeps a copy in a local FileStore when one
 * is given. getEntry first fetches and parses the FrameArchive index, from the index store or from
 * the ServerConnection under archive 255. loadRecord then serves single records from the data
 * store or the connection, checks them against that index, and records the outcome in recordFlags.
 * Repeated processQueue calls first read every record back from the data store, then fetch from
 * the connection whatever is still bad, while apply and refreshPending work a separate queue of
 * chosen records. Several static drawing, pooling and input helpers share the class.
 */
final class ArchiveLoader extends SceneSource {
	// Takes a pick table of the frame just drawn off CodecWrapper.pending (SceneRenderer2.renderScene).
	static final void releaseBuffer(byte check, MatchTable table) {
		table.unlink(check);
	}

	/**
	 * Cleared by resetCache(0), and by sendMessage, drawSprites and getLoadedCount depending on
	 * their guard arguments.
	 */
	static IntCache sharedCache = new IntCache(6, -2);
	/**
	 * Live CacheRequest objects keyed by record id; urgent requests stay here after they are
	 * served, and loadRecord unlinks the others once they have been checked.
	 */
	private NodeCache recordCache = new NodeCache(16);
	private ServerConnection loaderService;
	/**
	 * Position of processQueue's index scan; it persists across calls, so a scan that stops early
	 * resumes at the same record.
	 */
	private int scanIndex = 0;
	private byte[] indexData;
	private FileStore indexStore;
	/**
	 * Per-record state, allocated when the index loads with a data store present: 0 not yet
	 * checked, 1 validated and held in the data store, -1 the stored copy failed its check.
	 */
	private byte[] recordFlags;
	private int maxRecords;
	private FileStore dataStore;
	/**
	 * Parsed archive index, null until getEntry succeeds; originX holds per-record CRCs, keys
	 * optional 64-byte digests, heights the versions, and a zero width marks an id to skip.
	 */
	private FrameArchive index;
	/**
	 * Counts ids whose flag first became 1; reset to 0 when the index loads.
	 */
	private int loadedCount = 0;
	/**
	 * Outstanding request for the raw index, cleared once the index parses.
	 */
	private CacheRequest indexRecord;
	private ResourceLoader2 decoder;
	private int expectedCrc;
	/**
	 * Record ids added by apply and worked off by refreshPending.
	 */
	private ActorUpdater pendingQueue = new ActorUpdater();
	/**
	 * Set by markPending; once the first pass is over and this is set, processQueue fetches
	 * records not flagged 1 from the connection.
	 */
	private boolean dirty;
	/**
	 * Time in milliseconds from FrameRenderer.getCurrentTime before which processQueue skips its
	 * request sweep.
	 */
	private long nextRetryTime = 0L;
	private int archiveId;
	private boolean retryEnabled;
	/**
	 * True from construction when a data store exists, until processQueue has checked every
	 * indexed record against the store.
	 */
	private boolean hasPendingRequests;
	private ActorUpdater retryQueue;
	static int getColorCalls;
	static int loadRecordCalls;
	static int getLoadedCountCalls;
	static int getCapacityCalls;
	static int refreshPendingCalls;
	static int getIndexSizeCalls;
	static int getStatusCalls;
	static int probeCalls;
	static int updateFocusCalls;
	static int markPendingCalls;
	static int sendMessageCalls;
	static int getEntryCalls;
	static int drawSpritesCalls;
	static int applyCalls;
	static int processQueueCalls;
	static int readBytesCalls;
	static int recycleCalls;

	/**
	 * Asks processQueue to fetch bad records again and creates the retry queue if needed; any mode
	 * other than 2 also drops the data store, so later mode 0 loads go straight to the connection.
	 * Does nothing without a data store.
	 */
	final void markPending(int mode) {
		++markPendingCalls;
		if(this.dataStore != null) {
			this.dirty = true;
			if(this.retryQueue == null) {
				this.retryQueue = new ActorUpdater();
			}

			if(mode != 2) {
				this.dataStore = null;
			}

		}
	}

	public static void resetCache(int mode) {
		if(mode == 0) {
			sharedCache = null;
		}
	}

	/**
	 * Before the index loads, reports the index request's getPercent progress, or 0 when no
	 * request is out.
	 */
	final int getStatus(byte check) {
		++getStatusCalls;
		if(this.getEntry((byte)84) == null) {
			return this.indexRecord == null?0:this.indexRecord.getPercent(-82);
		} else {
			return check != -16?48:100;
		}
	}

	/**
	 * Builds a message through EffectFactory and queues it; the text is set on the object after it
	 * has been queued.
	 */
	static final void sendMessage(int type, boolean keep, String text) {
		if(!keep) {
			sharedCache = null;
		}

		++sendMessageCalls;
		ClipBoundsY message = EffectFactory.create(1248116640, type, 2);
		message.enqueue(12142);
		message.stringValue = text;
	}

	/**
	 * Walks the active label queue once: a label whose expiry cycle has come is unlinked, every
	 * other one is projected into the viewport and its text drawn at the projected point plus the
	 * offsets.
	 */
	static final void drawSprites(int zoom, int angle, int width, int guard, int offsetX, int height, int offsetY) {
		int flag = client.flowFlag;
		++drawSpritesCalls;
		LabelEntry entry = (LabelEntry)LabelQueues.active.peekFirst((byte)-112);
		int checkNext;
		if(flag != 0) {
			checkNext = 0;
		} else {
			checkNext = 1;
		}

		while(true) {
			if(checkNext != 0) {
				if(entry == null) {
					if(guard < 16) {
						sharedCache = null;
					}

					return;
				}

				checkNext = 0;
				continue;
			}

			draw: {
				if(GameClock.cycle >= entry.expiresAt) {
					entry.unlink(3553);
					if(flag == 0) {
						break draw;
					}
				}

				// The width and height shift counts mask to 1, so the projection gets half the
				// viewport size.
				// LandscapeGrid.queueLabel keeps the tile x in size, the tile z in x and the height in y.
				SceneProjector.project((byte)-105, entry.y * 2, 256 + (entry.size << 1758004329), 256 + (entry.x << -21448119), angle, width >> -1678599423, entry.land, zoom, height >> -762162751);
				// ORing 0xff000000 forces full alpha, so a label colour such as 0x00ff00 is drawn
				// opaque.
				SpriteHolder.spriteCache.drawText(offsetX + TileWalkChecker.scratch[0], 0, entry.text, TileWalkChecker.scratch[1] + offsetY, entry.colour | 0xff000000, -28812);
			}

			entry = (LabelEntry)LabelQueues.active.peekNext((byte)-82);
			checkNext = 1;
		}
	}

	/**
	 * Returns the validated request for recordId, or null while it is loading, when fetch is
	 * false, or when it fails. Mode 0 reads from the data store unless the record is flagged -1,
	 * and otherwise asks the connection urgently; mode 1 reads from the data store only; mode 2
	 * asks the connection non-urgently and needs a data store and a -1 flag. Any other mode, or a
	 * missing precondition, throws.
	 */
	private final CacheRequest loadRecord(int mode, int recordId, boolean fetch) {
		int flag = client.flowFlag;
		++loadRecordCalls;
		CacheRequest request = (CacheRequest)this.recordCache.findByKey(115, recordId);
		// A non-urgent request still loading is dropped when a mode 0 caller needs the record, so
		// an urgent one replaces it.
		if(request != null && mode == 0 && !request.urgent && request.incomplete) {
			request.unlink(30604);
			request = null;
		}

		if(request == null) {
			create: {
				if(mode == 0) {
					if(this.dataStore != null && this.recordFlags[recordId] != -1) {
						request = this.decoder.getOrRequest(recordId, this.dataStore, (byte)33);
						if(flag == 0) {
							break create;
						}
					}

					// When the connection reports isTypeSix no request is made and the call
					// returns null.
					if(this.loaderService.isTypeSix(6)) {
						return null;
					}

					request = this.loaderService.createRequest(recordId, true, (byte)2, 123, this.archiveId);
					if(flag == 0) {
						break create;
					}
				}

				if(mode != 1) {
					if(mode != 2) {
						throw new RuntimeException();
					}

					if(this.dataStore == null) {
						throw new RuntimeException();
					}

					if(this.recordFlags[recordId] != -1) {
						throw new RuntimeException();
					}

					// Mode 2 makes no request while the connection reports isReady.
					if(this.loaderService.isReady((byte)-127)) {
						return null;
					}

					request = this.loaderService.createRequest(recordId, false, (byte)2, 106, this.archiveId);
					if(flag != 0) {
						return null;
					}
				} else {
					if(this.dataStore == null) {
						throw new RuntimeException();
					}

					request = this.decoder.requestResource(-123, recordId, this.dataStore);
				}
			}

			// New requests are cached before they finish, so later calls for the same id poll the
			// same request.
			this.recordCache.put(recordId, 109, request);
		}

		// With fetch false the call only starts the load.
		if(!fetch) {
			return null;
		} else if(request.incomplete) {
			return null;
		}

		byte[] data = request.getData(77);
		// Data from a request that is not a ByteBlock is checked against the index before the
		// version is added and it is written to the data store.
		if(!(request instanceof ByteBlock)) {
			try {
				if(data == null || data.length <= 2) {
					throw new RuntimeException();
				}

				Checksums.crc.reset();
				// The CRC covers all but the last two bytes, which hold the version trailer.
				Checksums.crc.update(data, 0, -2 + data.length);
				if((int)Checksums.crc.getValue() != this.index.originX[recordId]) {
					throw new RuntimeException();
				}

				// When the index has a digest for this record, all 64 bytes of WorldView.digest
				// over the same range must match.
				if(this.index.keys != null && this.index.keys[recordId] != null) {
					byte[] expected = this.index.keys[recordId];
					byte[] actual = WorldView.digest((byte)0, -2 + data.length, 0, data);
					int i = 0;
					int checkNext;
					if(flag != 0) {
						checkNext = 0;
					} else {
						checkNext = 1;
					}

					while(true) {
						if(checkNext != 0) {
							if(i >= 64) {
								break;
							}

							checkNext = 0;
						} else {
							if(expected[i] != actual[i]) {
								throw new RuntimeException();
							}

							++i;
							checkNext = 1;
						}
					}
				}

				// A record that passes resets the connection's error count and state.
				this.loaderService.errorCount = 0;
				this.loaderService.connectionState = 0;
			} catch (RuntimeException e) {
				// A bad record resets the connection and drops the request; an urgent one is
				// requested again so the caller still gets it on a later call.
				this.loaderService.resetConnection(126);
				request.unlink(30604);
				if(request.urgent && !this.loaderService.isTypeSix(6)) {
					StreamReader retry = this.loaderService.createRequest(recordId, true, (byte)2, 85, this.archiveId);
					this.recordCache.put(recordId, 123, retry);
				}

				return null;
			}

			// The last two bytes carry the record's version before it is stored.
			data[data.length - 2] = (byte)(this.index.heights[recordId] >>> -1761601368);
			data[-1 + data.length] = (byte)this.index.heights[recordId];
			if(this.dataStore != null) {
				this.decoder.requestRaw(data, recordId, -65, this.dataStore);
				// loadedCount rises only on the first change to 1, so a record stored twice counts
				// once.
				if(this.recordFlags[recordId] != 1) {
					++this.loadedCount;
					this.recordFlags[recordId] = 1;
				}
			}

			// Urgent requests stay in recordCache; the others are removed once served.
			if(!request.urgent) {
				request.unlink(30604);
			}

			return request;
		}

		// ByteBlock data must pass the same CRC and digest checks and also carry a trailer equal
		// to the index version, so a copy stored under another version fails.
		try {
			if(data != null && data.length > 2) {
				Checksums.crc.reset();
				Checksums.crc.update(data, 0, -2 + data.length);
				int checksum = (int)Checksums.crc.getValue();
				if(this.index.originX[recordId] != checksum) {
					throw new RuntimeException();
				}

				if(this.index.keys != null && this.index.keys[recordId] != null) {
					byte[] expected = this.index.keys[recordId];
					byte[] actual = WorldView.digest((byte)0, -2 + data.length, 0, data);
					int i = 0;
					int checkNext;
					if(flag != 0) {
						checkNext = 0;
					} else {
						checkNext = 1;
					}

					while(true) {
						if(checkNext != 0) {
							if(i >= 64) {
								break;
							}

							checkNext = 0;
						} else {
							if(actual[i] != expected[i]) {
								throw new RuntimeException();
							}

							++i;
							checkNext = 1;
						}
					}
				}

				// Rebuilds the 16-bit trailer (the shift masks to 8) and compares it with the low
				// 16 bits of the version; bytes 0x12, 0x34 match version 0x1234.
				if((0xff00 & data[-2 + data.length] << -620110104) + (data[-1 + data.length] & 0xff) != (0xffff & this.index.heights[recordId])) {
					throw new RuntimeException();
				}

				if(this.recordFlags[recordId] != 1) {
					++this.loadedCount;
					this.recordFlags[recordId] = 1;
				}

				if(!request.urgent) {
					request.unlink(30604);
				}

				return request;
			}

			throw new RuntimeException();
		} catch (Exception e) {
			// A failed stored copy is flagged -1, which sends later mode 0 loads to the connection
			// and makes the record a target for mode 2 fetches.
			this.recordFlags[recordId] = -1;
			request.unlink(30604);
			if(request.urgent && !this.loaderService.isTypeSix(6)) {
				StreamReader retry = this.loaderService.createRequest(recordId, true, (byte)2, -26, this.archiveId);
				this.recordCache.put(recordId, -38, retry);
			}

			return null;
		}
	}

	/**
	 * Once the first pass is over, returns the index entry count; during it, returns the key at
	 * the head of the retry queue, or 0 when that queue is empty.
	 */
	final int getIndexSize(byte check) {
		++getIndexSizeCalls;
		if(this.index == null) {
			return 0;
		}

		int guard = 107 % ((check - 3) / 44);
		if(!this.hasPendingRequests) {
			return this.index.entryCount;
		}

		CacheNode2 node = this.retryQueue.head((byte)68);
		if(node == null) {
			return 0;
		}

		return (int)node.key;
	}

	/**
	 * Works through the ids added by apply: an id out of range or with zero width is dropped, a
	 * flag of 0 triggers a data store read, a flag of -1 a connection fetch, and the id leaves the
	 * queue once its flag is 1. Needs the retry queue and a loaded index.
	 */
	final void refreshPending(int mode) {
		int flag = client.flowFlag;
		++refreshPendingCalls;
		if(this.retryQueue == null) {
			return;
		}

		if(this.getEntry((byte)84) == null) {
			return;
		}

		if(mode != -31823) {
			this.loaderService = null;
		}

		CacheNode2 node = this.pendingQueue.head((byte)99);
		int checkNext;
		if(flag != 0) {
			checkNext = 0;
		} else {
			checkNext = 1;
		}

		while(true) {
			if(checkNext != 0) {
				if(node == null) {
					return;
				}

				checkNext = 0;
				continue;
			}

			int recordId = (int)node.key;
			handle: {
				if(recordId < 0 || this.index.groupCount <= recordId || this.index.widths[recordId] == 0) {
					node.unlink(30604);
					if(flag == 0) {
						break handle;
					}
				}

				// The checks run in order, so a store read that sets -1 during this call is
				// followed at once by a mode 2 fetch.
				if(this.recordFlags[recordId] == 0) {
					this.loadRecord(1, recordId, true);
				}

				if(this.recordFlags[recordId] == -1) {
					this.loadRecord(2, recordId, true);
				}

				if(this.recordFlags[recordId] == 1) {
					node.unlink(30604);
				}
			}

			node = this.pendingQueue.next(-20740);
			checkNext = 1;
		}
	}

	/**
	 * Returns the parsed index, starting and polling its request as needed, and null until it is
	 * ready. The constructor takes the first request from the index store when there is one; every
	 * new request here goes to the connection as record archiveId of archive 255.
	 */
	final FrameArchive getEntry(byte check) {
		int flag = client.flowFlag;
		++getEntryCalls;
		if(this.index != null) {
			return this.index;
		}

		if(this.indexRecord == null) {
			if(this.loaderService.isTypeSix(6)) {
				return null;
			}

			this.indexRecord = this.loaderService.createRequest(this.archiveId, true, (byte)0, -42, 255);
		}

		if(this.indexRecord.incomplete) {
			return null;
		}

		byte[] data = this.indexRecord.getData(check - 179);
		if(check != 84) {
			return null;
		}

		decode: {
			// Index data from a request that is not a ByteBlock is parsed and, when an index store
			// exists, written back to it.
			if(!(this.indexRecord instanceof ByteBlock)) {
				try {
					if(data == null) {
						throw new RuntimeException();
					}

					this.index = new FrameArchive(data, this.maxRecords, this.indexData);
				} catch (RuntimeException e) {
					// On a parse failure the connection is reset and the index requested again,
					// unless isTypeSix holds, in which case the request is only cleared so a later
					// call starts a new one.
					this.loaderService.resetConnection(check + 40);
					this.index = null;
					if(this.loaderService.isTypeSix(check - 78)) {
						this.indexRecord = null;
						if(flag == 0) {
							return null;
						}
					}

					this.indexRecord = this.loaderService.createRequest(this.archiveId, true, (byte)0, check - 198, 255);
					return null;
				}

				if(this.indexStore == null) {
					break decode;
				}

				this.decoder.requestRaw(data, this.archiveId, -121, this.indexStore);
				if(flag == 0) {
					break decode;
				}
			}

			try {
				if(data == null) {
					throw new RuntimeException();
				}

				// ByteBlock index data must also carry the expected version; otherwise it is
				// fetched from the connection.
				this.index = new FrameArchive(data, this.maxRecords, this.indexData);
				if(this.index.version != this.expectedCrc) {
					throw new RuntimeException();
				}
			} catch (RuntimeException e) {
				this.index = null;
				if(this.loaderService.isTypeSix(6)) {
					this.indexRecord = null;
					if(flag == 0) {
						return null;
					}
				}

				this.indexRecord = this.loaderService.createRequest(this.archiveId, true, (byte)0, -28, 255);
				return null;
			}
		}

		// A new recordFlags array leaves every record at 0, so the first processQueue pass reads
		// each one from the data store.
		this.indexRecord = null;
		if(this.dataStore != null) {
			this.recordFlags = new byte[this.index.groupCount];
			this.loadedCount = 0;
		}

		return this.index;
	}

	/**
	 * Progress of the cached request for recordId, or 0 when none is cached.
	 */
	final int probe(int recordId, boolean check) {
		++probeCalls;
		if(!check) {
			return -74;
		} else {
			CacheRequest request = (CacheRequest)this.recordCache.findByKey(99, recordId);
			return request != null?request.getPercent(-94):0;
		}
	}

	/**
	 * Loads and validates the record in the given mode and returns its bytes, removing the request
	 * from recordCache so the next call loads again; null while loading or on failure.
	 */
	final byte[] readBytes(int recordId, int mode) {
		++readBytesCalls;
		CacheRequest request = this.loadRecord(mode, recordId, true);
		if(request == null) {
			return null;
		} else {
			byte[] data = request.getData(mode ^ 0xffffffbb);
			request.unlink(30604);
			return data;
		}
	}

	/**
	 * Adds recordId to the pending queue unless it is already there; the duplicate check scans the
	 * whole queue. Does nothing without a data store.
	 */
	final void apply(boolean check, int recordId) {
		int flag = client.flowFlag;
		++applyCalls;
		if(!check) {
			this.readBytes(2, 97);
		}

		if(this.dataStore == null) {
			return;
		}

		CacheNode2 node = this.pendingQueue.head((byte)115);
		int checkNext;
		if(flag != 0) {
			checkNext = 0;
		} else {
			checkNext = 1;
		}

		while(true) {
			if(checkNext != 0) {
				if(node == null) {
					CacheNode2 added = new CacheNode2();
					added.key = recordId;
					this.pendingQueue.addTail(added, 31316);
					return;
				}

				checkNext = 0;
				continue;
			}

			if((long)recordId == node.key) {
				return;
			}

			node = this.pendingQueue.next(-20740);
			checkNext = 1;
		}
	}

	/**
	 * Index entry count, or 0 before the index loads.
	 */
	final int getCapacity(byte check) {
		int guard = 72 / ((check - 56) / 56);
		++getCapacityCalls;
		if(this.index == null) {
			return 0;
		}

		return this.index.entryCount;
	}

	/**
	 * Types 4 and 5 take a weight picked by the low two bits of index, so index 6 reads
	 * weights[2]; any other type gives 256.
	 */
	static final int getColor(int check, int index, int type) {
		++getColorCalls;
		if(check <= 96) {
			resetCache(37);
		}

		return type != 4 && type != 5?256:Interpolator.weights[3 & index];
	}

	/**
	 * Number of records flagged 1 since the index loaded.
	 */
	final int getLoadedCount(byte check) {
		if(check != 1) {
			sharedCache = null;
		}

		++getLoadedCountCalls;
		return this.loadedCount;
	}

	/**
	 * Detaches the list from its owner and, when guard is positive, clears the inUse mark of every
	 * slot before pooling it; a guard of 0 or less skips the clearing and the pooling.
	 */
	static final void recycle(byte guard, PooledList list) {
		int flag = client.flowFlag;
		list.owner = null;
		++recycleCalls;
		int length = list.slots.length;
		if(guard <= 0) {
			return;
		}

		int i = 0;
		int clearNext;
		if(flag != 0) {
			clearNext = 1;
		} else {
			clearNext = 0;
		}

		while(true) {
			if(clearNext != 0) {
				list.slots[i].inUse = false;
				++i;
				clearNext = 0;
				continue;
			}

			if(length <= i) {
				// Return the list to the pool for its size, at most 200 per pool.
				synchronized(BatchPools.pools) {
					if(BatchPools.pools.length > length && PoolUsage.counts[length] < 200) {
						BatchPools.pools[length].release(4, list);
						PoolUsage.counts[length]++;
					}
				}

				return;
			}

			clearNext = 1;
		}
	}

	/**
	 * Acts on the front queued action. While a widget is active or the drag timer runs, the cursor
	 * mode is set and the object is only stored in FocusState.target; otherwise
	 * ConfigFlags.activate gets it with the action's target and argument. The object comes one
	 * level deeper in the interface tree when the advanced option is on, key 81 is down and
	 * Input2.level exceeds 2.
	 */
	static final void updateFocus(int guard) {
		++updateFocusCalls;
		if(guard != -2) {
			return;
		}

		QueuedAction action = (QueuedAction)ActionQueue.pending.front((byte)81);
		boolean dragging = ClientStateProbe.activeWidget != null || DragTimer.ticks > 0;
		if(dragging) {
			CursorMode.state = 1;
		}

		if(GameOptions.advanced && Keyboard.instance.isKeyDown(81, -122) && Input2.level > 2) {
			if(dragging) {
				FocusState.target = (ObjectDefinition)InterfaceRoot.root.child.child.child;
				return;
			}

			ConfigFlags.activate((ObjectDefinition)InterfaceRoot.root.child.child.child, action.getTarget((byte)-31), guard ^ 0x77, action.getArgument(guard + 3));
			return;
		}

		if(!dragging) {
			ConfigFlags.activate((ObjectDefinition)InterfaceRoot.root.child.child, action.getTarget((byte)-31), guard ^ 0x6f, action.getArgument(1));
			return;
		}

		FocusState.target = (ObjectDefinition)InterfaceRoot.root.child.child;
	}

	/**
	 * Each call does one slice of background work. During the first pass it reads queued, then all
	 * indexed, records from the data store; afterwards, while dirty, it fetches records not
	 * flagged 1 from the connection; when neither holds, the retry queue is released. It then ages
	 * cached requests.
	 */
	final void processQueue(int mode) {
		int flag = client.flowFlag;
		++processQueueCalls;
		if(mode != -13694) {
			this.loadedCount = -44;
		}

		queues: {
			if(this.retryQueue != null) {
				if(this.getEntry((byte)84) == null) {
					return;
				}

				if(!this.hasPendingRequests) {
					if(!this.dirty) {
						this.retryQueue = null;
						if(flag == 0) {
							break queues;
						}
					}

					// Check queued records first, then scan the index for records still missing.
					boolean complete = true;
					CacheNode2 node = this.retryQueue.head((byte)83);
					int checkNext;
					if(flag != 0) {
						checkNext = 0;
					} else {
						checkNext = 1;
					}

					while(true) {
						if(checkNext != 0) {
							if(node == null) {
								int scanCheck;
								if(flag != 0) {
									scanCheck = 0;
								} else {
									scanCheck = 1;
								}

								while(true) {
									if(scanCheck == 0) {
										if(this.index.widths[this.scanIndex] == 0) {
											++this.scanIndex;
											if(flag == 0) {
												scanCheck = 1;
												continue;
											}
										}

										// The scan pauses, with scanIndex kept, while the
										// connection reports isReady.
										if(this.loaderService.isReady((byte)-123)) {
											complete = false;
											if(flag == 0) {
												break;
											}
										}

										if(this.recordFlags[this.scanIndex] != 1) {
											this.loadRecord(2, this.scanIndex, true);
										}

										if(this.recordFlags[this.scanIndex] != 1) {
											CacheNode2 entry = new CacheNode2();
											entry.key = this.scanIndex;
											complete = false;
											this.retryQueue.addTail(entry, 31316);
										}

										++this.scanIndex;
										scanCheck = 1;
										continue;
									}

									if(this.index.widths.length <= this.scanIndex) {
										break;
									}

									scanCheck = 0;
								}

								// A scan that leaves nothing behind clears dirty and rewinds
								// scanIndex, so the next markPending scans from record 0.
								if(complete) {
									this.dirty = false;
									this.scanIndex = 0;
									if(flag != 0) {
										break;
									}
								}

								break queues;
							}

							checkNext = 0;
						} else {
							int recordId = (int)node.key;
							if(this.recordFlags[recordId] != 1) {
								this.loadRecord(2, recordId, true);
							}

							if(this.recordFlags[recordId] == 1) {
								node.unlink(30604);
								if(flag != 0) {
									complete = false;
								}
							} else {
								complete = false;
							}

							node = this.retryQueue.next(mode ^ 0x647e);
							checkNext = 1;
						}
					}
				}

				// First pass: queued ids are read from the data store again and leave the queue
				// once their flag is no longer 0.
				boolean complete = true;
				CacheNode2 node = this.retryQueue.head((byte)105);
				int checkNext;
				if(flag != 0) {
					checkNext = 0;
				} else {
					checkNext = 1;
				}

				while(true) {
					if(checkNext != 0) {
						if(node == null) {
							int scanCheck;
							if(flag != 0) {
								scanCheck = 0;
							} else {
								scanCheck = 1;
							}

							while(true) {
								if(scanCheck == 0) {
									if(this.index.widths[this.scanIndex] == 0) {
										++this.scanIndex;
										if(flag == 0) {
											scanCheck = 1;
											continue;
										}
									}

									// The scan pauses while the decoder holds 250 or more tasks;
									// stopped at scanIndex 40, the next call starts again at 40.
									if(this.decoder.pendingTasks >= 250) {
										complete = false;
										if(flag == 0) {
											break;
										}
									}

									if(this.recordFlags[this.scanIndex] == 0) {
										this.loadRecord(1, this.scanIndex, true);
									}

									if(this.recordFlags[this.scanIndex] == 0) {
										CacheNode2 entry = new CacheNode2();
										entry.key = this.scanIndex;
										complete = false;
										this.retryQueue.addTail(entry, mode ^ 0xffffb0d6);
									}

									++this.scanIndex;
									scanCheck = 1;
									continue;
								}

								if(this.index.widths.length <= this.scanIndex) {
									break;
								}

								scanCheck = 0;
							}

							// Only a scan that left no record at 0 ends the first pass.
							if(complete) {
								this.hasPendingRequests = false;
								this.scanIndex = 0;
							}

							break;
						}

						checkNext = 0;
					} else {
						int recordId = (int)node.key;
						if(this.recordFlags[recordId] == 0) {
							this.loadRecord(1, recordId, true);
						}

						if(this.recordFlags[recordId] == 0) {
							complete = false;
							if(flag != 0) {
								node.unlink(30604);
							}
						} else {
							node.unlink(30604);
						}

						node = this.retryQueue.next(mode - 7046);
						checkNext = 1;
					}
				}
			}
		}

		// Once a second: drop cached requests that were already marked stale, mark the rest.
		if(this.retryEnabled && FrameRenderer.getCurrentTime(0) >= this.nextRetryTime) {
			// A finished request is marked stale on one sweep and removed on the next, so it stays
			// cached for one to two sweeps.
			CacheRequest request = (CacheRequest)this.recordCache.nextNode(-107);
			int checkNext;
			if(flag != 0) {
				checkNext = 0;
			} else {
				checkNext = 1;
			}

			while(true) {
				if(checkNext != 0) {
					if(request == null) {
						this.nextRetryTime = FrameRenderer.getCurrentTime(0) + 1000L;
						return;
					}

					checkNext = 0;
				} else {
					if(!request.incomplete) {
						if(request.stale) {
							if(!request.urgent) {
								throw new RuntimeException();
							}

							request.unlink(30604);
							if(flag != 0) {
								request.stale = true;
							}
						} else {
							request.stale = true;
						}
					}

					request = (CacheRequest)this.recordCache.advance(0);
					checkNext = 1;
				}
			}
		}
	}

	/**
	 * Requests the index from the index store at once when one is given; with a data store,
	 * hasPendingRequests and the retry queue start the first processQueue pass.
	 */
	ArchiveLoader(int archiveId, FileStore dataStore, FileStore indexStore, ServerConnection loaderService, ResourceLoader2 decoder, int maxRecords, byte[] indexData, int expectedCrc, boolean retryEnabled) {
		this.dataStore = dataStore;
		this.archiveId = archiveId;
		init: {
			if(this.dataStore == null) {
				this.hasPendingRequests = false;
				if(client.flowFlag == 0) {
					break init;
				}
			}

			this.hasPendingRequests = true;
			this.retryQueue = new ActorUpdater();
		}

		this.maxRecords = maxRecords;
		this.decoder = decoder;
		this.expectedCrc = expectedCrc;
		this.retryEnabled = retryEnabled;
		this.indexStore = indexStore;
		this.loaderService = loaderService;
		this.indexData = indexData;
		if(this.indexStore != null) {
			this.indexRecord = this.decoder.getOrRequest(this.archiveId, this.indexStore, (byte)85);
		}

	}
}
