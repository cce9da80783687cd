/**
 * Caches the groups of one archive that a SceneSource supplies. ensureArchive must succeed before
 * anything else works: on first success it fetches the FrameArchive index and sizes both caches by
 * its groupCount. Names are lowercased, hashed and looked up in the index's hash tables to get
 * group and file ids. Raw group bytes are fetched into packedGroups by fillFromStore. unpackGroup
 * decodes a group into per-file slots in unpackedGroups, and getFileData returns one slot and may
 * drop it, depending on discardMode. The static counters only count calls.
 */
final class GroupCache {
	static int containsNameCalls;
	private FrameArchive archive = null;
	static int namedLoadCalls;
	static int lookupCalls;
	static int getBytesCalls;
	static int loadNamedCalls;
	static int requestCalls;
	static int containsCalls;
	/**
	 * One entry per group holding its packed bytes as read from the store. They are wrapped with
	 * DataWrapper unless discardUnpacked is set. An entry is null until fetched, and the array
	 * itself is null until ensureArchive loads the index.
	 */
	private Object[] packedGroups;
	/**
	 * The constructor accepts only 0 to 2. Any nonzero value stores file slots as raw arrays
	 * instead of wrapped ones. After a read, 1 drops that file and 2 drops the group's whole slot
	 * array. In unpackGroup, 2 also selects the path that extracts only the requested file.
	 */
	int discardMode;
	static boolean hasPendingWork;
	static int readEntryCalls;
	static int validEntryCalls;
	static int storeCalls;
	static int groupCountCalls;
	static int dropCalls;
	static int ensureCalls;
	static int loadCalls;
	static String pendingName;
	static int completionCalls;
	static int loadFileCalls;
	/**
	 * When set, packed bytes are kept unwrapped and are freed as soon as unpackGroup has decoded
	 * them. A later unpack must then fetch them again.
	 */
	private boolean discardUnpacked;
	static int checkIndexCalls;
	private SceneSource store;
	static int statusCalls;
	static int hasGroupCalls;
	static int resetCalls;
	static int unpackCalls;
	static int getFileDataCalls;
	static int fillCalls;
	static int fileReadyCalls;
	static int fileIdCalls;
	static int discardCalls;
	/**
	 * Per group, an array of counts[group] slots, indexed by file id. Each slot holds that file's
	 * data once the group is unpacked.
	 */
	private Object[][] unpackedGroups;
	static int fileCountCalls;
	static int getRevisionCalls;
	static int indexArrayCalls;
	static int allLoadedCalls;
	static int packedCalls;
	static int findCalls;
	static int clearCalls;
	static int releaseCalls;

	/**
	 * Bounds are checked only when marker is 11074; any other marker returns true as soon as the
	 * index exists. An out-of-range pair returns false, or throws with "group,file" when
	 * DebugFlags.strictChecks is set.
	 */
	private final boolean isValidEntry(int file, int marker, int group) {
		validEntryCalls++;
		if (!ensureArchive((byte) -107))
			return false;
		if (marker != 11074)
			return true;
		if ((group >= 0) && (file >= 0) && archive.counts.length > group
				&& (file < archive.counts[group]))
			return true;
		if (DebugFlags.strictChecks)
			throw new IllegalArgumentException("" + group + "," + file);
		return false;
	}

	final void requestGroup(String name, byte flag) {
		requestCalls++;
		if (!ensureArchive((byte) -100))
			return;
		name = name.toLowerCase();
		if (flag != -6)
			discardUnpacked = false;
		// For flag -6 (0xfffffffa) the XOR gives 0, so storeGroup counts the call; every other
		// flag gives a nonzero first argument.
		storeGroup(flag ^ 0xfffffffa, archive.colorSet
				.lookup(NameHash.hash((byte) -119, name), flag ^ 0x7f));
	}

	final void clearPacked(boolean clearArchive) {
		// Passing false also drops the index, so the next ensureArchive fetches it again and
		// reallocates both caches.
		if (!clearArchive)
			archive = null;
		if (packedGroups != null) {
			for (int group = 0; group < packedGroups.length; group++)
				packedGroups[group] = null;
		}
		clearCalls++;
	}

