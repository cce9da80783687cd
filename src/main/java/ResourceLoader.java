/**
 * Size-budgeted object cache in which each entry sits both in a key table (entryTable, looked up
 * by the long from ResourceKey.getKey and confirmed with owner.matches) and in an order list
 * (nodes) whose head is evicted first. storeObject charges one unit through enqueueRequest, which
 * purges any entry for the same key and then evicts from the list head until budget is
 * non-negative. fetchObject re-appends a hit and resets its tag, and trimOldEntries ages entries
 * by tag and swaps stale ones for duplicates from ChatAccessor.callback. finishEntry, drainQueue
 * and remove drop entries and credit entry.index back to budget.
 */
final class ResourceLoader {
	/**
	 * Units still free: it starts equal to capacity, drops by each stored entry's size and rises
	 * by entry.index whenever an entry is dropped.
	 */
	private int budget;
	/**
	 * Fixed limit from the constructor; enqueueRequest rejects any single size above it, and
	 * resetBudget restores budget to it.
	 */
	private int capacity;

	/**
	 * Order list: new and fetched entries are appended with addLast, and eviction in
	 * enqueueRequest takes from the head with removeFirst.
	 */
	private NodeList nodes;
	/**
	 * Several entries can share one long key, so lookups walk findNextByKey and check
	 * owner.matches on each.
	 */
	private NodeCache entryTable;

	/**
	 * Call counters, each raised by one method: addCount by storeObject, removeCount by
	 * trimOldEntries, queryCount by getCapacity, peekCount by getBudget, fetchCount by
	 * fetchObject, scanCount by purgeKey, refreshCount by finishEntry.
	 */
	static int addCount;
	static int removeCount;
	static int refreshCount;
	static int flushCount;
	static int queryCount;
	static int playerMessageCount;
	static int enqueueCalls;
	static int idleCount;
	static int peekCount;
	static int spawnCount;
	static int fetchCount;
	static int clearCount;
	static int dropCount;
	static int scanCount;

	/**
	 * Unlinks every entry whose isLoaded is true and gives its index back to budget; the other
	 * entries stay in place and keep their order.
	 */
	final void drainQueue(boolean flag) {
		for (AbstractTrigRenderer entry = (AbstractTrigRenderer) nodes.firstNode((byte) 127); entry != null; entry = (AbstractTrigRenderer) nodes.nextNode(0)) {
			if (entry.isLoaded(-1842)) {
				entry.unlink(30604);
				entry.unlink2(-29226);
				budget += entry.index;
			}
		}
		if (!flag) {
			clearCount = -107;
		}
		idleCount++;
	}

	final int getCapacity(int i) {
		if (i != -9117) {
			nodes = null;
		}
		queryCount++;
		return capacity;
	}

	/**
	 * Entries are only touched while ChatAccessor.callback is set. Each call is one aging step for
	 * an entry whose isLoaded is false: with maxAge 3, a tag of 3 becomes 4, which is above 3, so
	 * on that call the entry is replaced. Budget is not credited on such a swap.
	 */
	final void trimOldEntries(int maxAge, int forGC) {
		removeCount++;
		if (ChatAccessor.callback != null) {
			for (AbstractTrigRenderer entry = (AbstractTrigRenderer) nodes.firstNode((byte) 125); entry != null; entry = (AbstractTrigRenderer) nodes.nextNode(0)) {
				// Loaded entries are only released once their object is gone; the others age out
				if (entry.isLoaded(-1842)) {
					if (entry.createObject((byte) -104) == null) {
						entry.unlink(30604 + forGC);
						entry.unlink2(-29226);
						budget += entry.index;
					}
					continue;
				}
				if ((entry.tag += 1L) > (long) maxAge) {
					AbstractTrigRenderer copy = ChatAccessor.callback.duplicate((byte) -90, entry);
					// The duplicate is put under the same key before the old entry is unlinked, so
					// the key never drops out of entryTable.
					entryTable.put(entry.key, -14, copy);
					CharConverter.transfer(8091, entry, copy);
					entry.unlink(30604);
					entry.unlink2(-29226);
				}
			}
		}
		// getBudget(true) takes no enqueue branch, so this only bumps peekCount; the returned
		// budget is discarded.
		if (forGC != 0) {
			getBudget(true);
		}
	}

	/**
	 * Both structures are emptied at once, so budget is simply set back to capacity instead of
	 * being credited entry by entry. An arg of -1 skips the trim afterwards.
	 */
	final void resetBudget(int arg) {
		nodes.clear(-14886);
		dropCount++;
		entryTable.clear(arg);
		budget = capacity;
		if (arg != -1) {
			trimOldEntries(77, 64);
		}
	}

