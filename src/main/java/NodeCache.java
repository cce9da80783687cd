/*
 * Keeps CacheNode2 entries in a fixed array of bucket heads, each head the sentinel of a circular
 * doubly linked list, choosing the bucket as key & (capacity - 1). put appends a node before its
 * bucket's head; findByKey and findNextByKey share lastKey and findCursor to return the nodes with
 * one key in turn; nextNode resets iterIndex so that repeated advance calls walk all buckets
 * through cursor. The static helpers compile an ARB GPU program, unlink a matching location spawn,
 * build chat image tags from sprite ids, and format numbers with decimal and thousands separators.
 */
import jaggl.OpenGL;

final class NodeCache {
	/** Ticks since the dragged widget was pressed (PlayerInput.handleDrag). */
	static int dragTicks;
	int capacity;
	static int tagCalls;
	private long lastKey;
	static int programCalls;
	private CacheNode2 findCursor;
	static int nextCalls;
	CacheNode2[] nodes;
	static int evictCalls;
	static int sizeCalls;
	private int iterIndex = 0;
	static float ratio;
	private CacheNode2 cursor;
	static int findNextCalls;
	static int clearCalls;
	static int putCalls;
	static FileLoader cachedEntry = null;
	static int formatCalls;
	static int noIndex = -1;
	static int spare = 0;
	static int collectCalls;
	static int advanceCalls;
	static int findCalls;
	static int mode;
	static int countCalls;

	/**
	 * A check of -7 or more returns null without starting a walk, though iterIndex is still reset
	 * to zero.
	 */
	final CacheNode2 nextNode(int check) {
		iterIndex = 0;
		if (check >= -7) {
			return null;
		}
		nextCalls++;
		// With iterIndex at 0 the cursor branch is skipped, so this returns the first node of the
		// first non-empty bucket.
		return advance(0);
	}

	final int collectNodes(int check, CacheNode2[] out) {
		boolean flowFlag = client.controlFlag != 0;
		collectCalls++;
		int count = 0;
		if (check != 23557) {
			collectNodes(-118, (CacheNode2[]) null);
		}
		// a set control flag skips the bound check on the first bucket and on the first node of each bucket
		boolean skipCheck = flowFlag;
		for (int bucket = 0; skipCheck || bucket < capacity; bucket++) {
			skipCheck = false;
			// Each bucket is walked from its first node until its sentinel comes round again; out
			// must have room for every node, or the store throws ArrayIndexOutOfBoundsException.
			CacheNode2 node = nodes[bucket].next;
			if (flowFlag) {
				out[count++] = node;
				node = node.next;
			}
			for (; node != nodes[bucket]; node = node.next) out[count++] = node;
		}
		return count;
	}

	static final BrowserLauncher2 createArbProgram(int target, String source, RenderContext c, boolean bool) {
		programCalls++;
		if (bool) cachedEntry = null;
		int id = OpenGL.glGenProgramARB();
		OpenGL.glBindProgramARB(target, id);
		OpenGL.glProgramStringARB(target, 34933, source);
		OpenGL.glGetIntegerv(34379, RenderContext.intResult, 0);
		// 34379 is GL_PROGRAM_ERROR_POSITION_ARB; GL reports -1 when the source loaded without
		// error, so any other position returns null instead of a program.
		if (RenderContext.intResult[0] != -1) {
			OpenGL.glBindProgramARB(target, 0);
			return null;
		}
		OpenGL.glBindProgramARB(target, 0);
		return new BrowserLauncher2(c, target, id);
	}