	final int getRevision(boolean reset) {
		getRevisionCalls++;
		// Called with false, this sets discardMode to 16. That value is nonzero but neither 1 nor
		// 2, so slots are then stored raw and kept after reads.
		if (!reset)
			discardMode = 16;
		// Throws instead of returning a sentinel while the store has no index yet.
		if (!ensureArchive((byte) -103))
			throw new IllegalStateException("");
		return archive.checksum;
	}

	final void clearUnpacked(int arg0) {
		dropCalls++;
		if (arg0 > -106)
			isValidEntry(27, 124, 124);
		if (unpackedGroups != null) {
			for (int group = 0; group < unpackedGroups.length; group++)
				unpackedGroups[group] = null;
		}
	}

	public static void clearPendingName(int arg0) {
		if (arg0 != 100)
			readIndexEntry((byte) 114, (ByteStream) null);
		pendingName = null;
	}

	/**
	 * True when the lowercased name's hash is found in the group table. An arg0 of 90 or less also
	 * clears pendingName.
	 */
	final boolean hasGroup(int arg0, String name) {
		containsNameCalls++;
		if (!ensureArchive((byte) -72))
			return false;
		name = name.toLowerCase();
		int index = archive.colorSet.lookup(NameHash.hash((byte) -122, name), 102);
		if (arg0 <= 90)
			clearPendingName(-91);
		if (index < 0)
			return false;
		return true;
	}

	final byte[] getFile(String name, String file, int arg2) {
		loadNamedCalls++;
		if (!ensureArchive((byte) -39))
			return null;
		name = name.toLowerCase();
		file = file.toLowerCase();
		// arg2 must be at least 62 in magnitude. Otherwise -arg2 / 62 is 0 and the modulo throws
		// ArithmeticException; for example, arg2 = -62 gives -89 % 1 = 0.
		int guard = -89 % (-arg2 / 62);
		int groupIndex = archive.colorSet
				.lookup(NameHash.hash((byte) -118, name), -113);
		// Rejects a negative lookup result, meaning the name is unknown, as well as a group with
		// no files.
		if (!isValidGroup(groupIndex, -20100))
			return null;
		// An unknown file name yields -1 here. getFileData's isValidEntry then returns null, or
		// throws in strict mode.
		return getFileDataOf(groupIndex,
				(archive.frameLists[groupIndex].lookup(
						NameHash.hash((byte) -116, file), -123)), 1);
	}

	/**
	 * Here the group is found by hashing the second argument and the file by hashing the first,
	 * the reverse of getFile.
	 */
	final boolean hasFile(String name, String file, byte arg2) {
		loadFileCalls++;
		if (arg2 > -2)
			requestGroup((String) null, (byte) -44);
		if (!ensureArchive((byte) -57))
			return false;
		file = file.toLowerCase();
		name = name.toLowerCase();
		int groupIndex = archive.colorSet
				.lookup(NameHash.hash((byte) -127, file), 40);
		if (groupIndex < 0)
			return false;
		int fileIndex = (archive.frameLists[groupIndex].lookup(
				NameHash.hash((byte) -125, name), 18));
		if (fileIndex < 0)
			return false;
		return true;
	}

	/**
	 * A group is valid when 0 <= arg0 < counts.length and counts[arg0] is nonzero. Only arg1 =
	 * -20100 leaves pendingName untouched.
	 */
	private final boolean isValidGroup(int arg0, int arg1) {
		checkIndexCalls++;
		if (!ensureArchive((byte) -117))
			return false;
		if ((arg0 < 0) || archive.counts.length <= arg0
				|| archive.counts[arg0] == 0) {
			if (!DebugFlags.strictChecks)
				return false;
			throw new IllegalArgumentException(Integer.toString(arg0));
		}
		if (arg1 != -20100)
			pendingName = null;
		return true;
	}

	/**
	 * With arg1 = -1 no extra call is made. The lookup arguments become -1 ^ 0xffffffd7 = 40 and
	 * -1 ^ 0x7c = -125. Readiness is tested at level 45, which re-checks after fetching.
	 */
	final boolean loadFile(String name, int arg1, String file) {
		if (arg1 != -1)
			hasFileNamed(-77, null);
		namedLoadCalls++;
		if (!ensureArchive((byte) -19))
			return false;
		name = name.toLowerCase();
		file = file.toLowerCase();
		int groupIndex = archive.colorSet.lookup(NameHash
				.hash((byte) -116, name), arg1 ^ 0xffffffd7);
		if (!isValidGroup(groupIndex, -20100))
			return false;
		return isFileReady((byte) 45, groupIndex,
				(archive.frameLists[groupIndex].lookup(NameHash.hash(
						(byte) -126, file), arg1 ^ 0x7c)));
	}

