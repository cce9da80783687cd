/**
 * Builds the option menu for whatever lies under the pointer in the 3D scene, finds which menu row
 * the pointer is over, and removes an entity from the per-tile chains of the level grid. The menu
 * methods share MenuEntries.pool and MenuCounters.seedCount. clearState resets the pool and sets
 * the count to 0, addMenuEntries adds entries through MenuEntries.add, and getHoverIndex maps a
 * hovered row to an entry's itemId. matchesKnownName is a case-insensitive lookup in two parallel
 * name arrays. Many loops start in a state chosen by client.flowFlag, and reset and clearState act
 * only for one exact argument value.
 */
final class MenuManager {
    /**
     * Call counters. loadCount rises on each getHoverIndex call, resetCount on each accepted
     * clearState, drawCount on each addMenuEntries call and checkCount on each matchesKnownName
     * call.
     */
    static int loadCount;
    static int resetCount;
    static int drawCount;
    static int checkCount;
    static int pendingCount;
    /**
     * Fixed 15-entry table. reset(-24836) sets it to null, and addMenuEntries does the same
     * whenever its seed is not -31424.
     */
    static int[] tileFlags = new int[]{2, 1, 1, 1, 2, 2, 2, 1, 3, 3, 3, 2, 0, 4, 0};
    /**
     * In this class it is only ever cleared, by reset.
     */
    static ResourceCache2 sceneData;

    /**
     * Only the exact argument -24836 has an effect, dropping the references to sceneData and
     * tileFlags. Any other value returns with both left untouched.
     */
    public static void reset(int arg0) {
        if (arg0 != -24836) {
            return;
        }
        sceneData = null;
        tileFlags = null;
    }

    /**
     * Returns false for a null name, and true for any other name when mode is above -68. For mode
     * -68 or lower it walks indices from 0 while they are below NameListSize.count. It returns
     * true as soon as the name equals, ignoring case, the entry at that index in
     * CacheFile.cacheNames or AudioEnvelope.names, so both arrays need at least that many entries.
     */
    static final boolean matchesKnownName(int mode, String name) {
        // client.flowFlag sets the loop's starting state. At 0 the bound is tested first, as in a
        // plain while loop. Otherwise index 0 is compared before any bound test, even when the
        // count is 0.
        int clientFlag = client.flowFlag;
        // Counted before the null check, so calls with a null name are counted too.
        checkCount++;
        if (name == null) {
            return false;
        }
        if (mode > -68) {
            return true;
        }
        int index = 0;
        int flag;
        if (clientFlag != 0) {
            flag = 0;
        } else {
            flag = 1;
        }
        // A non-zero flag means test the bound. Zero means compare the current index, then step on
        // and switch back to the bound test.
        while (true) {
            if (flag != 0) {
                if (NameListSize.count <= index) {
                    return false;
                }
                flag = 0;
                continue;
            }
            if (name.equalsIgnoreCase(CacheFile.cacheNames[index])) {
                return true;
            }
            if (name.equalsIgnoreCase(AudioEnvelope.names[index])) {
                return true;
            }
            index++;
            flag = 1;
        }
    }

    /**
     * Only 888113385 is accepted. It counts the call, sets the row count MenuCounters.seedCount to
     * 0, resets the entry pool and marks the menu closed. After that getHoverIndex can only return
     * -1 until new entries exist.
     */
    static final void clearState(int arg0) {
        if (arg0 != 888113385) {
            return;
        }
        resetCount++;
        MenuCounters.seedCount = 0;
        MenuEntries.pool.reset(-1);
        MenuFlags.menuOpen = false;
    }

    /**
     * Removes arg0 from each tile of its footprint on level arg0.layerType. x runs from originX to
     * spanX and y from originY to offsetZ, both ends inclusive, and levelData is indexed
     * [layer][y][x]. After any removal, resetByte is rebuilt as the OR of the flags of the links
     * left, so a bit stays set only while some remaining link carries it.
     */
    static final void removeLocation(AnimationFrame arg0) {
        for (int y = arg0.originY; y <= arg0.offsetZ; y++) {
            for (int x = arg0.originX; x <= arg0.spanX; x++) {
                // Null tiles are skipped. If originX exceeds spanX or originY exceeds offsetZ, no
                // tile is visited at all.
                ChainNode node = ValueResolver.levelData[arg0.layerType][y][x];
                if (node != null) {
                    LinkedNode cur = node.chainHead;
                    LinkedNode prev = null;
                    while (cur != null) {
                        if (cur.entity != arg0) {
                            prev = cur;
                            cur = cur.next;
                            continue;
                        }
                        // Removing the first link needs node.chainHead moved. A later link is
                        // bypassed through its predecessor's next field.
                        if (prev != null) {
                            prev.next = cur.next;
                        } else {
                            node.chainHead = cur.next;
                        }
                        // unlink runs once the chain no longer reaches cur. The break stops at the
                        // first matching link, so a second link to the same entity in one tile
                        // would remain.
                        cur.unlink(-19611);
                        break;
                    }
                    // Rebuilt even when arg0 was not found, so the byte always matches the current
                    // chain. An empty chain leaves it 0.
                    node.resetByte = 0;
                    for (LinkedNode walker = node.chainHead; walker != null; walker = walker.next) {
                        node.resetByte |= walker.flags;
                    }
                }
            }
        }
    }