	static final void evictModel(int n, boolean bool, int x, int y, ObjectDefinition4 b) {
		boolean flowFlag = client.controlFlag != 0;
		evictCalls++;
		LocationSpawn node = (LocationSpawn) LocSpawn.sharedBuffer.first((byte) 67);
		boolean skipCheck = false;
		if (bool) {
			ratio = 0.4181216F;
			skipCheck = flowFlag;
		}
		while (skipCheck || node != null) {
			skipCheck = false;
			// Matches on index, on the tile coordinates scaled by 512 and on the definition id,
			// e.g. x 3 matches baseX 1536; only the first match is released and unlinked before
			// returning.
			if (node.index == n && node.baseX == x * 512 && node.yaw == y * 512 && node.locSet.id == b.id) {
				// Both cached objects are removed from TerrainLighter.sharedCache and the fields
				// cleared before the node is unlinked.
				if (node.sampleVoice != null) {
					TerrainLighter.sharedCache.remove(node.sampleVoice);
					node.sampleVoice = null;
				}
				if (node.cacheEntry != null) {
					TerrainLighter.sharedCache.remove(node.cacheEntry);
					node.cacheEntry = null;
				}
				node.unlink(30604);
				return;
			}
			node = (LocationSpawn) LocSpawn.sharedBuffer.next(-20740);
		}
	}

	final CacheNode2 advance(int start) {
		advanceCalls++;
		// While iterIndex is past a bucket, cursor is still inside bucket iterIndex - 1; until it
		// reaches that bucket's head, the node under it is returned and cursor moves on. start
		// sets the lowest iterIndex for this branch; 0 covers every bucket.
		if (iterIndex > start && cursor != nodes[iterIndex - 1]) {
			CacheNode2 current = cursor;
			cursor = cursor.next;
			return current;
		}
		// Means iterIndex < capacity; each pass moves to the next bucket and returns its first
		// node if the bucket is not empty, and null follows once all buckets are used.
		while (~iterIndex > ~capacity) {
			CacheNode2 first = nodes[iterIndex++].next;
			if (first != nodes[iterIndex - 1]) {
				cursor = first.next;
				return first;
			}
		}
		return null;
	}

	final void put(long key, int check, CacheNode2 node) {
		if (node.prev != null) {
			node.unlink(30604);
		}
		putCalls++;
		// capacity must be a power of two for the mask to reach every bucket; with 16 buckets key
		// 35 goes to bucket 3.
		CacheNode2 head = nodes[(int) (key & capacity - 1)];
		// Linking just before the head puts the node at the tail, so nodes with equal keys come
		// back from findByKey in insertion order.
		node.next = head;
		node.prev = head.prev;
		node.prev.next = node;
		node.key = key;
		// Throws ArithmeticException for check from 14 to 102, where (check - 58) / 45 is zero.
		int guard = 42 / ((check - 58) / 45);
		node.next.prev = node;
	}

	final int countNodes(int check) {
		boolean flowFlag = client.controlFlag != 0;
		countCalls++;
		if (check != -5643) nextNode(82);
		int count = 0;
		boolean skipCheck = flowFlag;
		for (int bucket = 0; skipCheck || capacity > bucket; bucket++) {
			skipCheck = false;
			CacheNode2 node = nodes[bucket].next;
			if (flowFlag) {
				count++;
				node = node.next;
			}
			for (; nodes[bucket] != node; node = node.next) count++;
		}
		return count;
	}

	final CacheNode2 findByKey(int n, long key) {
		boolean skipCheck = client.controlFlag != 0;
		lastKey = key;
		findCalls++;
		if (n < 5) mode = -106;
		// lastKey is recorded and findCursor left on the node after a match, so findNextByKey
		// resumes in the same bucket; a miss sets findCursor to null.
		CacheNode2 head = nodes[(int) (capacity - 1 & key)];
		findCursor = head.next;
		while (skipCheck || head != findCursor) {
			skipCheck = false;
			if (~key == ~findCursor.key) {
				CacheNode2 found = findCursor;
				findCursor = findCursor.next;
				return found;
			}
			findCursor = findCursor.next;
		}
		findCursor = null;
		return null;
	}