	private final boolean unpackGroup(int group, boolean force,
			int[] transform, int file) {
		try {
			unpackCalls++;
			if (!isValidGroup(group, -20100))
				return false;
			if (packedGroups[group] == null)
				return false;
			// widths gives how many files are packed in the group, and counts sizes its slot
			// array. offsets maps packed position to file id; a null map means position equals id.
			int totalFiles = archive.widths[group];
			int[] slotMap = archive.offsets[group];
			if (unpackedGroups[group] == null)
				unpackedGroups[group] = new Object[archive.counts[group]];
			if (force)
				hasFile(null, null, (byte) -50);
			Object[] slotData = unpackedGroups[group];
			boolean allLoaded = true;
			// If every mapped slot is already filled, decoding is skipped entirely.
			for (int fileNum = 0; fileNum < totalFiles; fileNum++) {
				int realFileNum = slotMap != null ? slotMap[fileNum] : fileNum;
				if (slotData[realFileNum] == null) {
					allLoaded = false;
					break;
				}
			}
			if (allLoaded)
				return true;
			byte[] rawData;
			// Only a transform with at least one nonzero word decrypts the unwrapped bytes, from
			// position 5 to the end, before decoding.
			if (transform != null
					&& (transform[0] != 0 || transform[1] != 0
							|| transform[2] != 0 || transform[3] != 0)) {
				rawData = DataUnwrapper.unwrap(true, packedGroups[group],
						true);
				ByteStream buffer = new ByteStream(rawData);
				buffer.decrypt(5, buffer.data.length, transform, false);
			} else
				rawData = DataUnwrapper.unwrap(true, packedGroups[group],
						false);
			byte[] unpacked = SoundFilter.decode((byte) 39, rawData);
			// The packed copy is freed only after a successful decode, so a failure before this
			// line leaves it available for a retry.
			if (discardUnpacked)
				packedGroups[group] = null;
			// A group holding one file needs no trailer: the whole decoded buffer is that file,
			// stored in the mapped slot.
			if (totalFiles <= 1) {
				int slot = slotMap != null ? slotMap[0] : 0;
				if (discardMode != 0) {
					slotData[slot] = unpacked;
					return true;
				}
				slotData[slot] = DataWrapper.wrap(false, 136,
						unpacked);
				return true;
			}
			// Trailer: chunk count in the last byte, preceded by a size delta per chunk and file
			if (discardMode != 2) {
				int endPos = unpacked.length;
				int suffixLen = unpacked[--endPos] & 0xff;
				endPos -= suffixLen * totalFiles * 4;
				ByteStream buffer = new ByteStream(unpacked);
				int[] sizes = new int[totalFiles];
				buffer.position = endPos;
				for (int iter = 0; iter < suffixLen; iter++) {
					int delta = 0;
					for (int slot = 0; slot < totalFiles; slot++) {
						delta += buffer.readInt(-94);
						sizes[slot] += delta;
					}
				}
				byte[][] sortedData = new byte[totalFiles][];
				// Arrays are allocated at their final sizes, and sizes is reset so the second pass
				// can reuse it as each file's write offset.
				for (int slot = 0; slot < totalFiles; slot++) {
					sortedData[slot] = new byte[sizes[slot]];
					sizes[slot] = 0;
				}
				// The second pass re-reads the same trailer and copies chunks back to back from
				// the start of the buffer into their files.
				buffer.position = endPos;
				int bufOff = 0;
				for (int iter = 0; iter < suffixLen; iter++) {
					int delta = 0;
					for (int slot = 0; slot < totalFiles; slot++) {
						delta += buffer.readInt(-124);
						ArrayUtil.copy(unpacked, bufOff,
								sortedData[slot], sizes[slot], delta);
						bufOff += delta;
						sizes[slot] += delta;
					}
				}
				for (int slot = 0; slot < totalFiles; slot++) {
					int dataSlot = slotMap != null ? slotMap[slot] : slot;
					if (discardMode != 0)
						slotData[dataSlot] = sortedData[slot];
					else
						slotData[dataSlot] = DataWrapper.wrap(false, 136,
								sortedData[slot]);
				}
				return true;
			}
			// When discardMode is 2, only the file whose mapped id equals file is assembled; the
			// other slots stay null. matchLen sums that file's chunk sizes across all chunks.
			int findLen = unpacked.length;
			int findIter = unpacked[--findLen] & 0xff;
			int findEnd = findLen - findIter * totalFiles * 4;
			ByteStream buffer = new ByteStream(unpacked);
			int matchStart = 0;
			int matchLen = 0;
			buffer.position = findEnd;
			for (int iter = 0; iter < findIter; iter++) {
				int fileOff = 0;
				for (int slot = 0; slot < totalFiles; slot++) {
					fileOff += buffer.readInt(-96);
					int dataSlot = slotMap != null ? slotMap[slot] : slot;
					if (dataSlot == file) {
						matchLen += fileOff;
						matchStart = dataSlot;
					}
				}
			}
			// If the file is not in this group, or all of its chunks are empty, this returns true
			// without storing anything.
			if (matchLen == 0)
				return true;
			byte[] matchData = new byte[matchLen];
			buffer.position = findEnd;
			int matchOff = 0;
			int dataOff = 0;
			for (int iter = 0; iter < findIter; iter++) {
				int fileOff = 0;
				for (int slot = 0; slot < totalFiles; slot++) {
					fileOff += buffer.readInt(-122);
					int dataSlot = slotMap != null ? slotMap[slot] : slot;
					if (file == dataSlot) {
						ArrayUtil.copy(unpacked, matchOff,
								matchData, dataOff, fileOff);
						dataOff += fileOff;
					}
					// The offset advances past every chunk, matching or not, so later copies read
					// from the right position.
					matchOff += fileOff;
				}
			}
			slotData[matchStart] = matchData;
			return true;
		} catch (RuntimeException runtime) {
			throw ErrorReporter.wrap(runtime,
					("pq.C(" + group + ',' + force + ',' + (transform != null ? "{...}"
							: "null"))
							+ ',' + file + ')');
		}
	}

