import java.io.IOException;

final class MemoryCleaner {
	static TileDrawer sceneRef;
	static int[] buffer;
	// Per rotation, the z step of a wall decoration (shape 5) away from its wall; ValueTable.directionX is the x step.
	static final int[] directionZ = {0, -1, 0, 1};
	static int callCountC;
	
	static{
		buffer = new int[0x3e8];;
	}
	
	public static void releaseResources(int arg0){
		sceneRef = null;
		if(arg0 != 1297579256)
			sceneRef = null;
		buffer = null;
	}
	
	/**
	 * Throws ArithmeticException for level 33..119. Scene data, the four emitter slots and both
	 * caches are released before System.gc, so the dropped objects can be collected.
	 */
	static final void flushAndCollect(byte level) {
	    int branch = client.branchFlag;
	    SceneData.clearSceneData();
	    callCountC++;
	    int unused = 60 / ((76 - level) / 44);
	
	    for (int index = 0; ~index > -5; index++)
	        SceneData.collisionMaps[index].reset(false);

	    PrimaryCache.clear(true);
	    SecondaryCache.purge(true);
	    System.gc();
	}

	// The server packet types by opcode, from TextureLoader's list; made on the first packet.
	private static IntCache[] packetTypes;
	// The packet being read: its type once the opcode is in, its size once that is known.
	private static IntCache packet;
	private static int packetSize;
	// How many bytes the opcode being read takes, once its first is in; 0 before.
	private static int opcodeLength;
	// The connection the state above belongs to; a new one starts afresh.
	private static NetworkStream source;