	final CacheNode2 findNextByKey(int maskOffset) {
		boolean skipCheck = client.controlFlag != 0;
		findNextCalls++;
		// A null findCursor means the last search ended, so no further match is looked for.
		if (findCursor == null) return null;
		// lastKey & (maskOffset + capacity) is the findByKey bucket only when maskOffset is -1;
		// e.g. capacity 16 with maskOffset -1 gives mask 15.
		CacheNode2 head = nodes[(int) (lastKey & maskOffset + capacity)];
		while (skipCheck || head != findCursor) {
			skipCheck = false;
			if (~findCursor.key == ~lastKey) {
				CacheNode2 found = findCursor;
				findCursor = findCursor.next;
				return found;
			}
			findCursor = findCursor.next;
		}
		findCursor = null;
		return null;
	}

	final int getBufferSize(int check) {
		return capacity;
	}

	final int getCapacity(int i) {
		sizeCalls++;
		if (i != 0) ratio = -0.26824525F;
		return capacity;
	}

	public static void reset(byte b) {
		cachedEntry = null;
		if (b >= -121)
			ratio = -0.68146646F;
	}

	final void clear(int check) {
		boolean flowFlag = client.controlFlag != 0;
		clearCalls++;
		boolean skipCheck = flowFlag;
		for (int bucket = 0; skipCheck || bucket < capacity; bucket++) {
			skipCheck = false;
			CacheNode2 head = nodes[bucket];
			for (;;) {
				// Unlinking head.next until the head points to itself empties the bucket.
				CacheNode2 node = head.next;
				if (node == head) break;
				node.unlink(30604);
				if (flowFlag)
					break;
			}
		}
		if (check != -1) capacity = -15;
		// Both cursors are reset so a walk or key search in progress does not continue into
		// unlinked nodes.
		findCursor = null;
		cursor = null;
	}

	static final String buildImageTags(int start, int[] ids) {
		boolean skipCheck = client.controlFlag != 0;
		tagCalls++;
		StringBuffer buffer = new StringBuffer();
		// Tags are numbered from ChatIconState.clearCount and each sprite is stored at that index
		// in GlyphSet.current; e.g. ids [5, 9] with clearCount 2 give " <img=2> <img=3>".
		int index = ChatIconState.clearCount;
		for (int i = start; skipCheck || i < ids.length; i++) {
			skipCheck = false;
			SlotDefinition set = DefinitionStore.sceneData.get(64, ids[i]);
			// A slot of -1 adds nothing; a sprite not yet in RenderUtil.vertexPool is loaded from
			// the sprite archive and cached there, and an id whose sprite cannot be loaded adds no
			// tag.
			if (~set.slot != 0) {
				ColorTexture c = (ColorTexture) RenderUtil.vertexPool.get((long) set.slot, -53);
				if (c == null) {
					IndexedSprite sprite = IndexedSprite.loadFrameFromGroup(Archives.spriteArchive, set.slot, 0);
					if (sprite != null) {
						c = LocationSpawn.activeRenderer.createSprite(sprite, true);
						RenderUtil.vertexPool.put(set.slot, true, c);
					}
				}
				if (c != null) {
					GlyphSet.current[index] = c;
					buffer.append(" <img=").append(index).append(">");
					index++;
				}
			}
		}
		return buffer.toString();
	}

	// Other names that callers use for the lookups, insert and walk above.
	/** The node under key, as script switch tables look it up (opcode 51). */
	final CacheNode2 lookupState(int check, int key) {
		return get(check, (long) key);
	}

	final CacheNode2 get(int check, long key) {
		return findByKey(check, key);
	}

	final CacheNode2 getNode(int check, long key) {
		return findByKey(check, key);
	}

	final void putNode(long key, int check, CacheNode2 node) {
		put(key, check, node);
	}

	final CacheNode2 first(int check) {
		return nextNode(check);
	}

	final CacheNode2 getFirst(int check) {
		return nextNode(check);
	}

	final CacheNode2 next(int check) {
		return advance(check);
	}