	/**
	 * Visits every plane from arg1 upward, then every row and cell. It calls release(true) on each
	 * of the five direct references and on each entity in the chainHead list that is a
	 * ReleasableModel, skipping empty cells.
	 */
	static final void releaseLocations(ChainNode[][][] nodes, int arg1) {
		for (int plane = arg1; plane < nodes.length; plane++) {
			ChainNode[][] rows = nodes[plane];
			for (int row = 0; row < rows.length; row++) {
				ChainNode[] cols = rows[row];
				for (int col = 0; col < cols.length; col++) {
					ChainNode node = cols[col];
					if (node != null) {
						if (node.extraRef instanceof ReleasableModel)
							((ReleasableModel) node.extraRef).release(true);
						if (node.altBody instanceof ReleasableModel)
							((ReleasableModel) node.altBody).release(true);
						if (node.bodyRef instanceof ReleasableModel)
							((ReleasableModel) node.bodyRef).release(true);
						if (node.slot instanceof ReleasableModel)
							((ReleasableModel) node.slot).release(true);
						if (node.altSlot instanceof ReleasableModel)
							((ReleasableModel) node.altSlot).release(true);
						for (LinkedNode link = node.chainHead; link != null; link = link.next) {
							AnimationFrame entity = link.entity;
							if (entity instanceof ReleasableModel)
								((ReleasableModel) entity).release(true);
						}
					}
				}
			}
		}
		releaseCalls++;
	}

	// FrameTransform's name for isFileLoaded.
	final boolean hasGroup(int arg0, int group) {
		return isFileLoaded(arg0, group);
	}

	final boolean isFileLoaded(int arg0, int arg1) {
		hasGroupCalls++;
		// With arg0 = 31271, as hasFileNamed passes, 31271 ^ 0xffffcb5b is -20100, so pendingName
		// is kept. The expression arg0 ^ arg0 below is always 0, so the fetch always runs.
		if (!isValidGroup(arg1, arg0 ^ 0xffffcb5b))
			return false;
		if (packedGroups[arg1] != null)
			return true;
		fillFromStore(arg0 ^ arg0, arg1);
		if (packedGroups[arg1] != null)
			return true;
		return false;
	}

