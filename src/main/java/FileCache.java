/**
 * Caches decoded ConfigDecoder records from group 26 of a GroupCache in a 256-entry LruCache, and
 * also hosts static world and interaction routines. loadDefinition checks the table first, reads
 * and decodes the file on a miss and stores the result; flushCache, resetStore and evictEntry
 * change the same table. Outside the constructor, cacheTable and fileStore are each touched only
 * under their own lock, and the two locks are never held together. The static routines work
 * through other classes' static fields: one stamps tile marks and traces a straight tile line, one
 * finds a player by name and sends an option packet, one resolves models through overrides and a
 * shared table.
 */
final class FileCache {
    /** Widget under the pointer that a dragged widget would drop onto. */
    static ObjectDefinition hoverTarget;
    static CacheRequest pendingGroup;
    static int findCount;
    static int tickCount;
    /**
     * Keyed by fileId; holds decoded records, including undecoded ones for files the store
     * returned null for.
     */
    private LruCache cacheTable;
    static int loadCount;
    static int flagCount;
    private GroupCache fileStore;
    static int fetchCount;
    static int centerCount;
    static int syncCount;
    static int lookupCount;

    static {
        pendingGroup = null;
    }

    static final void moveTowardTarget(int check) {
        tickCount++;
        // Everything after the counter runs only when Preferences.instance.getValue returns 2 for
        // TerrainLightmap.lastRegion.
        if (Preferences.instance.getValue(28869, TerrainLightmap.lastRegion) != 2) {
            return;
        }
        // One column is stamped per cycle: column cycle % areaWidth gets (cycle - 4) & 0xff on
        // levels 0 to 3 (~level > -5 means level < 4) across every row. Example: cycle 1030 with
        // areaWidth 104 writes 2 into column 94.
        byte tileValue = (byte) (0xff & -4 + GameClock.cycle);
        int column = GameClock.cycle % MapSize.areaWidth;
        for (int level = 0; ~level > -5; level++) {
            for (int row = 0; row < SpriteData.areaLength; row++) {
                TileMarks.marks[level][column][row] = tileValue;
            }
        }
        // On plane 3 the marks are still written, but the bounds reset and the line trace are
        // skipped.
        if (WorldState.plane == 3) {
            return;
        }
        if (check != 3) {
            moveTowardTarget(-48);
        }
        // ~slot > -3 means slot < 2, so only slots 0 and 1 are reset.
        for (int slot = 0; ~slot > -3; slot++) {
            LayerHeights.levels[slot] = -1000000;
            LeftBounds.slotMinX[slot] = 1000000;
            RightBounds.slotMaxX[slot] = 0;
            AnimationFrame.lowerBounds[slot] = 1000000;
            BottomBounds.slotMaxY[slot] = 0;
        }
        if (FrameTransform.iterationCount == 1) {
            // If the entity's own tile has bit 4 set it is marked with markReachable using 0; ~(x)
            // != -1 is x != 0.
            if (~(NodeList2.tileData[WorldState.plane][MipmapGenerator.lastTexture.colorValue >> -1779191895][MipmapGenerator.lastTexture.frameIndex >> -1995077463] & 4) != -1) {
                PathFinder.markReachable(ValueResolver.levelData, 0, MipmapGenerator.lastTexture.colorValue >> 1452339177, (byte) -127, false, MipmapGenerator.lastTexture.frameIndex >> 897573801);
            }
            // Traces from the tile of (ModelHeader.loadCount, TileRenderer2.resetValue) toward the
            // entity's tile and marks the first tile on the way with bit 4.
            if (NullInputStream.mode < 2560) {
                int startX = ModelHeader.loadCount >> 833306889;
                int startY = TileRenderer2.resetValue >> -866160087;
                int targetX = MipmapGenerator.lastTexture.colorValue >> -1044223095;
                int targetY = MipmapGenerator.lastTexture.frameIndex >> -1202365655;
                int deltaX;
                // Both deltas are absolute differences: ~targetX >= ~startX means targetX <=
                // startX.
                if (~targetX >= ~startX) {
                    deltaX = -targetX + startX;
                } else {
                    deltaX = -startX + targetX;
                }
                int deltaY;
                if (~targetY >= ~startY) {
                    deltaY = startY + -targetY;
                } else {
                    deltaY = targetY - startY;
                }
                // Gives up with an RC error report when both deltas are zero or either reaches its
                // area size; rejecting the both-zero case keeps the divisors below nonzero.
                if ((deltaX == 0 && ~deltaY == -1) || -MapSize.areaWidth >= deltaX
                        || ~MapSize.areaWidth >= ~deltaX || -SpriteData.areaLength >= deltaY
                        || ~SpriteData.areaLength >= ~deltaY) {
                    ErrorReporter.reportError(new StringBuffer("RC: ").append(startX).append(",")
                            .append(startY).append(" ").append(targetX).append(",")
                            .append(targetY).append(" ").append(WorldOrigin.baseX).append(",")
                            .append(ModelDecoder.releaseCount).toString(), (byte) 47, null);
                    return;
                }
                // Fixed-point stepping with 16 fractional bits: X is the major axis, stepSize is
                // deltaY / deltaX scaled by 65536, and the accumulator starts at one half, so Y
                // moves whenever it reaches 65536 (~accumulator <= -65537). Example: deltaX 4 and
                // deltaY 2 give stepSize 32768, and Y steps after the first and third X steps.
                if (deltaX > deltaY) {
                    int stepSize = deltaY * 65536 / deltaX;
                    int accumulator = 32768;
                    while (targetX != startX) {
                        if (~targetX > ~startX) {
                            startX--;
                        } else if (targetX > startX) {
                            startX++;
                        }
                        // Every tile entered on either axis is tested; the first with bit 4 is
                        // marked and ends the trace, otherwise the loop stops when X reaches the
                        // target.
                        if ((4 & NodeList2.tileData[WorldState.plane][startX][startY]) != 0) {
                            PathFinder.markReachable(ValueResolver.levelData, 1, startX, (byte) -125, false, startY);
                            return;
                        }
                        accumulator += stepSize;
                        if (~accumulator <= -65537) {
                            accumulator -= 65536;
                            if (~startY > ~targetY) {
                                startY++;
                            } else if (startY > targetY) {
                                startY--;
                            }
                            if (~(NodeList2.tileData[WorldState.plane][startX][startY] & 4) != -1) {
                                PathFinder.markReachable(ValueResolver.levelData, 1, startX, (byte) -125, false, startY);
                                return;
                            }
                        }
                    }
                } else {
                    // Same trace with Y as the major axis; deltaY is at least 1 here because
                    // deltaY >= deltaX and both-zero was rejected.
                    int stepSize = 65536 * deltaX / deltaY;
                    int accumulator = 32768;
                    while (targetY != startY) {
                        if (~startY > ~targetY) {
                            startY++;
                        } else if (~startY < ~targetY) {
                            startY--;
                        }
                        if (~(NodeList2.tileData[WorldState.plane][startX][startY] & 4) != -1) {
                            PathFinder.markReachable(ValueResolver.levelData, 1, startX, (byte) -125, false, startY);
                            return;
                        }
                        accumulator += stepSize;
                        if (~accumulator <= -65537) {
                            accumulator -= 65536;
                            if (~startX > ~targetX) {
                                startX++;
                            } else if (targetX < startX) {
                                startX--;
                            }
                            if ((NodeList2.tileData[WorldState.plane][startX][startY] & 4) != 0) {
                                PathFinder.markReachable(ValueResolver.levelData, 1, startX, (byte) -126, false, startY);
                                return;
                            }
                        }
                    }
                }
            }
        } else {
            // When iterationCount is not 1 only the starting tile is considered: it is marked when
            // height - AppearanceSpec.counterO is below 3200 and its tileData has bit 4.
            int height = HeightMap.getHeight(ModelHeader.loadCount, check ^ 0xfffffffc, WorldState.plane, TileRenderer2.resetValue);
            if (-AppearanceSpec.counterO + height < 3200 && ~(NodeList2.tileData[WorldState.plane][ModelHeader.loadCount >> -979375127][TileRenderer2.resetValue >> -698638487] & 4) != -1) {
                PathFinder.markReachable(ValueResolver.levelData, 1, ModelHeader.loadCount >> -1929405367, (byte) -128, false, TileRenderer2.resetValue >> -1622777751);
            }
        }
    }