	final CacheNode2 getNext(int check) {
		return advance(check);
	}

	final CacheNode2 nextMatch(int check) {
		return findNextByKey(check);
	}

	final int size(int check) {
		return countNodes(check);
	}

	final int toArray(int check, CacheNode2[] out) {
		return collectNodes(check, out);
	}

	NodeCache(int size) {
		nodes = new CacheNode2[size];
		capacity = size;
		// Each bucket gets its own sentinel linked to itself, which is how every walk detects an
		// empty bucket and its end; ~i > ~size means i < size.
		for (int i = 0; ~i > ~size; i++) {
			CacheNode2 node = nodes[i] = new CacheNode2();
			node.next = node;
			node.prev = node;
		}
	}

	static final String formatNumber(long number, int check, int mode, int precision, boolean commas) {
		boolean flowFlag = client.controlFlag != 0;
		formatCalls++;
		// 44 is ',' and 46 is '.'; mode 0 uses '.' as the decimal point and ',' between thousands,
		// other modes swap them, and mode 2 groups with 160, a no-break space.
		int decPoint = 44;
		int thousandSep = 46;
		if (mode == 0) {
			decPoint = 46;
			thousandSep = 44;
		}
		if (~mode == -3) thousandSep = 160;
		boolean negative = false;
		if (number < 0L) {
			negative = true;
			number = -number;
		}
		// Digits are appended least significant first and the buffer reversed at the end; e.g.
		// 1234567 with precision 2, mode 0 and commas builds "76.543,21", returned as "12,345.67".
		StringBuffer buffer = new StringBuffer(26);
		if (precision > 0) {
			int fracDigits = 0;
			boolean skipCheck = flowFlag;
			for (;;) {
				if (!skipCheck && ~precision >= ~fracDigits) {
					break;
				}
				skipCheck = false;
				int whole = (int) number;
				number /= 10L;
				buffer.append((char) (whole - 10 * (int) number + 48));
				fracDigits++;
			}
			buffer.append((char) decPoint);
		}
		int groupCount = 0;
		if (check != -8426) buildImageTags(-37, (int[]) null);
		while (true) {
			int whole = (int) number;
			number /= 10L;
			buffer.append((char) (48 - (-whole - -(10 * (int) number))));
			// Means number == 0; the loop runs at least once so zero prints as "0", and the check
			// comes before the separator so none leads the number.
			if (~number == -1L) break;
			if (commas) {
				groupCount++;
				if (~(groupCount % 3) == -1) {
					buffer.append((char) thousandSep);
					if (flowFlag) break;
				}
			}
		}
		if (negative) buffer.append('-');
		return buffer.reverse().toString();
	}

	/**
	 * The value with its thousands grouped (4110): by ',' in language 0 and by '.' in the others,
	 * with a leading '+' for positive values when signed is set.
	 */
	static final String format(int value, int check, int language, int unused, boolean signed) {
		char separator = language == 0 ? ',' : '.';
		// Widening to long before negating lets Integer.MIN_VALUE print as 2,147,483,648 rather
		// than overflowing.
		String digits = String.valueOf(value < 0 ? -(long) value : (long) value);
		StringBuffer out = new StringBuffer();
		for (int i = 0; i < digits.length(); i++) {
			// A separator goes before each digit whose count of remaining digits is a multiple of
			// three; e.g. 1234567 gives 1,234,567.
			if (i > 0 && (digits.length() - i) % 3 == 0) {
				out.append(separator);
			}
			out.append(digits.charAt(i));
		}
		if (value < 0) {
			return "-" + out;
		}
		return signed && value > 0 ? "+" + out : out.toString();
	}

	// The names TerrainRegion uses for countNodes (size, above), collectNodes and findNextByKey.
	final int copyValues(int check, CacheNode2[] out) {
		return collectNodes(check, out);
	}

	final CacheNode2 nextSameKey(int maskOffset) {
		return findNextByKey(maskOffset);
	}
}