	/**
	 * Averages the progress of groups that have packed files, where each contributes 0 to 100. For
	 * example, statuses of 100 and 40 give 140 * 100 / 200 = 70. No such groups gives 100, and an
	 * arg0 below 103 returns -26.
	 */
	final int size(int arg0) {
		completionCalls++;
		if (!ensureArchive((byte) -64))
			return 0;
		int total = 0;
		int loaded = 0;
		for (int group = 0; group < packedGroups.length; group++) {
			if (archive.widths[group] > 0) {
				loaded += getFileStatus((byte) -128, group);
				total += 100;
			}
		}
		if (total == 0)
			return 100;
		if (arg0 < 103)
			return -26;
		return (loaded * 100) / total;
	}

	/**
	 * Drops only the unpacked slots; the packed bytes stay, so a later read re-decodes without
	 * refetching.
	 */
	final void discardGroup(int arg0, byte arg1) {
		discardCalls++;
		if (!isValidGroup(arg0, -20100))
			return;
		if (unpackedGroups != null)
			unpackedGroups[arg0] = null;
		if (arg1 != 79)
			getFileCount(6, -106);
	}

	/** Drops the unpacked files of the named group (a map file of a region left behind). */
	final void unloadFile(String name, byte check) {
		// Any byte passed as check is ignored; -108 is what satisfies getGroupId's divisor.
		int group = getGroupId(name, (byte) -108);
		if (group != -1)
			discardGroup(group, (byte) 79);
	}

	/**
	 * (arg1 - 80) / 41 must be nonzero, so arg1 must be at least 121 or at most 39. Otherwise
	 * division by zero throws. The flags drop the group-name tables or the file-name tables of the
	 * index.
	 */
	final void configure(boolean groupNames, byte arg1, boolean fileNames) {
		resetCalls++;
		if (!ensureArchive((byte) -62))
			return;
		int guard = -86 / ((arg1 - 80) / 41);
		if (groupNames) {
			archive.extras = null;
			archive.colorSet = null;
		}
		if (fileNames) {
			archive.frames = null;
			archive.frameLists = null;
		}
	}

	/**
	 * Fetches only when arg0 is 0. Callers re-check the slot afterwards to learn whether the store
	 * supplied the group.
	 */
	private final void fillFromStore(int arg0, int arg1) {
		fillCalls++;
		if (arg0 != 0)
			return;
		if (!discardUnpacked)
			packedGroups[arg1] = DataWrapper.wrap(false, 136 + arg0,
					store.readBytes(arg1, 0));
		else
			packedGroups[arg1] = store.readBytes(arg1, 0);
	}

	/**
	 * True when the named group's packed bytes are present, fetching them first if needed.
	 */
	final boolean hasFileNamed(int arg0, String name) {
		if (arg0 > -54)
			ensureArchive((byte) -42);
		containsCalls++;
		if (!ensureArchive((byte) -116))
			return false;
		name = name.toLowerCase();
		return isFileLoaded(
				31271,
				archive.colorSet
						.lookup(NameHash.hash((byte) -127, name), -99));
	}

	// Download progress of the named group, 0 to 100.
	final int groupProgress(int check, String name) {
		if (!ensureArchive((byte) -116))
			return 0;
		name = name.toLowerCase();
		return getFileStatus((byte) -128, archive.colorSet.lookup(NameHash.hash((byte) -127, name), -99));
	}

	/**
	 * arg1 + 54 must be at least 49 in magnitude, or the division throws; -108 gives -54 / 49 =
	 * -1. Unknown or empty groups return -1.
	 */
	final int getGroupId(String name, byte arg1) {
		lookupCalls++;
		if (!ensureArchive((byte) -68))
			return -1;
		name = name.toLowerCase();
		int groupIndex = archive.colorSet
				.lookup(NameHash.hash((byte) -116, name), -114);
		if (!isValidGroup(groupIndex, -20100))
			return -1;
		int guard = -46 % ((arg1 - -54) / 49);
		return groupIndex;
	}

	/**
	 * Returns the named group's load status from getFileStatus, not an id: 100 once packed,
	 * otherwise the store's probe value.
	 */
	final int getFileId(int arg0, String name) {
		fileIdCalls++;
		if (!ensureArchive((byte) -10))
			return 0;
		name = name.toLowerCase();
		int groupIndex = archive.colorSet.lookup(NameHash
				.hash((byte) -121, name), arg0 - 109);
		if (arg0 != 0)
			readIndexEntry((byte) 53, (ByteStream) null);
		return getFileStatus((byte) -113, groupIndex);
	}

