/** A loc model as ObjectDefinition4.getWorldModel builds it: the renderer and its extra render node. */
final class ClientConfig {
	/** How many player slots MapSceneLoader.decodeTile queued in CacheEntry2.buffer for an update. */
	static int pendingCount;
	SceneRenderer renderer;
	/** Built only when asked for (flag 0x40000), otherwise null. */
	RenderNode node;

	// The client's option switches (ActionController, CameraScroller, the chat code), kept under
	// this name too.
	static ClientConfig current = new ClientConfig();
	/** The player's preferences, the same object as Preferences.instance (Preferences.load keeps both). */
	static Preferences instance = Preferences.instance;
	/** The last byte of the window status packet (ObjectDefinition4.refreshComponents); no file sets it. */
	static ClientConfig defaults = new ClientConfig();
	int component;
	boolean customCursors = true;
	boolean cameraLocked;
	boolean cameraFrozen;

	/** Chooses a menu option on a player found by name: the option, then the player's index. */
	static TypeFactory playerOptionPacket = new TypeFactory(98, 3);

	/**
	 * Chooses option on the player in view called name, ignoring case (3107); a player who is
	 * not in view gets the not-found message.
	 */
	static final void apply(String name, byte check, int option) {
		for (int i = 0; i < PlayerList.count; i++) {
			int index = PlayerList.indices[i];
			ActorEntity player = PlayerList.players[index];
			if (player != null && player != MipmapGenerator.lastTexture && player.nameText != null && player.nameText.equalsIgnoreCase(name)) {
				ItemSlotRenderer.showMessage((byte) 118, playerOptionPacket);
				Output.stream.writeByte((byte) -82, option);
				Output.stream.writeShort(index, 1502242504);
				return;
			}
		}
		UiUtil.sendChatMessage(4, 19074, new StringBuffer(String.valueOf(ComponentFactory.playerNotFoundText.getText(DialogManager.dialogId, (byte) 125))).append(name).toString());
	}
	/**
	 * Writes the varps that this machine keeps (VarFlags.defaults) to cache file "2", in the form
	 * TileGrid.readTileData reads back: a flag byte, a count, then an id short and a value int each.
	 */
	static final void save(int check) {
		int count = 0;
		for (int id = 0; id < FractalRenderer.palette.length; id++) {
			if (VarFlags.defaults[id]) {
				count++;
			}
		}
		ByteStream buffer = new ByteStream(3 + count * 6);
		buffer.writeByte((byte) -82, 0);
		buffer.writeShort(count, 1502242504);
		for (int id = 0; id < FractalRenderer.palette.length; id++) {
			if (VarFlags.defaults[id]) {
				buffer.writeShort(id, 1502242504);
				buffer.writeInt(-1, FractalRenderer.palette[id]);
			}
		}
		FileHandle file = null;
		try {
			Connection request = Platform.instance.openCacheFile(false, -25857, "2");
			while (request.status == 0) {
				Thread.sleep(1L);
			}
			if (request.status == 1) {
				file = (FileHandle) request.result;
				file.seek(0L, 0);
				file.write(buffer.data, 0, 0, buffer.position);
			}
		} catch (Exception ignored) {
		}
		try {
			if (file != null) {
				file.close((byte) 106);
			}
		} catch (Exception ignored) {
		}
		OverlayPanel.settingsChanged = false;
		DateUtil.lastTime = FrameRenderer.getCurrentTime(0);
	}
}