	final int getBudget(boolean flag) {
		peekCount++;
		if (!flag) {
			enqueueRequest(79, null, (byte) -63, null);
		}
		return budget;
	}

	/**
	 * Returns the object for key, or null. A match whose createObject gives null is dropped and
	 * credited, and the scan goes on. A match with isLoaded true is swapped for a new MenuWidget
	 * holding the object and the same index, in the table and at the list tail. Any other match is
	 * re-appended. Either way tag goes back to 0, which restarts its aging in trimOldEntries.
	 */
	final Object fetchObject(int arg, ResourceKey key) {
		fetchCount++;
		long lkey = key.getKey(-11918);
		if (arg != 100) {
			clearCount = -128;
		}
		for (AbstractTrigRenderer obj = (AbstractTrigRenderer) entryTable.findByKey(92, lkey); obj != null; obj = (AbstractTrigRenderer) entryTable.findNextByKey(-1)) {
			if (obj.owner.matches(key, 11933)) {
				Object loadedObj = obj.createObject((byte) 84);
				if (loadedObj == null) {
					obj.unlink(30604);
					obj.unlink2(arg ^ 0xffff8db2);
					budget += obj.index;
					continue;
				}
				if (obj.isLoaded(-1842)) {
					AbstractTrigRenderer refreshed = new MenuWidget(key, loadedObj, obj.index);
					entryTable.put(obj.key, -126, refreshed);
					nodes.addLast(-82, refreshed);
					refreshed.tag = 0L;
					obj.unlink(30604);
					obj.unlink2(-29226);
					return loadedObj;
				}
				nodes.addLast(-82, obj);
				obj.tag = 0L;
				return loadedObj;
			}
		}
		return null;
	}

	/**
	 * Every object is charged a size of 1, so on this path capacity counts objects: with capacity
	 * 100, the 101st distinct key evicts the head.
	 */
	final void storeObject(Object obj, int arg, ResourceKey key) {
		if (arg != -17079) {
			budget = -47;
		}
		addCount++;
		enqueueRequest(1, key, (byte) -10, obj);
	}

	/**
	 * purgeKey runs before charging, so replacing a key's object first credits the old entry.
	 * Eviction from the head then repeats until budget is back at zero or more. For example, with
	 * capacity 3 and three entries held, budget is 0; a fourth key sets it to -1, and evicting the
	 * head (+1) returns it to 0. A size above capacity throws IllegalStateException before
	 * anything changes.
	 */
	private final void enqueueRequest(int size, ResourceKey key, byte flag, Object obj) {
		enqueueCalls++;
		if (capacity < size) {
			throw new IllegalStateException("s>cs");
		}
		purgeKey(key, -8196);
		budget -= size;
		if (flag != -10) {
			nodes = null;
		}
		while (budget < 0) {
			AbstractTrigRenderer oldest = (AbstractTrigRenderer) nodes.removeFirst(flag + 10);
			finishEntry(-1, oldest);
		}
		// The new entry goes into the table and onto the tail with tag 0, so it is the furthest
		// from eviction and starts aging from zero.
		AbstractTrigRenderer entry = new MenuWidget(key, obj, size);
		entryTable.put(key.getKey(-11918), 118, entry);
		nodes.addLast(-82, entry);
		entry.tag = 0L;
	}

	/**
	 * Removes at most one entry, the first in the key chain whose owner matches, which keeps a key
	 * from being held twice after enqueueRequest.
	 */
	private final void purgeKey(ResourceKey key, int flag) {
		scanCount++;
		long lkey = key.getKey(-11918);
		for (AbstractTrigRenderer entry = (AbstractTrigRenderer) entryTable.findByKey(90, lkey); entry != null; entry = (AbstractTrigRenderer) entryTable.findNextByKey(-1)) {
			if (entry.owner.matches(key, 11933)) {
				finishEntry(8195 + flag, entry);
				break;
			}
		}
		if (flag != -8196) {
			capacity = -65;
		}
	}

	/**
	 * The integer division (61 - check) / 63 is 0 for check from -1 to 123, and the modulo then
	 * throws ArithmeticException. Only check values of -2 or below, or 124 or above, reach the
	 * EffectFactory call.
	 */
	static final void spawnSprite(int id, byte check, int value) {
		spawnCount++;
		int dummy = 18 % ((61 - check) / 63);
		ClipBoundsY tex = EffectFactory.create(1248116640, id, 6);
		tex.initialize(12142);
		tex.intValue = value;
	}