    final void flushCache(int check) {
        // Cleared under the same lock loadDefinition uses for its lookups and inserts.
        synchronized (cacheTable) {
            cacheTable.clear(false);
        }
        syncCount++;
        if (check != 65536) {
            flushCache(85);
        }
    }

    final void resetStore(byte check) {
        if (check != -123) {
            fileStore = null;
        }
        synchronized (cacheTable) {
            cacheTable.reset(true);
        }
        loadCount++;
    }

    final ConfigDecoder loadDefinition(final int check, final int fileId) {
        fetchCount++;
        ConfigDecoder cached;
        synchronized (this.cacheTable) {
            // A hit returns the shared cached object itself and never takes the fileStore lock.
            cached = (ConfigDecoder) this.cacheTable.get((long) fileId, -40);
        }
        if (cached != null)
            return cached;
        byte[] data;
        synchronized (fileStore) {
            // The read happens outside the cacheTable lock, so two threads missing on the same
            // fileId can both read, decode and put it.
            data = fileStore.getFile(26, fileId, 1);
        }
        ConfigDecoder decoded = new ConfigDecoder();
        // A null file still yields an undecoded ConfigDecoder that is cached like any other, so
        // that file is not read again while the entry stays in the table.
        if (data != null)
            decoded.decode(-77, new ByteStream(data));
        synchronized (cacheTable) {
            cacheTable.put(fileId, true, decoded);
            int guard = -98 / ((check - 16) / 56);
        }
        return decoded;
    }

