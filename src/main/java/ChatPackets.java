/** Outgoing packet of Bzip2Decoder.sendMessage (3619): a size byte, then the text. The files give no opcode. */
final class ChatPackets {
	static TypeFactory publicMessage = new TypeFactory(99, -1);
	/**
	 * The server's chat packets, whose types and layouts the files don't give: this project's
	 * choice, which the stand-in follows. A game message (type byte, sender or "", text); a private
	 * message from a name and one sent to a name (the name, chat text); the friends list (each
	 * friend's name, previous name, world (0 offline), rank and world name, to the packet's end;
	 * a friend of the list before who came on or went off line is a notice);
	 * the ignore list (each name and previous name); the clan channel joined ("" when left; each
	 * member's name, world and rank); a clan message (channel, sender, chat text); a quick-chat
	 * phrase (sender, phrase id, an int for each of its dynamic parts). Chat text is Huffman-coded
	 * (TextDecoder).
	 */
	static IntCache gameMessage = GameViewport.tileCache;
	static IntCache privateFrom = ActorState.intCheckIntCache;
	static IntCache privateTo = ComponentLayout.cursorCache;
	static IntCache friends = GradientPalette.cache;
	static IntCache ignores = TerrainRenderer2.scratchBuffer;
	static IntCache clanChannel = RenderState.sceneCache;
	static IntCache clanMessage = ConfigRecord.lookup;
	static IntCache quickChat = ScrollWidget.spanCache;

	/** Reads a packet of the types above into the chat history and the lists that scripts read; false for another type. */
	static final boolean read(IntCache type, ByteStream in, int size) {
		if (type == gameMessage) {
			int kind = in.readUnsignedByte((byte) 0);
			String sender = in.readString(false);
			ResourceLoader2.showMessage(in.readString(false), false, -13817, sender.isEmpty() ? null : sender, kind);
		} else if (type == privateFrom || type == privateTo) {
			String name = in.readString(false);
			// the chat history's types of a private message from a name (3) and to one (6)
			ObjectDefinition2.addEntry(name, type == privateFrom ? 3 : 6, name, TextDecoder.decode(32767, in, 0), 0, -64, "");
		} else if (type == friends) {
			// the worlds of the friends of the list before, whose going on or off line is a notice (TileSlot3.notices)
			java.util.Map<String, Integer> before = new java.util.HashMap<>();
			for (int i = 0; ListStatus.state == 2 && i < TileDrawer.resetTimer; i++) {
				before.put(DisplayNames.primary[i], CacheArchive.values[i]);
			}
			int count = 0;
			while (in.position < size && count < DisplayNames.primary.length) {
				DisplayNames.primary[count] = in.readString(false);
				LookupTables.names[count] = in.readString(false);
				CacheArchive.values[count] = in.readUnsignedShort((byte) -120);
				EntryStats.values[count] = in.readUnsignedByte((byte) 0);
				ResourceCache2.names[count] = in.readString(false);
				ObjectDefinition4.flags[count] = CacheArchive.values[count] == ConfigStore.store.worldId;
				Integer world = before.get(DisplayNames.primary[count]);
				if (world != null && (world == 0) != (CacheArchive.values[count] == 0)) {
					CacheIndex notice = new CacheIndex();
					notice.name = DisplayNames.primary[count];
					notice.status = CacheArchive.values[count];
					notice.timestamp = (int) (FrameRenderer.getCurrentTime(0) / 1000L);
					TileSlot3.notices.add(4, notice);
				}
				count++;
			}
			TileDrawer.resetTimer = count;
			ListStatus.state = 2;
		} else if (type == ignores) {
			int count = 0;
			while (in.position < size && count < ScaleFilter.labels.length) {
				ScaleFilter.labels[count] = CacheFile.names[count] = CacheFile.cacheNames[count] = in.readString(false);
				InputFlags.notes[count] = AudioEnvelope.names[count] = in.readString(false);
				count++;
			}
			// the ignore test (3623, MenuManager.matchesKnownName) reads the list under its own names
			ChannelList.count = NameListSize.count = count;
		} else if (type == clanChannel) {
			String channel = in.readString(false);
			LoginSession.current = channel.isEmpty() ? null : channel;
			java.util.List<ClanMember> members = new java.util.ArrayList<>();
			while (in.position < size) {
				ClanMember member = new ClanMember();
				member.name = member.label = member.extraLabel = in.readString(false);
				member.firstValue = in.readUnsignedShort((byte) -120);
				member.secondValue = in.readUnsignedByte((byte) 0);
				members.add(member);
			}
			ParticleEmitter.entries = members.toArray(new ClanMember[0]);
			ScrollBarWidget.count = members.size();
		} else if (type == clanMessage) {
			String channel = in.readString(false);
			String sender = in.readString(false);
			// the chat history's type of a clan message (9)
			EntryLog.add(-1, channel, 9, TextDecoder.decode(32767, in, 0), -73, "", sender, 0, sender);
		} else if (type == quickChat) {
			String sender = in.readString(false);
			QuickChatPhrase phrase = QuickChatMessages.loader.get(27993, in.readUnsignedShort((byte) -120));
			ActorEntity player = MipmapGenerator.lastTexture;
			if (player != null && sender.equalsIgnoreCase(player.nameText)) {
				player.chatText = phrase.getText(80);
				player.chatTimer = 150;
				player.overheadEffect = 0;
				player.overheadColor = 0;
			}
			ObjectDefinition2.addEntry(sender, 2, sender, phrase.getText(80), 0, -64, "");
		} else {
			return false;
		}
		return true;
	}
}