	final int getGroupCount(byte arg0) {
		groupCountCalls++;
		if (arg0 <= 76)
			readIndexEntry((byte) -76, (ByteStream) null);
		if (!ensureArchive((byte) -24))
			return -1;
		return archive.counts.length;
	}

	/**
	 * Passes the group index to the store, and counts the call only when arg0 is 0.
	 */
	private final void storeGroup(int arg0, int arg1) {
		store.apply(true, arg1);
		if (arg0 != 0)
			return;
		storeCalls++;
	}

	/**
	 * Any arg0 of 113 or less returns null without touching the stream. Otherwise eight 2-wide
	 * components are read in order, then the extra value and the flags.
	 */
	static final IndexEntry readIndexEntry(byte arg0, ByteStream arg1) {
		readEntryCalls++;
		if (arg0 <= 113)
			return null;
		return new IndexEntry(arg1.readComponent(2), arg1.readComponent(2),
				arg1.readComponent(2), arg1.readComponent(2), arg1.readComponent(2),
				arg1.readComponent(2), arg1.readComponent(2), arg1.readComponent(
						2), arg1.readExtra(126), arg1.readFlags((byte) -69));
	}

	/**
	 * If the file is not unpacked, a first unpack attempt fails while the packed bytes are absent.
	 * So the group is fetched and unpacked once more before giving up with null. shift must make
	 * (57 - shift) / 58 nonzero; 118 gives -1.
	 */
	final byte[] getFileData(int file, int group, byte shift, int[] transform) {
		getFileDataCalls++;
		if (!isValidEntry(file, 11074, group))
			return null;
		if (unpackedGroups[group] == null
				|| unpackedGroups[group][file] == null) {
			if (!unpackGroup(group, false, transform, file)) {
				fillFromStore(0, group);
				if (!unpackGroup(group, false, transform, file))
					return null;
			}
		}
		int guard = -80 / ((57 - shift) / 58);
		byte[] data = DataUnwrapper.unwrap(true, unpackedGroups[group][file],
				false);
		// The bytes are unwrapped before the slot is dropped, so the caller still gets them. In
		// mode 1, a one-file group also loses its slot array.
		if (discardMode == 1) {
			unpackedGroups[group][file] = null;
			if (archive.counts[group] == 1)
				unpackedGroups[group] = null;
		} else if (discardMode == 2)
			unpackedGroups[group] = null;
		return data;
	}

	/**
	 * Ready means an unpacked slot or packed bytes exist. Otherwise a fetch is made; a level below
	 * 2 reports false even if the fetch filled the slot.
	 */
	final boolean isFileReady(byte level, int group, int file) {
		fileReadyCalls++;
		if (!isValidEntry(file, 11074, group))
			return false;
		if (unpackedGroups[group] != null
				&& unpackedGroups[group][file] != null)
			return true;
		if (packedGroups[group] != null)
			return true;
		fillFromStore(0, group);
		if (level < 2)
			return false;
		if (packedGroups[group] != null)
			return true;
		return false;
	}

	final boolean hasFile(byte level, int group, int file) {
		return isFileReady(level, group, file);
	}

	final boolean isLoaded(byte level, int group, int file) {
		return isFileReady(level, group, file);
	}

	/**
	 * In a single-group archive, groupId is used as a file id in group 0. flag 33 makes both 33 ^
	 * 0x20 and 33 - 32 equal 1, the marker getFileDataOf needs. A group holding more than one file
	 * throws.
	 */
	final byte[] getGroupData(byte flag, int groupId) {
		getBytesCalls++;
		if (!ensureArchive((byte) -46))
			return null;
		if (archive.counts.length == 1)
			return getFileDataOf(0, groupId, flag ^ 0x20);
		if (!isValidGroup(groupId, -20100))
			return null;
		if (archive.counts[groupId] == 1)
			return getFileDataOf(groupId, 0, flag - 32);
		if (flag != 33)
			getGroupData((byte) 26, 2);
		throw new RuntimeException();
	}

	/**
	 * (arg0 - 11) / 41 must be nonzero. Returns the index's own id map, or a new identity array 0
	 * to widths - 1 when there is no map.
	 */
	final int[] getFileIndices(byte arg0, int arg1) {
		indexArrayCalls++;
		int guard = 90 / ((arg0 - 11) / 41);
		if (!isValidGroup(arg1, -20100))
			return null;
		int[] indices = archive.offsets[arg1];
		if (indices == null) {
			indices = new int[archive.widths[arg1]];
			for (int i = 0; i < indices.length; i++)
				indices[i] = i;
		}
		return indices;
	}

