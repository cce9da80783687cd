/**
 * A doubly linked node (prev2, next2) that also holds static routines which read shared game
 * state. unlink2 and isLinked manage the node's second list. processNameCommand checks a typed
 * name against two pairs of name arrays and the local player's name, then either posts a chat
 * message or writes the name to Output.stream. drawLayers stamps a shape on every shown level.
 * handleWidgetEvent reads one event's fields from StaticCaches.modelCache in a fixed order, so
 * every branch must consume exactly its own bytes. It turns tile offsets against
 * CacheNode2.lastOffset and TileRenderer3.baseOffset into ground items, projectiles, sounds,
 * objects and effects on level WidgetRenderer.flagCount.
 */
class NodeLink extends CacheNode2 {
	// One of the archives ActionController.initAssets hands out.
	static GroupCache resourceTable;
	static String pendingName;
	static int unlinkCount2;
	long tag;
	NodeLink prev2;
	NodeLink next2;
	static int lastIndex = -1;
	static int checkCount;
	static int drawCount;
	static int updateCount;
	static int threshold = 500;
	static int commandCount;
	static int[] buffer;

	/**
	 * Removing a node joins its two neighbours and clears both of its links, so a second call only
	 * bumps the counter. Whenever prev2 is set, next2 must be set too.
	 */
	// NodeCache2's name for unlink: the evicted node leaves the hash table.
	final void detach(int check) {
		unlink(check);
	}

	/**
	 * Neighbours are rewired before this node's links are cleared, because clearing first would
	 * lose them. For example, A<->B<->C becomes A<->C after B.unlink2, and B then reports unlinked
	 * in isLinked.
	 */
	final void unlink2(int arg) {
		unlinkCount2++;
		if (prev2 == null) {
			return;
		}
		if (arg != -29226)
			tag = -41L;
		prev2.next2 = next2;
		next2.prev2 = prev2;
		next2 = null;
		prev2 = null;
	}

	/**
	 * Any arg below 77 returns true without looking at the links. From 77 upward the result is
	 * true exactly when prev2 is set. unlink2 nulls prev2, so an unlinked node reads false.
	 */
	final boolean isLinked(byte arg) {
		checkCount++;
		if (arg < 77)
			return true;
		if (prev2 == null) {
			return false;
		}
		return true;
	}

	/**
	 * Closes the menu and passes its saved bounds to flagVisibleRects in the order height, y, x,
	 * width. Every call increments updateCount, and threshold drops to 84 unless arg is 7.
	 */
	static final void reset(int arg) {
		MenuFlags.menuOpen = false;
		updateCount++;
		ActionController.flagVisibleRects(MenuFlags.menuHeight, MenuFlags.menuY, MenuFlags.menuX, MenuFlags.menuWidth, -29041);
		if (arg != 7)
			threshold = 84;
	}