	/**
	 * Builds menu entries for actor. It does nothing once MenuCounters.seedCount reaches 400, and
	 * adds at most one entry when actor is MipmapGenerator.lastTexture itself. Otherwise it adds a
	 * label with mode or level text, an optional targeted entry, then either one grey summary
	 * entry or one entry per non-null label slot. Finally it sets the examine text of a pooled
	 * ChatRecord.
	 */
	static final void sendPlayerMessage(boolean summaryOnly, ActorEntity actor, int check) {
	    playerMessageCount++;
	    if (MenuCounters.seedCount >= 400) {
	        return;
	    }

	    // Self-message logic
	    if (actor == MipmapGenerator.lastTexture) {
	        if (WidgetRenderer2.flagged && ((InputState2.targetFlags & 0x10) != 0)) {
	            String selfFormatted = new StringBuffer(String.valueOf(Projectile2.currentName))
	                .append(" -> <col=ffffff>")
	                .append(ComponentFactory.nameTag.getText(DialogManager.dialogId, (byte) 127))
	                .toString();

	            MenuEntries.add(
	                0, 0L, false, 0,
	                PingWorker.hostName,
	                FrameArchive.instanceCount,
	                50,
	                selfFormatted,
	                -1,
	                true, false
	            );
	            SceneState2.messageCount++;
	        }
	        return;
	    }
	    if (check != 2000) {
	        clearCount = 45;
	    }

	    // Display name/metadata
	    String name = (~actor.mode != -1 && ~actor.mode != 0)
	        ? actor.buildLabel(true, true) + " (" + ComponentFactory.modeTag.getText(DialogManager.dialogId, (byte) 125) + actor.mode + ")"
	        : actor.buildLabel(true, true);

	    // The name above gets a mode suffix only when mode is neither 0 (~mode != -1) nor -1
	    // (~mode != 0); mode 0 gets level text here instead.
	    if (actor.mode == 0) {
	        // True when either overlayId is -1, or when the sequenceIndex gap is at most 5 + 10%
	        // of the higher sequenceIndex + the lower overlayId. With 50 vs 40 and overlayIds 3
	        // and 7, the limit is 5 + 5 + 3 = 13 and the gap is 10, so the difficulty colour is
	        // used; false gives plain white.
	        boolean levelCheck = (~MipmapGenerator.lastTexture.overlayId == 0 || actor.overlayId == -1)
	            || (!(
	                5 + (actor.sequenceIndex > MipmapGenerator.lastTexture.sequenceIndex
	                      ? actor.sequenceIndex
	                      : MipmapGenerator.lastTexture.sequenceIndex) * 10 / 100 +
	                    (MipmapGenerator.lastTexture.overlayId < actor.overlayId
	                      ? MipmapGenerator.lastTexture.overlayId
	                      : actor.overlayId)
	                < Math.abs(MipmapGenerator.lastTexture.sequenceIndex - actor.sequenceIndex)));

	        String tag = (GameModes.alternate == SpriteTile.cachedHandler)
	            ? ComponentFactory.altLevelPrefix.getText(DialogManager.dialogId, (byte) 125)
	            : ComponentFactory.levelPrefix.getText(DialogManager.dialogId, (byte) 125);

	        // Combat info
	        if (actor.sequenceIndex >= actor.pendingAction) {
	            String colorStr = levelCheck
	                ? UiUtil.getDifficultyColor(actor.sequenceIndex, (byte) 117, MipmapGenerator.lastTexture.sequenceIndex)
	                : "<col=ffffff>";
	            name = new StringBuffer(String.valueOf(name))
	                .append(colorStr)
	                .append(" (")
	                .append(tag)
	                .append(actor.sequenceIndex)
	                .append(")")
	                .toString();
	        } else {
	            String colorStr = levelCheck
	                ? UiUtil.getDifficultyColor(actor.sequenceIndex, (byte) 50, MipmapGenerator.lastTexture.sequenceIndex)
	                : "<col=ffffff>";
	            // When pendingAction is above sequenceIndex, the difference follows a plus:
	            // sequenceIndex 30 and pendingAction 35 append " (" + tag + "30+5)".
	            name = new StringBuffer(String.valueOf(name))
	                .append(colorStr)
	                .append(" (")
	                .append(tag)
	                .append(actor.sequenceIndex)
	                .append("+")
	                .append(-actor.sequenceIndex + actor.pendingAction)
	                .append(")")
	                .toString();
	        }
	    }

	    // Targeted entry only when flagged, not summaryOnly, and bit 8 of targetFlags is set; the
	    // self case above tests bit 0x10 instead.
	    if (WidgetRenderer2.flagged && !summaryOnly && (8 & InputState2.targetFlags) != 0) {
	        SceneRenderer3.drawCount++;

	        String filtered = new StringBuffer(String.valueOf(Projectile2.currentName))
	            .append(" -> <col=ffffff>")
	            .append(name)
	            .toString();

	        MenuEntries.add(
	            0, actor.senderId, false, 0,
	            PingWorker.hostName,
	            FrameArchive.instanceCount,
	            20,
	            filtered,
	            -1,
	            true, false
	        );
	    }

	    if (summaryOnly) {
	        String systemMsg = new StringBuffer("<col=cccccc>").append(name).toString();
	        MenuEntries.add(0, 0L, false, 0, systemMsg, -1, -1, "", 0, false, true);
	    } else {
	        for (int i = 7; i >= 0; i--) {
	            if (TileKey.labelNames[i] == null) continue;

	            boolean prioritize;
	            // For the attack label in the main game, the entry is prioritized when the actor's
	            // sequenceIndex is higher. If both moveSpeed values are non-zero, equal moveSpeed
	            // decides instead; other labels take flagBuffer[i].
	            if (SpriteTile.cachedHandler == ImageCache.mainGame
	                    && TileKey.labelNames[i].equalsIgnoreCase(ComponentFactory.attackLabel.getText(DialogManager.dialogId, (byte) 126))) {
	                prioritize = actor.sequenceIndex > MipmapGenerator.lastTexture.sequenceIndex;
	                if (~MipmapGenerator.lastTexture.moveSpeed != -1 && ~actor.moveSpeed != -1) {
	                    prioritize = actor.moveSpeed == MipmapGenerator.lastTexture.moveSpeed;
	                }
	            } else {
	                prioritize = SceneRenderer.flagBuffer[i];
	            }

	            // Prioritized entries get 2000 added to their type.
	            short type = (short)(TextureCache.shapeOffsets[i] + (prioritize ? 2000 : 0));
	            // An iconIds[i] of -1 (~x == 0) falls back to FileCache2.currentId.
	            int icon = ~ChatPlayerFlags.iconIds[i] != 0 ? ChatPlayerFlags.iconIds[i] : FileCache2.currentId;

	            MenuEntries.add(0, actor.senderId, false, 0, TileKey.labelNames[i],
	                icon, type, "<col=ffffff>" + name, -1, true, false);
	            GameUtil.flags++;
	        }
	    }

	    // Only the first pooled ChatRecord with level 58 gets the white name as its examine text,
	    // and the method returns there.
	    if (!summaryOnly) {
	        for (ChatRecord cr = (ChatRecord) MenuEntries.pool.first((byte) 118); cr != null;
	             cr = (ChatRecord) MenuEntries.pool.next(-20740)) {
	            if (cr.level == 58) {
	                cr.examine = "<col=ffffff>" + name;
	                return;
	            }
	        }
	    }
	}

	/** Drops every item icon of item id, whatever amount, style or canvas it was drawn for. */
	final void remove(int id, int check) {
		for (AbstractTrigRenderer entry = (AbstractTrigRenderer) nodes.firstNode((byte) 127); entry != null; entry = (AbstractTrigRenderer) nodes.nextNode(check)) {
			if (entry.owner instanceof ModelKey && ((ModelKey) entry.owner).itemId == id) {
				finishEntry(-1, entry);
			}
		}
	}

	/**
	 * Both unlink calls detach the entry, and its index goes back to budget; a null entry changes
	 * nothing except the counter.
	 */
	private final void finishEntry(int arg, AbstractTrigRenderer entry) {
		if (entry != null) {
			entry.unlink(30604);
			entry.unlink2(-29226);
			budget += entry.index;
		}
		if (arg != -1) {
			budget = 16;
		}
		refreshCount++;
	}

	/**
	 * The table size i is the largest power of two with i + i not below arg: 100 gives 64, and arg
	 * 2 or less gives 1.
	 */
	ResourceLoader(int arg) {
		nodes = new NodeList();
		capacity = arg;
		budget = arg;
		int i = 1;
		while (i + i < arg) {
			i += i;
		}
		entryTable = new NodeCache(i);
	}
}