	/**
	 * Reads one whole server packet from the game connection into StaticCaches.modelCache and
	 * hands it to its decoder; false until one is all there. The opcode comes through the cipher,
	 * the size from its type (-1 a size byte first, -2 a size short); each size is kept in
	 * NetworkSizes.baseHeight and TerrainLightmap.baseHeight for the decoders. A packet that no
	 * decoder reads is skipped whole. An opcode with no type can't be skipped and ends the
	 * connection.
	 */
	static final boolean poll(int check) throws IOException {
		NetworkStream connection = ConnectionState.connection;
		if (connection == null) {
			return false;
		}
		if (connection != source) {
			source = connection;
			packet = null;
			opcodeLength = 0;
		}
		PacketBuffer in = StaticCaches.modelCache;
		if (packet == null) {
			if (opcodeLength == 0) {
				if (!connection.isAvailable((byte) 110, 1)) {
					return false;
				}
				connection.read(in.data, 1, 65, 0);
				in.position = 0;
				opcodeLength = in.nextOpcodeIsLarge(true) ? 2 : 1;
			}
			if (opcodeLength == 2) {
				if (!connection.isAvailable((byte) 110, 1)) {
					return false;
				}
				connection.read(in.data, 1, 65, 1);
			}
			opcodeLength = 0;
			in.position = 0;
			int opcode = in.readOpcode((byte) -7);
			if (packetTypes == null) {
				packetTypes = new IntCache[32768];
				IntCache[] types = TextureLoader.getLookupTable(true);
				for (int i = 0; i < types.length; i++) {
					if (types[i] != null) {
						packetTypes[types[i].id] = types[i];
					}
				}
			}
			packet = packetTypes[opcode];
			if (packet == null) {
				throw new IOException("T1 - " + opcode);
			}
			packetSize = packet.size;
		}
		if (packetSize == -1) {
			if (!connection.isAvailable((byte) 110, 1)) {
				return false;
			}
			connection.read(in.data, 1, 65, 0);
			packetSize = in.data[0] & 0xff;
		}
		if (packetSize == -2) {
			if (!connection.isAvailable((byte) 110, 2)) {
				return false;
			}
			connection.read(in.data, 2, 65, 0);
			in.position = 0;
			packetSize = in.readUnsignedShort((byte) -120);
		}
		// a packet of no bytes has nothing to wait for (the connection counts only from 1)
		if (packetSize > 0 && !connection.isAvailable((byte) 110, packetSize)) {
			return false;
		}
		in.position = 0;
		connection.read(in.data, packetSize, 65, 0);
		TerrainLightmap.baseHeight = NetworkSizes.baseHeight = packetSize;
		IntCache type = packet;
		// The types of the last three packets, which a protocol error report names.
		Texture3D.sharedBuffer = SpriteCache.textureLoader;
		SpriteCache.textureLoader = GameConnection.connection;
		GameConnection.connection = type;
		packet = null;
		// a packet came: the idle count that drops the connection starts over
		UiUtil.lastIndex = 0;
		if (type == client.intCache) {
			// The first region after a login carries the players' positions before it.
			if (MipmapGenerator.lastTexture == null) {
				SceneHelper.decodeEntities(in, 0);
			}
			ActorState.loadMapRegions(-15145);
		} else if (type == RangeTracker.slotCache) {
			PlayerUpdater.decode(in);
		} else if (type == client.altIntCache) {
			TerrainLightmap.loadMapRegions(0);
		} else if (type == CubeMapTexture2.queue) {
			// NPCs: those in view, each listed anew, then the update blocks of those flagged (lists made anew each packet)
			WorldState.npcUpdateCount = 0;
			NpcList.count = 0;
			SpawnCounters.newNpcCount = 0;
			in.startBitAccess(8);
			ObjectDefinition.loadSpawns(false, (byte) -84);
			EntityUpdater.readPlayerUpdates(88);
		} else if (type == SineTable.intCache) {
			// a root interface (the game screen): opened as the login and lobby screens are (client.doLogic)
			InterfaceRoot.groupId = in.readUnsignedShort((byte) -120);
			WaterProgram.reloadPrograms(true, (byte) 93);
		} else if (type == DefinitionStore.intCache) {
			DefinitionStore.update(in);
		} else if (type == ArchiveDownloader.cache) {
			WorldList.decode(in, packetSize);
		} else if (type == HslColor.sharedCache) {
			NewsFetcher.readScriptEntry(Platform.instance, packetSize, (byte) -38, in);
		} else if (type == ArchiveLoader.sharedCache) {
			// This project's choice, the files holding no packet of their own for it: the zone
			// that the changes are in (its south-west tile of the scene, x then z, and its plane),
			// then each change, its type's id and what NodeLink.handleWidgetEvent reads of it.
			TileRenderer3.baseOffset = in.readUnsignedByte((byte) 0);
			CacheNode2.lastOffset = in.readUnsignedByte((byte) 0);
			WidgetRenderer.flagCount = in.readUnsignedByte((byte) 0);
			SizedHolder[] changes = {LandscapeGrid.patternTable, TypeHolder.typeId, Bzip2Decoder.cacheTable, FaultSentinel.cachedBuffer, BufferPool.pool, Marker.code, ObjectEventTypes.type, ModelLoader.cache3, EntityDefinition.nodeCache, PlasmaTexture.bufferCache, ObjectDefinition4.kindO, TextureImage.typeA, Caches.lookupCache, ModelLoader6.eventType, Tag3.eventType};
			while (in.position < packetSize) {
				int id = in.readUnsignedByte((byte) 0);
				for (SizedHolder change : changes) {
					if (change.id == id) {
						NodeLink.handleWidgetEvent(-1, change);
					}
				}
			}
		} else if (type == ByteBlock.buffer) {
			// The zone changes, one type each, of the same size as their own types.
			NodeLink.handleWidgetEvent(-1, BufferPool.pool);
		} else if (type == TriangleRaster.sharedInstance) {
			NodeLink.handleWidgetEvent(-1, ModelLoader.cache3);
		} else if (type == OverlayPanel.animationCache) {
			NodeLink.handleWidgetEvent(-1, FaultSentinel.cachedBuffer);
		} else if (type == EntityDefinition.modelCache) {
			NodeLink.handleWidgetEvent(-1, EntityDefinition.nodeCache);
		} else if (type == CacheEntry.intCache) {
			RenderNode.log(in.readString(false), 92);
		} else if (type == HintArrowList.packet) {
			HintArrowList.read(in);
		} else if (type == ObjectDefinition4.cacheB) {
			// A player option of the menu (ResourceLoader.sendPlayerMessage), this project's choice
			// of a type of a size byte (99) that no other branch reads: the option's slot (0-7), 1
			// to put it on top, its cursor (65535 the default, -1), its label (empty: none).
			int slot = in.readUnsignedByte((byte) 0);
			SceneRenderer.flagBuffer[slot] = in.readUnsignedByte((byte) 0) == 1;
			int cursor = in.readUnsignedShort((byte) -120);
			ChatPlayerFlags.iconIds[slot] = cursor == 65535 ? -1 : cursor;
			String label = in.readString(false);
			TileKey.labelNames[slot] = label.isEmpty() ? null : label;
		} else if (ChatPackets.read(type, in, packetSize)) {
			// chat, private messages, the friends and ignore lists, the clan channel and quick chat
		}
		return true;
	}
}