    /**
     * Fills the menu for the pointer at (screenX, screenY). It first adds a walk option for the
     * ground point under the pointer, then options for each entry of CodecWrapper.pending whose
     * shape contains the pointer. Nothing happens unless both screen coordinates are at least 0
     * and the divisors TerrainRenderer2.resetCount and AudioEnvelope.paramCount are non-zero. seed
     * is expected to be -31424, because then seed ^ 0x1e2d and seed + 5677 both equal -25747, the
     * argument the other getSize calls pass.
     */
    static final void addMenuEntries(Canvas3 canvas, int screenY, int seed, int screenX) {
        int clientFlag = client.flowFlag;
        MenuManager.drawCount++;
        // ~screenY <= -1 holds exactly when screenY >= 0.
        if (screenX >= 0 && ~screenY <= -1 && TerrainRenderer2.resetCount != 0 && AudioEnvelope.paramCount != 0) {
            canvas.setViewport(CodecWrapper.viewportX, TerrainShader.pendingCount, TerrainRenderer2.resetCount, AudioEnvelope.paramCount);
            canvas.setProjection(SoundState.sentinel, ClipRows.projectionY, TerrainRenderer2.resetCount, AudioEnvelope.paramCount);
            // pen is installed on the canvas and then reused below to map both ends of the picking
            // ray into scene coordinates.
            Canvas4 pen = canvas.createTransform();
            pen.setCamera(RenderException.setting, NoiseGenerator.markCount, SoundTables.spareCount, CubeMapTexture2.unbindCount, ConfigState.value, Tile.setting);
            canvas.setTransform(pen);
            // Ground picking needs the height samplers in AbstractWidget.slots. Without them only
            // the pick list is scanned.
            if (AbstractWidget.slots != null) {
                int hitX = -1;
                int hitY = -1;
                int width = canvas.getNear();
                // The pointer's offset inside the viewport is scaled by the near value here and by
                // the far value below, giving the two ray ends before transformation. Example:
                // offset 256 with divisor 512 and near 50 gives sx0 = 25. Integer division
                // truncates toward zero.
                int sx0 = (screenX - CodecWrapper.viewportX) * width / TerrainRenderer2.resetCount;
                int sy0 = width * (-TerrainShader.pendingCount + screenY) / AudioEnvelope.paramCount;
                int height = canvas.getFar();
                int sx1 = (-CodecWrapper.viewportX + screenX) * height / TerrainRenderer2.resetCount;
                int sy1 = height * (screenY - TerrainShader.pendingCount) / AudioEnvelope.paramCount;
                int[] start = new int[]{sx0, sy0, width};
                // transform maps the array in place, so start and end become scene points. end
                // minus start gives the direction dx, dy, dz.
                pen.transform(start);
                int[] end = new int[]{sx1, sy1, height};
                pen.transform(end);
                // t starts at 0, grows by 0.01 and stops once it reaches 1, so at most about 100
                // points along the ray are sampled.
                float t = 0.0F;
                int dx = end[0] + -start[0];
                int dy = -start[1] + end[1];
                int dz = end[2] - start[2];
                int looping;
                if (clientFlag != 0) {
                    looping = 0;
                } else {
                    looping = 1;
                }
                // March along the picking ray until it passes below the ground surface
                while (true) {
                    // px and py are the horizontal position at t, with py taken from the third
                    // component. Shifts by 888113385 and -23045975 use only the low five bits of
                    // the distance, so both are >> 9. Example: px = 1300 gives tile 2.
                    if (looping == 0) {
                        int px = (int) (dx * t + start[0]);
                        int tx = px >> 888113385;
                        int py = (int) (start[2] + dz * t);
                        int ty = py >> -23045975;
                        // Points on tile 0 on either axis, or at or beyond MapSize.width and
                        // ObjectDefinition2.sceneLength, are skipped, since ~a >= ~b means a <= b.
                        if (tx <= 0 || ty <= 0 || ~MapSize.width >= ~tx || ~ObjectDefinition2.sceneLength >= ~ty) {
                            t = (float) (t + 0.01D);
                            looping = 1;
                            continue;
                        }
                        int plane = MipmapGenerator.lastTexture.layerType;
                        // When bit 2 is set for this tile in NodeList2.tileData[1], the height test uses
                        // the next plane up, but never past plane 3.
                        if (plane < 3 && (2 & NodeList2.tileData[1][tx][ty]) != 0) {
                            plane++;
                        }
                        // The march stops at the first sample where the ground height at (px, py)
                        // on the chosen plane is smaller than the ray's second coordinate at t.
                        if (!(AbstractWidget.slots[plane].sampleAt(px, py) < start[1] + dy * t)) {
                            t = (float) (t + 0.01D);
                            looping = 1;
                            continue;
                        }
                        // Both shifts reduce to << 8 and >> 9, so the tile is (px + (size - 1) *
                        // 256) >> 9. For size 1 that is px >> 9. For size 2 and px = 1300 it is
                        // 1556 >> 9 = 3 instead of 2.
                        hitX = (MipmapGenerator.lastTexture.getSize(-25747) - 1 << -663257528) + px >> -390381335;
                        hitY = py + (MipmapGenerator.lastTexture.getSize(seed ^ 0x1e2d) - 1 << -221679448) >> 1179594953;
                        // With a non-zero flowFlag the march goes on past a hit, so a later hit
                        // overwrites hitX and hitY.
                        if (clientFlag != 0) {
                            t = (float) (t + 0.01D);
                            looping = 1;
                            continue;
                        }
                    } else if (t < 1.0F) {
                        looping = 0;
                        continue;
                    }
                    if (hitX != -1 && hitY != -1) {
                        // In targeting mode with bit 0x40 of InputState2.targetFlags set, the
                        // ground gets a ' ->' entry (opcode 46) when ComponentLookup.find
                        // succeeds, and MenuEntry.handleSelection runs otherwise. With flowFlag 0,
                        // no walk option follows in either case.
                        if (WidgetRenderer2.flagged && ~(0x40 & InputState2.targetFlags) != -1) {
                            if (ComponentLookup.find(ValueTable.pendingCount, -1, ActorUpdater.selectedId) != null) {
                                MenuEntries.add(hitY, 0L, false, hitX, PingWorker.hostName, FrameArchive.instanceCount, 46, " ->", -1, true, false);
                                if (clientFlag == 0) {
                                    break;
                                }
                            }
                            MenuEntry.handleSelection((byte) -109);
                            if (clientFlag == 0) {
                                break;
                            }
                        }
                        // An extra opcode 19 entry is added only while SpriteTile.cachedHandler is
                        // GameModes.alternate. The walk entry, with opcode 58 and Cursors.walk, is
                        // added in every non-targeting case.
                        if (SpriteTile.cachedHandler == GameModes.alternate) {
                            MenuEntries.add(hitY, 0L, false, hitX, ComponentFactory.modeOption.getText(DialogManager.dialogId, (byte) 127), -1, 19, "", -1, true, false);
                        }
                        WalkOption.count++;
                        MenuEntries.add(hitY, 0L, false, hitX, ComponentFactory.walkOption.getText(DialogManager.dialogId, (byte) 127), Cursors.walk, 58, "", -1, true, false);
                    }
                    break;
                }
            }
            // Second phase: each pick in CodecWrapper.pending is tested in list order until first
            // or next returns null.
            NodeList2 picks = CodecWrapper.pending;
            MatchTable pick = (MatchTable) picks.first((byte) -112);
            int scanning;
            // Any seed other than -31424 also drops MenuManager.tileFlags before the scan.
            if (seed != -31424) {
                MenuManager.tileFlags = null;
                if (clientFlag != 0) {
                    scanning = 0;
                } else {
                    scanning = 1;
                }
            } else {
                scanning = 1;
            }
            while (true) {
                if (scanning != 0) {
                    if (pick == null) {
                        return;
                    }
                    scanning = 0;
                    continue;
                }
                handled: {
                    // A pick counts when its plane maxValue equals the plane of
                    // MipmapGenerator.lastTexture, or when ClickSettings.anyPlane is set, and its
                    // shape contains the pointer. The boolean passed to the option builders below
                    // is true when the pick lies on a different plane from lastTexture.
                    if ((ClickSettings.anyPlane || pick.maxValue == MipmapGenerator.lastTexture.layerType) && pick.contains(canvas, screenY, screenX, -125)) {
                        if (pick.matcher instanceof ActorEntity) {
                            ActorEntity player = (ActorEntity) pick.matcher;
                            // size is the footprint in tiles. The test after it holds for an even
                            // size with the low nine bits of colorValue and frameIndex both 0, or
                            // for an odd size with both equal to 256 (~x == -257 means x == 256).
                            // In either case left and top below end up with 256 as their low nine
                            // bits.
                            int size = player.getSize(-25747);
                            // Tile-aligned players also offer options for everyone standing on their tiles
                            if (~(1 & size) == -1 && ~(player.colorValue & 0x1ff) == -1 && (0x1ff & player.frameIndex) == 0
                                    || ~(1 & size) == -2 && ~(player.colorValue & 0x1ff) == -257 && ~(0x1ff & player.frameIndex) == -257) {
                                // The shift reduces to << 8, so left = colorValue - (size - 1) *
                                // 256. Example: size 2 at colorValue 1536 gives left 1280.
                                int left = player.colorValue + -(-1 + player.getSize(-25747) << 1708261608);
                                int top = player.frameIndex - (player.getSize(-25747) - 1 << -1522471160);
                                int npcSlot = 0;
                                int npcLoop;
                                if (clientFlag != 0) {
                                    npcLoop = 0;
                                } else {
                                    npcLoop = 1;
                                }
                                // NPCs in view are scanned first and players second. Either kind
                                // gets options only when its footprint lies inside this player's
                                // footprint and its menuFrame is not yet FrameCounter.frame.
                                while (true) {
                                    if (npcLoop != 0) {
                                        if (npcSlot >= NpcList.count) {
                                            int playerCount = PlayerList.count;
                                            int[] playerIndices = PlayerList.indices;
                                            int playerSlot = 0;
                                            int playerLoop;
                                            if (clientFlag != 0) {
                                                playerLoop = 0;
                                            } else {
                                                playerLoop = 1;
                                            }
                                            while (true) {
                                                if (playerLoop != 0) {
                                                    if (playerSlot >= playerCount) {
                                                        break;
                                                    }
                                                    playerLoop = 0;
                                                } else {
                                                    ActorEntity other = PlayerList.players[playerIndices[playerSlot]];
                                                    if (other != null && ~FrameCounter.frame != ~other.menuFrame && player != other
                                                            && (other.hasModel((byte) -119) || clientFlag != 0)) {
                                                        int otherLeft = other.colorValue + -(other.getSize(-25747) - 1 << 1161272456);
                                                        int otherTop = other.frameIndex - (-1 + other.getSize(-25747) << 875846152);
                                                        // This reduces to otherLeft >= left and other size
                                                        // <= player size - ((otherLeft - left) >> 9), plus
                                                        // the same test along top, so the other footprint
                                                        // fits inside. Example: left 1280 and size 2, other
                                                        // of size 1 at otherLeft 1792: (1792 - 1280) >> 9 =
                                                        // 1 and 1 <= 2 - 1, so it is included.
                                                        if (~otherLeft <= ~left && ~other.getSize(-25747)
                                                                >= ~(player.getSize(seed + 5677) - (otherLeft - left >> 1103426025))
                                                                && ~otherTop <= ~top && ~other.getSize(seed + 5677)
                                                                >= ~(-(-top + otherTop >> -646376055) + player.getSize(-25747))) {
                                                            ResourceLoader.sendPlayerMessage(MipmapGenerator.lastTexture.layerType != pick.maxValue, other, 2000);
                                                            // Stamping the current frame stops this actor from
                                                            // getting a second set of options during this scan,
                                                            // including when it later comes up as its own pick.
                                                            other.menuFrame = FrameCounter.frame;
                                                        }
                                                    }
                                                    playerSlot++;
                                                    playerLoop = 1;
                                                }
                                            }
                                            break;
                                        }
                                        npcLoop = 0;
                                    } else {
                                        // Keys from NpcList.inView that SoundState.bufferPool does
                                        // not hold are skipped.
                                        ActorLink node = (ActorLink) SoundState.bufferPool.get(seed + 31438, NpcList.inView[npcSlot]);
                                        if (node != null) {
                                            Npc npc = node.npc;
                                            // The definition is needed because its modelSelector
                                            // serves as the NPC's footprint size in the test
                                            // below.
                                            if (npc.menuFrame != FrameCounter.frame && (npc.definition != null || clientFlag != 0)) {
                                                int npcLeft = -(npc.definition.modelSelector - 1 << -159336632) + npc.colorValue;
                                                int npcTop = npc.frameIndex - (npc.definition.modelSelector - 1 << 842097992);
                                                // The same containment test as for players, with
                                                // modelSelector as the NPC's size.
                                                if (~left >= ~npcLeft
                                                        && ~npc.definition.modelSelector >= ~(player.getSize(-25747) + -(-left + npcLeft >> -360870071))
                                                        && npcTop >= top
                                                        && ~npc.definition.modelSelector >= ~(-(npcTop + -top >> -1584549655) + player.getSize(-25747))) {
                                                    LoadingScreen.addEntityMenuOptions(-122, npc, ~MipmapGenerator.lastTexture.layerType != ~pick.maxValue);
                                                    npc.menuFrame = FrameCounter.frame;
                                                }
                                            }
                                        }
                                        npcSlot++;
                                        npcLoop = 1;
                                    }
                                }
                            }
                            // The player was already listed this frame, for instance inside an
                            // earlier aligned actor, so its own entry is skipped.
                            if (~player.menuFrame == ~FrameCounter.frame) {
                                break handled;
                            }
                            ResourceLoader.sendPlayerMessage(MipmapGenerator.lastTexture.layerType != pick.maxValue, player, 2000);
                            player.menuFrame = FrameCounter.frame;
                        }
                        // Mirrors the player branch. An aligned NPC first collects other NPCs
                        // (itself excluded) and then players inside its footprint, and finally
                        // gets its own options unless it was already listed this frame.
                        if (pick.matcher instanceof Npc) {
                            Npc npc = (Npc) pick.matcher;
                            if (npc.definition != null) {
                                // The NPC version of the tile-alignment check uses npc.definition.modelSelector
                                // for parity.
                                if (~(1 & npc.definition.modelSelector) == -1 && (npc.colorValue & 0x1ff) == 0 && (0x1ff & npc.frameIndex) == 0
                                        || (1 & npc.definition.modelSelector) == 1 && ~(npc.colorValue & 0x1ff) == -257 && (npc.frameIndex & 0x1ff) == 256) {
                                    int left = npc.colorValue - (-1 + npc.definition.modelSelector << 46099944);
                                    int top = npc.frameIndex - (npc.definition.modelSelector - 1 << 1201599592);
                                    int npcSlot = 0;
                                    int npcLoop;
                                    if (clientFlag != 0) {
                                        npcLoop = 0;
                                    } else {
                                        npcLoop = 1;
                                    }
                                    while (true) {
                                        if (npcLoop != 0) {
                                            // The loop ends when npcSlot reaches
                                            // NpcList.count.
                                            if (~NpcList.count >= ~npcSlot) {
                                                int playerCount = PlayerList.count;
                                                int[] playerIndices = PlayerList.indices;
                                                int playerSlot = 0;
                                                int playerLoop;
                                                if (clientFlag != 0) {
                                                    playerLoop = 0;
                                                } else {
                                                    playerLoop = 1;
                                                }
                                                while (true) {
                                                    if (playerLoop != 0) {
                                                        if (~playerCount >= ~playerSlot) {
                                                            break;
                                                        }
                                                        playerLoop = 0;
                                                    } else {
                                                        ActorEntity player = PlayerList.players[playerIndices[playerSlot]];
                                                        if (player != null && ~FrameCounter.frame != ~player.menuFrame && (player.hasModel((byte) -119) || clientFlag != 0)) {
                                                            int playerLeft = player.colorValue + -(player.getSize(-25747) - 1 << -1783931224);
                                                            int playerTop = player.frameIndex - (-1 + player.getSize(-25747) << 1910751176);
                                                            // This reduces to playerLeft >= left and player size
                                                            // <= modelSelector - ((playerLeft - left) >> 9),
                                                            // with the same test along top.
                                                            if (left <= playerLeft && ~player.getSize(seed + 5677)
                                                                    >= ~(npc.definition.modelSelector + -(-left + playerLeft >> 1129639881))
                                                                    && ~top >= ~playerTop && player.getSize(-25747)
                                                                    <= -(-top + playerTop >> 294350985) + npc.definition.modelSelector) {
                                                                ResourceLoader.sendPlayerMessage(~pick.maxValue != ~MipmapGenerator.lastTexture.layerType, player, 2000);
                                                                player.menuFrame = FrameCounter.frame;
                                                            }
                                                        }
                                                        playerSlot++;
                                                        playerLoop = 1;
                                                    }
                                                }
                                                break;
                                            }
                                            npcLoop = 0;
                                        } else {
                                            ActorLink node = (ActorLink) SoundState.bufferPool.get(100, NpcList.inView[npcSlot]);
                                            if (node != null) {
                                                Npc other = node.npc;
                                                if (~FrameCounter.frame != ~other.menuFrame && other != npc && (other.definition != null || clientFlag != 0)) {
                                                    int otherLeft = -(other.definition.modelSelector - 1 << -1444903320) + other.colorValue;
                                                    int otherTop = -(-1 + other.definition.modelSelector << -1359353688) + other.frameIndex;
                                                    if (otherLeft >= left && npc.definition.modelSelector + -(otherLeft + -left >> -1159586327) >= other.definition.modelSelector
                                                            && ~top >= ~otherTop
                                                            && ~(-(otherTop - top >> 610048457) + npc.definition.modelSelector) <= ~other.definition.modelSelector) {
                                                        LoadingScreen.addEntityMenuOptions(-28, other, ~pick.maxValue != ~MipmapGenerator.lastTexture.layerType);
                                                        other.menuFrame = FrameCounter.frame;
                                                    }
                                                }
                                            }
                                            npcSlot++;
                                            npcLoop = 1;
                                        }
                                    }
                                }
                                if (~npc.menuFrame == ~FrameCounter.frame) {
                                    break handled;
                                }
                                LoadingScreen.addEntityMenuOptions(-125, npc, pick.maxValue != MipmapGenerator.lastTexture.layerType);
                                npc.menuFrame = FrameCounter.frame;
                            }
                        }
                        // Ground items: adding WorldOrigin.baseX to pick.slot and
                        // ModelDecoder.releaseCount to pick.minValue gives the coordinates used in
                        // the ItemPiles.table key.
                        if (pick.matcher instanceof ItemStackEntity) {
                            int worldX = pick.slot + WorldOrigin.baseX;
                            int worldY = pick.minValue - -ModelDecoder.releaseCount;
                            // The key is plane << 28 | worldY << 14 | worldX, with shift distances
                            // taken modulo 32. worldX must stay below 16384, or it would spill
                            // into the worldY bits.
                            ItemPile pile = (ItemPile) ItemPiles.table.get(117, pick.maxValue << 1328808380 | worldY << 1282502446 | worldX);
                            if (pile != null) {
                                // Each item in the pile gets its own entries, in the pile's order.
                                GroundItem item = (GroundItem) pile.items.first((byte) 126);
                                int itemLoop;
                                if (clientFlag != 0) {
                                    itemLoop = 0;
                                } else {
                                    itemLoop = 1;
                                }
                                while (true) {
                                    if (itemLoop != 0) {
                                        if (item == null) {
                                            break;
                                        }
                                        itemLoop = 0;
                                    } else {
                                        ItemType type = KeyTable.keyOwner.getSprite(-1, item.itemId);
                                        // Use-on entries (opcode 47) appear only in targeting mode
                                        // on the same plane. They also need bit 1 of targetFlags
                                        // set, and either no configured parameter or an item value
                                        // for targetParam that differs from param.value, which is
                                        // also passed as the fallback.
                                        if (WidgetRenderer2.flagged && MipmapGenerator.lastTexture.layerType == pick.maxValue) {
                                            EntityDefinition param = InputState2.targetParam != -1 ? ByteSprite.activeScene.get(InputState2.targetParam, -3934) : null;
                                            if ((1 & InputState2.targetFlags) != 0
                                                    && (param == null || ~type.getIntParam(InputState2.targetParam, seed + 31312, param.value) != ~param.value)) {
                                                ItemUseOption.count++;
                                                MenuEntries.add(pick.minValue, item.itemId, false, pick.slot, PingWorker.hostName, FrameArchive.instanceCount, 47,
                                                        new StringBuffer(String.valueOf(Projectile2.currentName))
                                                        .append(" -> <col=ff9040>").append(type.name).toString(), -1, true,
                                                        false);
                                            }
                                        }
                                        // Ground actions are walked from index 4 down to 0, so a
                                        // non-null actions array needs at least five slots. Null
                                        // slots are skipped.
                                        if (~pick.maxValue == ~MipmapGenerator.lastTexture.layerType) {
                                            String[] actions = type.groundActions;
                                            int option = 4;
                                            int optionLoop;
                                            if (clientFlag != 0) {
                                                optionLoop = 0;
                                            } else {
                                                optionLoop = 1;
                                            }
                                            while (true) {
                                                if (optionLoop != 0) {
                                                    if (~option > -1) {
                                                        break;
                                                    }
                                                    optionLoop = 0;
                                                } else {
                                                    if (actions != null && actions[option] != null) {
                                                        // Indices 0 to 4 map to opcodes 2, 59, 3, 23 and 6.
                                                        int opcode = 0;
                                                        if (~option == -1) {
                                                            opcode = 2;
                                                        }
                                                        // The colour starts at Cursors.defaultId.
                                                        // secondaryOption is checked after primaryOption, so
                                                        // it wins when both name this index.
                                                        int color = Cursors.defaultId;
                                                        if (~option == -2) {
                                                            opcode = 59;
                                                        }
                                                        if (~option == -3) {
                                                            opcode = 3;
                                                        }
                                                        if (~option == -4) {
                                                            opcode = 23;
                                                        }
                                                        if (type.primaryOption == option) {
                                                            color = type.primaryColor;
                                                        }
                                                        if (option == 4) {
                                                            opcode = 6;
                                                        }
                                                        if (~type.secondaryOption == ~option) {
                                                            color = type.secondaryColor;
                                                        }
                                                        ItemOption.count++;
                                                        MenuEntries.add(pick.minValue, item.itemId, false, pick.slot, actions[option], color, opcode,
                                                                new StringBuffer("<col=ff9040>").append(type.name)
                                                                .toString(), -1, true, false);
                                                    }
                                                    option--;
                                                    optionLoop = 1;
                                                }
                                            }
                                        }
                                        // Examine (opcode 1010, Cursors.examine) is added for
                                        // every item, even on another plane. The last argument is
                                        // true in that case.
                                        MenuEntries.add(pick.minValue, item.itemId, false, pick.slot, ComponentFactory.examineLabel.getText(DialogManager.dialogId, (byte) 127), Cursors.examine, 1010,
                                                new StringBuffer("<col=ff9040>").append(type.name).toString(), -1, true,
                                                MipmapGenerator.lastTexture.layerType != pick.maxValue);
                                        ItemExamineOption.count++;
                                        item = (GroundItem) pile.items.next(-1);
                                        itemLoop = 1;
                                    }
                                }
                            }
                        }
                        // Scene objects: the definition comes from NpcRefs.npcTypes by the
                        // object's id. A definition with modelIds is replaced by resolveVariant
                        // with VarState.instance, and only a non-null result gets options.
                        if (pick.matcher instanceof Disposable) {
                            Disposable object = (Disposable) pick.matcher;
                            ObjectDefinition4 type = NpcRefs.npcTypes.get(object.getId(-5582), (byte) 85);
                            if (type.modelIds != null) {
                                type = type.resolveVariant(-1, VarState.instance);
                            }
                            if (type != null) {
                                // The targeting entry (opcode 16) needs bit 4 of targetFlags. Its
                                // parameter filter works as for ground items.
                                if (WidgetRenderer2.flagged && MipmapGenerator.lastTexture.layerType == pick.maxValue) {
                                    EntityDefinition param = InputState2.targetParam == -1 ? null : ByteSprite.activeScene.get(InputState2.targetParam, -3934);
                                    if (~(InputState2.targetFlags & 4) != -1 && (param == null || ~type.getParamInt(false, param.value, InputState2.targetParam) != ~param.value)) {
                                        ObjectUseOption.count++;
                                        // InputState2.objectKey builds the long for this entry
                                        // from pick.slot, the object and pick.minValue.
                                        MenuEntries.add(pick.minValue, InputState2.objectKey(34066, pick.slot, object, pick.minValue), false, pick.slot, PingWorker.hostName, FrameArchive.instanceCount, 16,
                                                new StringBuffer(String.valueOf(Projectile2.currentName)).append(" -> <col=00ffff>")
                                                .append(type.objectName).toString(), -1, true, false);
                                    }
                                }
                                // Same plane only. Indices 0 to 4 give opcodes 17, 45, 44, 8 and
                                // 1012, and walking down from 4 adds them highest index first.
                                if (~pick.maxValue == ~MipmapGenerator.lastTexture.layerType) {
                                    String[] actions = type.actions;
                                    if (actions != null) {
                                        int option = 4;
                                        int optionLoop;
                                        if (clientFlag != 0) {
                                            optionLoop = 0;
                                        } else {
                                            optionLoop = 1;
                                        }
                                        while (true) {
                                            if (optionLoop != 0) {
                                                if (option < 0) {
                                                    break;
                                                }
                                                optionLoop = 0;
                                            } else {
                                                if (actions[option] != null) {
                                                    int opcode = 0;
                                                    if (option == 0) {
                                                        opcode = 17;
                                                    }
                                                    int color = Cursors.defaultId;
                                                    if (option == 1) {
                                                        opcode = 45;
                                                    }
                                                    if (option == 2) {
                                                        opcode = 44;
                                                    }
                                                    if (~option == -4) {
                                                        opcode = 8;
                                                    }
                                                    if (~option == -5) {
                                                        opcode = 1012;
                                                    }
                                                    // hillHeight selects modelAlpha as the colour, then
                                                    // ambientAnimId selects ambientAnimValue. The latter
                                                    // wins when both equal the index.
                                                    if (~option == ~type.hillHeight) {
                                                        color = type.modelAlpha;
                                                    }
                                                    if (type.ambientAnimId == option) {
                                                        color = type.ambientAnimValue;
                                                    }
                                                    ObjectOption.count++;
                                                    MenuEntries.add(pick.minValue, InputState2.objectKey(34066, pick.slot, object, pick.minValue), false, pick.slot, actions[option], color,
                                                            opcode,
                                                            new StringBuffer("<col=00ffff>").append(type.objectName)
                                                            .toString(), -1, true, false);
                                                }
                                                option--;
                                                optionLoop = 1;
                                            }
                                        }
                                    }
                                }
                                // Counted and added for every resolved object regardless of plane,
                                // with opcode 1006.
                                ObjectExamineOption.count++;
                                // Examine keys on type.id, which may be the transformed id.
                                // The other entries use objectKey.
                                MenuEntries.add(pick.minValue, type.id, false, pick.slot, ComponentFactory.examineLabel.getText(DialogManager.dialogId, (byte) 125), Cursors.examine, 1006,
                                        new StringBuffer("<col=00ffff>").append(type.objectName).toString(), -1, true,
                                        ~MipmapGenerator.lastTexture.layerType != ~pick.maxValue);
                            }
                        }
                    }
                }
                // The scan advances after every pick, matched or not.
                pick = (MatchTable) picks.next((byte) -125);
                scanning = 1;
            }
        }
    }