    static final void interactWithNamed(int check, String name) {
        findCount++;
        if (!WidgetRenderer2.flagged) {
            return;
        }
        boolean found = false;
        // Scans PlayerList.indices from position check up to PlayerList.count, skipping empty
        // slots and the entity in MipmapGenerator.lastTexture; names match ignoring case and only
        // the first match is acted on.
        for (int i = check; ~i > ~PlayerList.count; i++) {
            int slot = PlayerList.indices[i];
            ActorEntity candidate = PlayerList.players[slot];
            if (candidate != null && candidate != MipmapGenerator.lastTexture
                    && candidate.alternateName != null
                    && candidate.alternateName.equalsIgnoreCase(name)) {
                InteractionStats.updateCount++;
                ItemSlotRenderer.showMessage((byte) 118, Cursors.interact);
                // The packet carries the slot, then ActorUpdater.actionX and ActionTarget.y, and
                // is flushed before path finding starts toward the player's first path point.
                Output.stream.startPacket(check - 32051, OutgoingPackets.playerOption);
                Output.stream.write(1464076016, slot);
                Output.stream.write(1464076016, ActorUpdater.actionX);
                Output.stream.write(1464076016, ActionTarget.y);
                Output.stream.flush(0, false);
                PathFinder.findPath(-102, 0, candidate.getScale(-25747), -2,
                        candidate.pathX[0], 0, candidate.getScale(check ^ 0xffff9b6d),
                        candidate.pathZ[0], true);
                found = true;
                break;
            }
        }
        // With no match, a chat message is built from playerNotFoundText followed by the name.
        if (!found) {
            UiUtil.sendChatMessage(4, check + 19074,
                    new StringBuffer(String.valueOf(
                            ComponentFactory.playerNotFoundText.getText(DialogManager.dialogId, (byte) 125)))
                            .append(name).toString());
        }
        if (WidgetRenderer2.flagged) {
            MenuEntry.handleSelection((byte) -72);
        }
    }

    static final RouteState acquireBuffer(int check) {
        // JobCursor.index is reset even when null is returned.
        JobCursor.index = 0;
        if (check != 65536) {
            return null;
        }
        centerCount++;
        return ResourceCache.nextEntry(10);
    }

    public static void clearPending(byte check) {
        if (check != -115) {
            return;
        }
        pendingGroup = null;
    }

    final void evictEntry(boolean skip, int fileId) {
        flagCount++;
        if (skip) {
            return;
        }
        synchronized (cacheTable) {
            cacheTable.evict(fileId, 14583);
        }
    }

    static final PendingName loadModelCached(byte check, Canvas3 canvas, int modelId, boolean keepFlags) {
        lookupCount++;
        // ~modelId == 0 means modelId is -1, which gives null at once.
        if (~modelId == 0) {
            return null;
        }
        if (check != -116) {
            pendingGroup = null;
        }
        if (ModelOverrides.ids != null) {
            // ModelOverrides.ids and OverrideModels.models are parallel arrays; the first matching
            // id wins and bypasses the shared table.
            for (int i = 0; i < ModelOverrides.ids.length; i++) {
                if (~modelId == ~ModelOverrides.ids[i]) {
                    return OverrideModels.models[i];
                }
            }
        }
        PendingName cachedName = (PendingName) PendingNameCache.table.get((long) modelId, check + 76);
        if (cachedName != null) {
            // An entry cached without flags gets them attached when keepFlags is set; if that load
            // fails null is returned but the entry stays cached.
            if (keepFlags && cachedName.modelData == null) {
                LoginFlags loginFlags = ArchiveReader.loadEntry(modelId, 0, -29213, PrimaryStore.cache);
                if (loginFlags == null) {
                    return null;
                }
                cachedName.modelData = loginFlags;
            }
            return cachedName;
        }
        // Both loads must succeed before anything is cached, so a failed load is tried again on
        // the next call.
        IndexedSprite[] frames = IndexedSprite.loadFrames(SecondaryStore.cache, modelId);
        if (frames == null) {
            return null;
        }
        LoginFlags flags = ArchiveReader.loadEntry(modelId, 0, -29213, PrimaryStore.cache);
        if (flags == null) {
            return null;
        }
        PendingName created;
        if (!keepFlags) {
            created = new PendingName(canvas.createModel(flags, frames, true));
        } else {
            created = new PendingName(canvas.createModel(flags, frames, true), flags);
        }
        PendingNameCache.table.put(modelId, true, created);
        return created;
    }

    FileCache(GameUtil utils, int id, GroupCache store) {
        // The result of getFileCount for group 26 is discarded.
        cacheTable = new LruCache(256);
        fileStore = store;
        fileStore.getFileCount(26, 0);
    }
}