	/**
	 * Checks run in a fixed order: null input, full list, name filter, first list pair, second
	 * list pair, own name. Only a name that passes all of them is written to the stream. Each
	 * rejection posts one chat message and returns.
	 */
	static final void processNameCommand(byte arg0, String arg1) {
		int debug = client.debugFlag;
		commandCount++;
		if (arg1 == null)
			return;
		// ~resetTimer <= -201 holds whenever resetTimer is 200 or more. The full-list branch is
		// therefore taken at 200 entries whatever AccountFlags.enabled says.
		if (TileDrawer.resetTimer >= 200 && !AccountFlags.enabled || ~TileDrawer.resetTimer <= -201) {
			UiUtil.sendChatMessage(4, 19074, ComponentFactory.listFull.getText(DialogManager.dialogId, (byte) 126));
			String string = ComponentFactory.listFullHint.getText(DialogManager.dialogId, (byte) 127);
			// The hint text is optional. A null lookup sends only the first message.
			if (string != null)
				UiUtil.sendChatMessage(4, 19074, string);
			return;
		}
		// The input is normalised once, and every stored name below passes through the same call,
		// so equals compares like with like. A null result rejects the input without any message.
		String s = NameUtil.trimAndFilter(arg1, 1);
		if (s == null)
			return;
		// With the debug flag set, the first entry is checked without the bound test.
		for (int index = 0; index < TileDrawer.resetTimer || debug != 0 && index == 0; index++) {
			String item = NameUtil.trimAndFilter(DisplayNames.primary[index], 1);
			if (item != null && item.equals(s)) {
				UiUtil.sendChatMessage(4, 19074, new StringBuffer(String.valueOf(arg1)).append(ComponentFactory.alreadyListedSuffix.getText(DialogManager.dialogId, (byte) 125)).toString());
				return;
			}
			// The second array of this pair may hold null slots, so it is tested before filtering.
			// The first array is passed to the filter as is.
			if (LookupTables.names[index] != null) {
				String entry = NameUtil.trimAndFilter(LookupTables.names[index], 1);
				if (entry != null && entry.equals(s)) {
					UiUtil.sendChatMessage(4, 19074, new StringBuffer(String.valueOf(arg1)).append(ComponentFactory.alreadyListedSuffix.getText(DialogManager.dialogId, (byte) 127)).toString());
					return;
				}
			}
		}
		// The second pair is walked up to ChannelList.count. A match posts a prefix and suffix
		// around the raw input instead of the already-listed suffix.
		for (int index = 0; index < ChannelList.count || debug != 0 && index == 0; index++) {
			String label = NameUtil.trimAndFilter(ScaleFilter.labels[index], 1);
			if (label != null && label.equals(s)) {
				UiUtil.sendChatMessage(4, 19074, new StringBuffer(String.valueOf(ComponentFactory.onOtherListPrefix.getText(DialogManager.dialogId, (byte) 125))).append(arg1).append(ComponentFactory.onOtherListSuffix.getText(DialogManager.dialogId, (byte) 125))
						.toString());
				return;
			}
			if (InputFlags.notes[index] != null) {
				String flag = NameUtil.trimAndFilter(InputFlags.notes[index], 1);
				if (flag != null && flag.equals(s)) {
					UiUtil.sendChatMessage(4, 19074, new StringBuffer(String.valueOf(ComponentFactory.onOtherListPrefix.getText(DialogManager.dialogId, (byte) 127))).append(arg1).append(ComponentFactory.onOtherListSuffix.getText(DialogManager.dialogId, (byte) 126))
							.toString());
					return;
				}
			}
		}
		// The local player's name is checked last, so a name that is already listed reports that
		// rather than the add-self text.
		String own_name = NameUtil.trimAndFilter(MipmapGenerator.lastTexture.nameText, arg0 ^ 0xffffffde);
		if (own_name.equals(s)) {
			UiUtil.sendChatMessage(4, arg0 ^ 0xffffb55d, ComponentFactory.addSelf.getText(DialogManager.dialogId, (byte) 126));
			return;
		}
		// The send order is showMessage, then the value measureString gives for the name, then the
		// text itself. The text is written only when arg0 is -33.
		SocialStats.errorCount++;
		ItemSlotRenderer.showMessage((byte) 118, PacketIds.fetchTable);
		Output.stream.write((byte) -82, ResourceLoader2.measureString(1, arg1));
		if (arg0 != -33)
			return;
		Output.stream.writeText(arg1, -125);
	}

	/**
	 * show can be null, which stamps every level from 0 through lvl. Slot lvl must exist because
	 * it is sampled without a null test, but lower null slots are skipped. Example: a sample of 40
	 * on lvl and 10 on level 0 stamps level 0 with height_diff 30.
	 */
	static final void drawLayers(RenderNode draw_area, int lvl, int x, int y, boolean[] show) {
		if (TileEntry.renderMode != RenderModes.defaultMode) {
			TileGrid2 bottom_level = AbstractWidget.slots[lvl];
			int pxl = bottom_level.sampleAt(x, y);
			// Every shown level up to lvl is stamped, offset by its height difference to lvl.
			for (int top_level = 0; top_level <= lvl; top_level++) {
				if (show == null || show[top_level]) {
					TileGrid2 current_level = AbstractWidget.slots[top_level];
					if (current_level != null) {
						int height_diff = pxl - current_level.sampleAt(x, y);
						current_level.stampShape(draw_area, x, height_diff, y, 0, false);
					}
				}
			}
		}
	}

	/**
	 * Clears pendingName and buffer first. The division then throws ArithmeticException when (67 -
	 * arg) / 35 is zero, that is for arg from 33 to 101.
	 */
	public static void clearCache(int arg) {
		pendingName = null;
		buffer = null;
		// check is never read. The line matters only for the exception it can raise.
		int check = 48 / ((67 - arg) / 35);
	}