    /**
     * Returns the itemId of the menu entry under the pointer, or -1. With no active widget and the
     * menu open or empty, the pointer must lie strictly between menuX and menuX + menuWidth and
     * inside one row's band. That row's position is then looked up in MenuEntries.pool. With the
     * menu closed and entries present, it returns the entry after pool.head, or the one after that
     * when altClick, key 81 and more than two rows all apply.
     */
    static final int getHoverIndex(byte offset) {
        int clientFlag = client.flowFlag;
        MenuManager.loadCount++;
        // offset must lie outside -92..-2. Inside that range (-47 - offset) / 46 is 0 and the
        // remainder throws ArithmeticException.
        int probe = -17 % ((-47 - offset) / 46);
        if (ClientStateProbe.activeWidget == null) {
            menu: {
                if (MenuFlags.menuOpen || MenuCounters.seedCount <= 0) {
                    int mouseX = SceneLoc.resetState.getSavedFlags((byte) -119);
                    int mouseY = SceneLoc.resetState.getFlags((byte) -25);
                    int menuX = MenuFlags.menuX;
                    int menuY = MenuFlags.menuY;
                    int menuWidth = MenuFlags.menuWidth;
                    // The bounds are strict, so a pointer exactly on menuX or on menuX + menuWidth
                    // counts as outside. ~a < ~b means a > b.
                    if (menuX < mouseX && ~(menuX - -menuWidth) < ~mouseX) {
                        int hovered = -1;
                        int row = 0;
                        int rowLoop;
                        if (clientFlag != 0) {
                            rowLoop = 0;
                        } else {
                            rowLoop = 1;
                        }
                        while (true) {
                            if (rowLoop != 0) {
                                if (row >= MenuCounters.seedCount) {
                                    // ~hovered != 0 means hovered != -1. The entry at that
                                    // position, counting from the pool's first entry, supplies the
                                    // result. A shorter pool yields -1.
                                    if (~hovered != 0) {
                                        int position = 0;
                                        NodeIterator iterator = new NodeIterator(MenuEntries.pool);
                                        ChatRecord entry = (ChatRecord) iterator.first((byte) -30);
                                        int entryLoop;
                                        if (clientFlag != 0) {
                                            entryLoop = 0;
                                        } else {
                                            entryLoop = 1;
                                        }
                                        while (true) {
                                            if (entryLoop != 0) {
                                                if (entry == null) {
                                                    if (clientFlag != 0) {
                                                        break menu;
                                                    }
                                                    return -1;
                                                }
                                                entryLoop = 0;
                                            } else {
                                                if (~position++ == ~hovered) {
                                                    return entry.itemId;
                                                }
                                                entry = (ChatRecord) iterator.next(107);
                                                entryLoop = 1;
                                            }
                                        }
                                    }
                                    return -1;
                                }
                                rowLoop = 0;
                            } else {
                                rowCheck: {
                                    if (!MenuStyle.legacy) {
                                        // Row 0 is the lowest band: rowY = menuY + 31 + 16 *
                                        // (seedCount - 1 - row), and the row is hit when rowY - 13
                                        // < mouseY <= rowY + 3. Example: seedCount 3 and menuY 100
                                        // give row 2 the range 119..134, row 1 135..150 and row 0
                                        // 151..166.
                                        int rowY = 31 + menuY - -(16 * (-row + (MenuCounters.seedCount - 1)));
                                        if (~mouseY >= ~(rowY - 13) || mouseY > rowY - -3) {
                                            break rowCheck;
                                        }
                                        hovered = row;
                                        if (clientFlag == 0) {
                                            break rowCheck;
                                        }
                                    }
                                    // Legacy bands sit 2 units lower (base 33 instead of 31) with
                                    // the same height of 16. With a non-zero flowFlag this test
                                    // also runs after the other one.
                                    int rowY = 16 * (-1 + (MenuCounters.seedCount + -row)) + (33 + menuY);
                                    if (~(-13 + rowY) > ~mouseY && ~mouseY >= ~(3 + rowY)) {
                                        hovered = row;
                                    }
                                }
                                row++;
                                rowLoop = 1;
                            }
                        }
                    }
                    return -1;
                }
            }
            // Key 81 is read through Keyboard.instance. More than two rows are needed before the
            // second entry after head is returned.
            if (MenuFlags.altClick && Keyboard.instance.isKeyDown(81, -104) && MenuCounters.seedCount > 2) {
                return ((ChatRecord) MenuEntries.pool.head.next.next).itemId;
            }
            return ((ChatRecord) MenuEntries.pool.head.next).itemId;
        }
        // An active widget in ClientStateProbe always yields -1.
        return -1;
    }

    /** Set by AppearanceSpec.setMouseTarget; no file of the first commit reads it. */
    static int target;
}