	/**
	 * Takes an already computed name hash. A true arg0 returns -52 without a lookup.
	 */
	final int getGroupIdByName(boolean arg0, int arg1) {
		findCalls++;
		if (!ensureArchive((byte) -57))
			return -1;
		if (arg0)
			return -52;
		int groupIndex = archive.colorSet.lookup(arg1, -119);
		if (!isValidGroup(groupIndex, -20100))
			return -1;
		return groupIndex;
	}

	// isGroupReady, under the name RenderPipeline uses.
	final boolean isFileReady(byte level, int group) {
		return isGroupReady(level, group);
	}

	/**
	 * A valid group with arg0 below 112 is reported ready without checking any data. Otherwise
	 * only one-file groups are tested, and larger groups throw.
	 */
	final boolean isGroupReady(byte arg0, int arg1) {
		packedCalls++;
		if (!ensureArchive((byte) -42))
			return false;
		if (archive.counts.length == 1)
			return isFileReady((byte) 18, 0, arg1);
		if (!isValidGroup(arg1, -20100))
			return false;
		if (arg0 < 112)
			return true;
		if (archive.counts[arg1] == 1)
			return isFileReady((byte) 90, arg1, 0);
		throw new RuntimeException();
	}

	// FileCache's name for getFileDataOf.
	final byte[] getFile(int group, int file, int marker) {
		return getFileDataOf(group, file, marker);
	}

	/**
	 * Only marker 1 reads. The shift of 118 satisfies getFileData's divisor.
	 */
	final byte[] getFileDataOf(int group, int file, int marker) {
		if (marker != 1)
			return null;
		loadCalls++;
		return getFileData(file, group, (byte) 118, null);
	}

	final boolean refresh(int arg0) {
		allLoadedCalls++;
		if (!ensureArchive((byte) -66))
			return false;
		boolean allReady = true;
		// Every group that the index lists is fetched if missing. The result is true only if all of
		// them end up present.
		for (int i = 0; i < archive.entryIds.length; i++) {
			int groupId = archive.entryIds[i];
			if (packedGroups[groupId] == null) {
				fillFromStore(0, groupId);
				if (packedGroups[groupId] == null)
					allReady = false;
			}
		}
		// With arg0 of -60 or more, the store reference is cleared after the pass.
		if (arg0 >= -60)
			store = null;
		return allReady;
	}

	/**
	 * Every caller shown passes -10 or less, so the first branch, which drops all unpacked data,
	 * is not taken by them. While the store has no index this returns false, and each call asks
	 * again.
	 */
	private final boolean ensureArchive(byte arg0) {
		ensureCalls++;
		if (arg0 >= -4)
			unpackedGroups = null;
		if (archive == null) {
			archive = store.getEntry((byte) 84);
			if (archive == null)
				return false;
			unpackedGroups = new Object[archive.groupCount][];
			packedGroups = new Object[archive.groupCount];
		}
		return true;
	}

	final int getFileCount(int arg0, int arg1) {
		fileCountCalls++;
		if (arg1 != 0)
			loadFile(null, 3, null);
		// arg1 = 0 passes -20100, which keeps pendingName; the result is the group's file count,
		// or 0 if invalid.
		if (!isValidGroup(arg0, arg1 - 20100))
			return 0;
		return archive.counts[arg0];
	}

	/**
	 * Reports 100 once packed bytes are held, otherwise whatever the store's probe returns for the
	 * group.
	 */
	private final int getFileStatus(byte arg0, int arg1) {
		statusCalls++;
		if (arg0 >= -103)
			getFile(null, null, -110);
		if (!isValidGroup(arg1, -20100))
			return 0;
		if (packedGroups[arg1] != null)
			return 100;
		return store.probe(arg1, true);
	}

	/**
	 * A discardMode outside 0 to 2 is rejected, and none of the fields are set.
	 */
	GroupCache(SceneSource store, boolean discardUnpacked, int discardMode) {
		if (discardMode >= 0 && discardMode <= 2) {
			this.discardUnpacked = discardUnpacked;
			this.store = store;
			this.discardMode = discardMode;
			return;
		}
		throw new IllegalArgumentException("js5: Invalid value " + discardMode
				+ " supplied for discardunpacked");
	}

}