	public NodeLink() {
	}

	/**
	 * Picks a branch by comparing event_type by reference against a series of static type objects.
	 * Most branches unpack x and z from one byte: the low three bits add to CacheNode2.lastOffset,
	 * and a shifted three-bit field adds to TileRenderer3.baseOffset. Effects are applied only
	 * when the tile lies inside MapSize.areaWidth by SpriteData.areaLength.
	 */
	static final void handleWidgetEvent(int arg0, SizedHolder event_type) {
		int old_debug_flag = client.debugFlag;
		drawCount++;
		// Changes the amount of one ground item. World coordinates add WorldOrigin.baseX and
		// ModelDecoder.releaseCount to the local tile and, with the level, form the
		// ItemPiles.table key.
		if (TypeHolder.typeId == event_type) {
			int packed = StaticCaches.modelCache.readByte((byte) -79);
			int local_z = CacheNode2.lastOffset - -(packed & 7);
			int z = local_z - -ModelDecoder.releaseCount;
			int local_x = (7 & packed >> -2029179036) + TileRenderer3.baseOffset;
			int x = WorldOrigin.baseX + local_x;
			int world_id = StaticCaches.modelCache.readShort((byte) -116);
			int old_id = StaticCaches.modelCache.readShort((byte) -119);
			int new_id = StaticCaches.modelCache.readShort((byte) -115);
			if (ItemPiles.table != null) {
				ItemPile lookup_list = (ItemPile) ItemPiles.table.get(25, WidgetRenderer.flagCount << -373179780 | z << 418878158 | x);
				if (lookup_list != null) {
					GroundItem lookup_template = (GroundItem) lookup_list.buffer.get((byte) 67);
					// With the debug flag set, the first pass skips the null test.
					for (boolean unchecked = old_debug_flag != 0; unchecked || lookup_template != null; unchecked = false) {
						// Only the low 15 bits of world_id are compared, so 0x8005 matches itemId
						// 5. The old amount must also match.
						if (lookup_template.itemId == (world_id & 0x7fff) && old_id == lookup_template.amount) {
							lookup_template.touch(30604);
							// The item is touched, given its new amount and put back through
							// IntCache.put under the same level and world coordinates.
							lookup_template.amount = new_id;
							IntCache.put(WidgetRenderer.flagCount, (byte) -45, z, x, lookup_template);
							// With the debug flag clear, the loop stops at the first match. With
							// it set, every matching item in the pile is updated.
							if (old_debug_flag == 0)
								break;
						}
						lookup_template = (GroundItem) lookup_list.buffer.next(-20740);
					}
					// The table update above happens for any key found, but setTarget runs only
					// for tiles inside the loaded area.
					if (local_x >= 0 && local_z >= 0 && MapSize.areaWidth > local_x && local_z < SpriteData.areaLength)
						Bzip2Decoder.setTarget(WidgetRenderer.flagCount, local_x, 0, local_z);
				}
			}
		} else if (LandscapeGrid.patternTable == event_type) {
			int packed = StaticCaches.modelCache.readByte((byte) -96);
			int local_z = (7 & packed) + CacheNode2.lastOffset;
			int z = ModelDecoder.releaseCount + local_z;
			int local_x = TileRenderer3.baseOffset + ((packed & 0x70) >> -1180204508);
			int x = local_x + WorldOrigin.baseX;
			int graphic_id = StaticCaches.modelCache.readInt((byte) 96);
			int world_id = StaticCaches.modelCache.readShort((byte) -121);
			boolean is_valid = local_x >= 0 && local_z >= 0 && MapSize.areaWidth > local_x && SpriteData.areaLength > local_z;
			if (is_valid || SceneRenderer.isValidMode(LinkFactory.activeMode, 69)) {
				IntCache.put(WidgetRenderer.flagCount, (byte) -45, z, x, new GroundItem(world_id, graphic_id));
				if (is_valid)
					Bzip2Decoder.setTarget(WidgetRenderer.flagCount, local_x, 0, local_z);
			}
		} else if (event_type == Caches.lookupCache) {
			int packed = StaticCaches.modelCache.readByte((byte) -101);
			int x = TileRenderer3.baseOffset - -(7 & packed >> 1520428580);
			int z = CacheNode2.lastOffset + (packed & 7);
			int id = StaticCaches.modelCache.readShort((byte) -126);
			// ~id == -65536 holds exactly when id is 65535, which becomes -1. The index, delay and
			// volume bytes are still read afterwards, so the stream stays aligned.
			if (~id == -65536)
				id = -1;
			int index = StaticCaches.modelCache.readByte((byte) -81);
			int spread = (index & 247) >> -1470556636;
			index &= 7;
			int delay = StaticCaches.modelCache.readByte((byte) -93);
			int volume = StaticCaches.modelCache.readByte((byte) -117);
			if (x >= 0 && z >= 0 && MapSize.areaWidth > x && z < SpriteData.areaLength) {
				int range = spread + 1;
				if (x - range <= MipmapGenerator.lastTexture.pathX[0] && MipmapGenerator.lastTexture.pathX[0] <= range + x && z - range <= MipmapGenerator.lastTexture.pathZ[0] && range + z >= MipmapGenerator.lastTexture.pathZ[0])
					EffectQueue.enqueue(volume, (x << 1841065168) + ((WidgetRenderer.flagCount << -1400295880) - (-(z << 1393576712) + -spread)), index, -20, id, false, delay);
			}
		} else if (event_type == PacketTypes.cacheJs) {
			// Reads an id and a byte and passes the byte to the definition's isModelTypeLoaded.
			// The boolean it returns is discarded.
			int id = StaticCaches.modelCache.readShort((byte) -117);
			int value = StaticCaches.modelCache.readByte((byte) -106);
			NpcRefs.npcTypes.get(id, (byte) 71).isModelTypeLoaded(value, (byte) 76);
		} else if (BufferPool.pool == event_type) {
			int packed = StaticCaches.modelCache.readByte((byte) -67);
			boolean flagA = (packed & 128) != 0;
			int start_x = TileRenderer3.baseOffset + (packed >> -912515581 & 7);
			int start_z = (packed & 7) + CacheNode2.lastOffset;
			int end_x = start_x + StaticCaches.modelCache.readSigned(false);
			int end_z = start_z + StaticCaches.modelCache.readSigned(false);
			int shape = StaticCaches.modelCache.readBits(2);
			int projectile_id = StaticCaches.modelCache.readShort((byte) -124);
			// Height bytes are scaled by 4 here and shifted left by 2 again below, so a byte of 10
			// gives an offset of 160.
			int start_height = StaticCaches.modelCache.readByte((byte) -66) * 4;
			int end_height = 4 * StaticCaches.modelCache.readByte((byte) -68);
			int start_cycle = StaticCaches.modelCache.readShort((byte) -113);
			int end_cycle = StaticCaches.modelCache.readShort((byte) -114);
			int target_index = StaticCaches.modelCache.readByte((byte) -94);
			int angle = StaticCaches.modelCache.readShort((byte) -127);
			if (~target_index == -256)
				target_index = -1;
			if (start_x >= 0 && start_z >= 0 && MapSize.areaWidth > start_x && start_z < SpriteData.areaLength && end_x >= 0 && end_z >= 0 && MapSize.areaWidth > end_x && end_z < SpriteData.areaLength && projectile_id != 65535) {
				// Tile coordinates become the tile's centre in 512-unit tiles. Example: tile 3
				// gives 3 * 512 + 256 = 1792.
				int target_z = end_z * 512 - -256;
				int start_offset = start_height << 2;
				int scaled_angle = angle << 2;
				int z = 256 + 512 * start_z;
				int x = 256 + start_x * 512;
				int height_offset_from_target = end_height << 2;
				int target_x = 512 * end_x + 256;
				Projectile2 projectile = new Projectile2(projectile_id, WidgetRenderer.flagCount, x, z, start_offset, GameClock.cycle + start_cycle, GameClock.cycle + end_cycle, target_index, scaled_angle, shape, height_offset_from_target, flagA);
				// The end height is the ground height sampled at the target minus the end offset.
				// Start and end cycles are offsets from GameClock.cycle.
				int theoretical_max_height = SceneRenderer2.sampleHeight(target_x, -1, WidgetRenderer.flagCount, target_z) + -height_offset_from_target;
				projectile.setTarget(target_z, theoretical_max_height, GameClock.cycle + start_cycle, -125, target_x);
				WorldQueues.sharedPool.submit(new ProjectileNode(projectile), 31316);
			}
		} else if (PlasmaTexture.bufferCache == event_type) {
			int packed = StaticCaches.modelCache.readSmall(-109);
			int x = (7 & packed >> 797589828) + TileRenderer3.baseOffset;
			int z = CacheNode2.lastOffset - -(packed & 7);
			int info = StaticCaches.modelCache.readSmall(-114);
			int shape = info >> 720958146;
			int rotation = info & 3;
			int layer = ConfigTable.values[shape];
			if (SceneRenderer.isValidMode(LinkFactory.activeMode, arg0 ^ 0xffffffad) || x >= 0 && z >= 0 && MapSize.areaWidth > x && z < SpriteData.areaLength)
				Output.emit(x, rotation, layer, (byte) -58, shape, -1, -1, 0, z, WidgetRenderer.flagCount);
		} else if (event_type == Marker.code) {
			int id = StaticCaches.modelCache.readInt((byte) 96);
			int packed = StaticCaches.modelCache.readSmall(-118);
			int local_z = CacheNode2.lastOffset - -(packed & 7);
			int z = ModelDecoder.releaseCount + local_z;
			int local_x = TileRenderer3.baseOffset + (packed >> 993062916 & 7);
			int x = local_x + WorldOrigin.baseX;
			ItemPile lookup_list = (ItemPile) ItemPiles.table.get(arg0 ^ 0xffffffdc, WidgetRenderer.flagCount << 1638031900 | z << -1998197330 | x);
			if (lookup_list != null) {
				GroundItem lookup_template = (GroundItem) lookup_list.buffer.get((byte) 104);
				for (boolean unchecked = old_debug_flag != 0; unchecked || lookup_template != null; unchecked = false) {
					if (~lookup_template.itemId == ~(0x7fff & id)) {
						lookup_template.touch(30604);
						if (old_debug_flag == 0)
							break;
					}
					lookup_template = (GroundItem) lookup_list.buffer.next(arg0 - 20739);
				}
				if (lookup_list.buffer.isEmpty(-1))
					lookup_list.touch(30604);
				if (local_x >= 0 && local_z >= 0 && MapSize.areaWidth > local_x && local_z < SpriteData.areaLength)
					Bzip2Decoder.setTarget(WidgetRenderer.flagCount, local_x, arg0 + 1, local_z);
			}
		} else if (Bzip2Decoder.cacheTable == event_type) {
			// The first byte is unused but must be consumed so that the position byte and later
			// fields line up.
			StaticCaches.modelCache.readByte((byte) -63);
			int packed = StaticCaches.modelCache.readByte((byte) -87);
			int x = TileRenderer3.baseOffset + (7 & packed >> -734899260);
			int z = (7 & packed) + CacheNode2.lastOffset;
			int id = StaticCaches.modelCache.readShort((byte) -120);
			int first_value = StaticCaches.modelCache.readByte((byte) -121);
			int second_value = StaticCaches.modelCache.readByte(arg0 ^ 0xffffff86);
			// The type has no fixed size (-1): the label is a string.
			String value = StaticCaches.modelCache.readString(false);
			LandscapeGrid.queueLabel((byte) -111, value, id, z, second_value, x, first_value, WidgetRenderer.flagCount);
		} else if (ModelLoader.cache3 == event_type) {
			int packed = StaticCaches.modelCache.readByte((byte) -96);
			int start_x = 2 * TileRenderer3.baseOffset - -((packed & 0xf4) >> 1018962852);
			int start_z = (packed & 0xf) + CacheNode2.lastOffset * 2;
			// ~b != -1 is the same test as b != 0, so any non-zero byte sets flagA.
			boolean flagA = ~StaticCaches.modelCache.readByte((byte) -123) != -1;
			int end_x = StaticCaches.modelCache.readSigned(false) + start_x;
			int end_z = StaticCaches.modelCache.readSigned(false) + start_z;
			int shape = StaticCaches.modelCache.readBits(2);
			int projectile_id = StaticCaches.modelCache.readShort((byte) -120);
			int start_height = 4 * StaticCaches.modelCache.readByte((byte) -117);
			int end_height = 4 * StaticCaches.modelCache.readByte((byte) -67);
			int start_cycle = StaticCaches.modelCache.readShort((byte) -126);
			int end_cycle = StaticCaches.modelCache.readShort((byte) -120);
			int target_index = StaticCaches.modelCache.readByte((byte) -114);
			int angle = StaticCaches.modelCache.readShort((byte) -115);
			if (~target_index == -256)
				target_index = -1;
			if (start_x >= 0 && start_z >= 0 && 2 * MapSize.areaWidth > start_x && 2 * MapSize.areaWidth > start_z && end_x >= 0 && end_z >= 0 && SpriteData.areaLength * 2 > end_x && end_z < 2 * SpriteData.areaLength && ~projectile_id != -65536) {
				int scaled_angle = angle << 2;
				int target_z = end_z * 256;
				int start_offset = start_height << 2;
				int z = start_z * 256;
				int target_x = 256 * end_x;
				int height_offset_from_target = end_height << 2;
				Projectile2 projectile = new Projectile2(projectile_id, WidgetRenderer.flagCount, 256 * start_x, z, start_offset, start_cycle - -GameClock.cycle, GameClock.cycle + end_cycle, target_index, scaled_angle, shape, height_offset_from_target, flagA);
				int theoretical_max_height = SceneRenderer2.sampleHeight(target_x, -1, WidgetRenderer.flagCount, target_z) - height_offset_from_target;
				projectile.setTarget(target_z, theoretical_max_height, GameClock.cycle + start_cycle, 90, target_x);
				WorldQueues.sharedPool.submit(new ProjectileNode(projectile), 31316);
			}
		} else if (ObjectEventTypes.type == event_type) {
			// Eleven fields are read with several reader methods in a fixed order before anything
			// is used. All of them are consumed even when loading is done and nothing is rendered.
			byte first_offset = StaticCaches.modelCache.readByteValue(11923);
			int packed = StaticCaches.modelCache.readTiny((byte) -31);
			int x = TileRenderer3.baseOffset - -((0x7a & packed) >> 1235199844);
			int z = CacheNode2.lastOffset - -(packed & 7);
			int info = StaticCaches.modelCache.readSmall(-126);
			int shape = info >> -773913406;
			int rotation = info & 3;
			byte second_offset = StaticCaches.modelCache.readByteValue(11923);
			int object_id = StaticCaches.modelCache.readInt32(8);
			int start_cycle = StaticCaches.modelCache.readWord(0);
			byte third_offset = StaticCaches.modelCache.readByteValue(11923);
			int end_cycle = StaticCaches.modelCache.readWord(arg0 + 1);
			byte fourth_offset = StaticCaches.modelCache.readSigned(false);
			int player_index = StaticCaches.modelCache.readWord(arg0 + 1);
			if (!Loading.state.isDone()) {
				ItemRenderer.render(player_index, start_cycle, third_offset, x, WidgetRenderer.flagCount, first_offset, second_offset, end_cycle, (byte) -116, shape, fourth_offset, object_id, rotation, z);
			}
		} else if (event_type == FaultSentinel.cachedBuffer) {
			// Tile effect. An id of 65535 becomes -1 before applyTileEffect. The shape and
			// rotation come from the info byte the same way as in the object branches.
			int id = StaticCaches.modelCache.readUShort(false);
			if (id == 65535)
				id = -1;
			int packed = StaticCaches.modelCache.readTri(arg0 + 126);
			int x = TileRenderer3.baseOffset - -((packed & 0x72) >> 709730500);
			int z = (7 & packed) + CacheNode2.lastOffset;
			int info = StaticCaches.modelCache.readSmall(-116);
			int shape = info >> 1104499522;
			int rotation = 3 & info;
			int layer = ConfigTable.values[shape];
			TileDefinition.applyTileEffect(id, x, rotation, z, (byte) -98, WidgetRenderer.flagCount, layer, shape);
		} else if (ObjectDefinition4.kindO == event_type) {
			int packed = StaticCaches.modelCache.readByte((byte) -115);
			int x = TileRenderer3.baseOffset + ((0x72 & packed) >> 351575460);
			int z = (7 & packed) + CacheNode2.lastOffset;
			int id = StaticCaches.modelCache.readShort((byte) -115);
			int height = StaticCaches.modelCache.readByte((byte) -69);
			int delay = StaticCaches.modelCache.readShort((byte) -115);
			int extra = StaticCaches.modelCache.readByte((byte) -102);
			if (x >= 0 && z >= 0 && MapSize.areaWidth > x && SpriteData.areaLength > z) {
				int target_x = 512 * x + 256;
				int target_z = z * 512 + 256;
				int level = WidgetRenderer.flagCount;
				if (level < 3 && StringUtils.hasFlag2(z, arg0 + 3551, x))
					level++;
				int ground_height = SceneRenderer2.sampleHeight(target_x, -1, WidgetRenderer.flagCount, target_z);
				Constants effect = new Constants(id, delay, GameClock.cycle, WidgetRenderer.flagCount, level, target_x, -height + ground_height, target_z, x, x, z, z, extra);
				CacheNode2.pool.submit(new ScreenNode(effect), 31316);
			}
		} else if (EntityDefinition.nodeCache == event_type) {
			int packed = StaticCaches.modelCache.readByte((byte) -108);
			int x = ((0x7b & packed) >> 1734387108) + TileRenderer3.baseOffset;
			int z = (7 & packed) + CacheNode2.lastOffset;
			int id = StaticCaches.modelCache.readShort((byte) -118);
			if (~id == -65536)
				id = -1;
			int index = StaticCaches.modelCache.readByte((byte) -119);
			int spread = (index & 0xfa) >> 1991271492;
			index &= 7;
			int delay = StaticCaches.modelCache.readByte((byte) -93);
			int volume = StaticCaches.modelCache.readByte((byte) -87);
			if (x >= 0 && z >= 0 && x < MapSize.areaWidth && SpriteData.areaLength > z) {
				int range = 1 + spread;
				if (x - range <= MipmapGenerator.lastTexture.pathX[0] && MipmapGenerator.lastTexture.pathX[0] <= x - -range && z - range <= MipmapGenerator.lastTexture.pathZ[0] && range + z >= MipmapGenerator.lastTexture.pathZ[0])
					ModelBuilder2.queueEvent(delay, id, index, volume, -796, spread + ((WidgetRenderer.flagCount << 2123774616) + (x << 163425616)) + (z << -2069650712));
			}
		} else if (TextureImage.typeA == event_type) {
			int packed = StaticCaches.modelCache.readByte((byte) -96);
			int start_x = (packed >> 789881604 & 0xf) + 2 * TileRenderer3.baseOffset;
			int start_z = (packed & 0xf) + CacheNode2.lastOffset * 2;
			boolean flagA = ~StaticCaches.modelCache.readByte((byte) -96) != -1;
			int end_x = StaticCaches.modelCache.readSigned(false) + start_x;
			int end_z = StaticCaches.modelCache.readSigned(false) + start_z;
			int source = StaticCaches.modelCache.readBits(2);
			int shape = StaticCaches.modelCache.readBits(2);
			int projectile_id = StaticCaches.modelCache.readShort((byte) -124);
			byte start_height = StaticCaches.modelCache.readSigned(false);
			int end_height = 4 * StaticCaches.modelCache.readByte((byte) -103);
			int start_cycle = StaticCaches.modelCache.readShort((byte) -113);
			int end_cycle = StaticCaches.modelCache.readShort((byte) -117);
			int target_index = StaticCaches.modelCache.readByte((byte) -95);
			if (~target_index == -256)
				target_index = -1;
			int angle = StaticCaches.modelCache.readShort((byte) -113);
			if (start_x >= 0 && start_z >= 0 && MapSize.areaWidth * 2 > start_x && 2 * MapSize.areaWidth > start_z && end_x >= 0 && end_z >= 0 && end_x < 2 * SpriteData.areaLength && end_z < SpriteData.areaLength * 2 && ~projectile_id != -65536) {
				int x = start_x * 256;
				int target_z = end_z * 256;
				int target_x = end_x * 256;
				int height_offset_from_target = end_height << 2;
				int start_offset = start_height << 2;
				int scaled_angle = angle << 2;
				int z = start_z * 256;
				if (source != 0) {
					MobileEntity entity = null;
					int slot;
					// Negative sources name an entity directly, positive ones go through the link pool.
					if (source < 0) {
						// -source - 1 yields a packed value whose low 11 bits are the entity index
						// and a shifted four-bit field the slot. Example: source -1 gives entity
						// 0, slot 0. The local player is used when the index equals
						// ResourceCache.activeIndex.
						int packed_index = -1 + -source;
						int entity_index = 0x7ff & packed_index;
						slot = 0xf & packed_index >> -2071238037;
						if (ResourceCache.activeIndex != entity_index)
							entity = PlayerList.players[entity_index];
						else
							entity = MipmapGenerator.lastTexture;
					} else {
						int packed_index = source - 1;
						int entity_index = 0x7ff & packed_index;
						slot = packed_index >> 549103243 & 0xf;
						// A positive source maps source - 1 through the same split and looks the
						// entity up in SoundState.bufferPool. A missing link leaves the start
						// unchanged.
						ActorLink link = (ActorLink) SoundState.bufferPool.get(17, entity_index);
						if (link != null)
							entity = link.entity;
					}
					if (entity != null) {
						ObjectDefinition2 definition = entity.getDefinition(5832);
						if (definition.extraTable != null && definition.extraTable[slot] != null) {
							// The slot's x and z offsets are rotated by the entity's current angle
							// using the sin and cos tables and shifted back down. The slot's
							// middle value is subtracted from the start height.
							int offset_x = definition.extraTable[slot][0];
							int offset_z = definition.extraTable[slot][2];
							int angle_index = entity.walker.getPosition(1);
							int sin = TrigTables.sinTable[angle_index];
							int cos = TrigTables.cosTable[angle_index];
							int rotated_x = offset_z * sin - -(cos * offset_x) >> 792813806;
							int rotated_z = -(sin * offset_x) + cos * offset_z >> -723522066;
							z += rotated_z;
							x += rotated_x;
							start_offset -= definition.extraTable[slot][1];
						}
					}
				}
				Projectile2 projectile = new Projectile2(projectile_id, WidgetRenderer.flagCount, x, z, start_offset, GameClock.cycle + start_cycle, GameClock.cycle + end_cycle, target_index, scaled_angle, shape, height_offset_from_target, flagA);
				int theoretical_max_height = -height_offset_from_target + SceneRenderer2.sampleHeight(target_x, -1, WidgetRenderer.flagCount, target_z);
				projectile.setTarget(target_z, theoretical_max_height, GameClock.cycle + start_cycle, 68, target_x);
				WorldQueues.sharedPool.submit(new ProjectileNode(projectile), 31316);
			}
		} else if (ModelLoader6.eventType == event_type) {
			int index = StaticCaches.modelCache.readWord(0);
			int world_id = StaticCaches.modelCache.readWord(0);
			int id = StaticCaches.modelCache.readInt((byte) 96);
			int packed = StaticCaches.modelCache.readByte((byte) -69);
			int local_z = CacheNode2.lastOffset - -(7 & packed);
			int z = local_z + ModelDecoder.releaseCount;
			int local_x = (packed >> 910114276 & 7) + TileRenderer3.baseOffset;
			int x = local_x - -WorldOrigin.baseX;
			if (~index != ~ResourceCache.activeIndex) {
				boolean is_valid = local_x >= 0 && local_z >= 0 && MapSize.areaWidth > local_x && local_z < SpriteData.areaLength;
				if (is_valid || SceneRenderer.isValidMode(LinkFactory.activeMode, 106)) {
					IntCache.put(WidgetRenderer.flagCount, (byte) -45, z, x, new GroundItem(world_id, id));
					if (is_valid)
						Bzip2Decoder.setTarget(WidgetRenderer.flagCount, local_x, 0, local_z);
				}
			}
		} else if (Tag3.eventType == event_type) {
			int packed = StaticCaches.modelCache.readTri(107);
			int x = TileRenderer3.baseOffset + (packed >> -543970652 & 7);
			int z = (7 & packed) + CacheNode2.lastOffset;
			int info = StaticCaches.modelCache.readTri(arg0 ^ 0xffffff8b);
			int shape = info >> -416573374;
			int rotation = info & 3;
			int layer = ConfigTable.values[shape];
			int id = StaticCaches.modelCache.readShort((byte) -113);
			if (SceneRenderer.isValidMode(LinkFactory.activeMode, 72) || x >= 0 && z >= 0 && MapSize.areaWidth > x && z < SpriteData.areaLength)
				Output.emit(x, rotation, layer, (byte) -58, shape, -1, id, 0, z, WidgetRenderer.flagCount);
		} else {
			// An unknown type is reported with its value. When arg0 is not -1, the method then
			// calls itself with -22 and a null type before ArrayCopier.reserve runs.
			ErrorReporter.reportError(new StringBuffer("T3 - ").append(event_type).toString(), (byte) 47, null);
			if (arg0 != -1)
				handleWidgetEvent(-22, null);
			ArrayCopier.reserve(1000000, false);
		}
	}
}
