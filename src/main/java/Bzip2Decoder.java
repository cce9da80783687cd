/**
 * Holds the buffers and tables of a bzip2-style block decompressor, sized in the constructor, plus
 * static routines that send a chat message, rebuild the item pile drawn on a map tile from its
 * ground items, and test a tile's flags.
 */
final class Bzip2Decoder {
	int				origPointer;
	static int		instanceCount;
	int				blockCount;
	int[][]			codeLengths		= new int[6][258];
	int				eob;
	int				byteCounts[]	= new int[256];
	byte			tableLengths[][];
	int				rangeUsed[];
	int				nSelectors;
	static int		lastStage;
	byte			randomised;
	static int		callCount;
	int				nMTF;
	int				currentChar		= 0;
	byte			blockData[];
	int				nblock;
	byte			seqToUnseqBytes[];
	int				outputPos;
	boolean			inUseGroups[]	= new boolean[16];
	int				bitBuffer;
	int				bitCount;
	int				bytesRead;
	int				lastChar		= 0;
	int				crc;
	byte			inputBuffer[];
	int				blockNo;
	static SizedHolder		cacheTable		= new SizedHolder(3, -1);
	int				limit[];
	byte			selectors[];
	int				limitTable[][];
	int				cftab[];
	int				tPos;
	byte			auxBuffer[];
	static int		pendingBits		= -1;
	byte			outBuffer[];
	int				perm[][];
	static int		sourceId		= 0;
	boolean			seen[];

	static final void sendMessage(String message, int value) {
		callCount++;
		// An empty message returns after the call is counted, so nothing is sent.
		if (message.equals(""))
			return;
		if (value <= 122)
			pendingBits = 126;
		ChatStats.sentCount++;
		ItemSlotRenderer.showMessage((byte) 118, ChatPackets.publicMessage);
		Output.stream.append((byte) -82, ChatText.encodedLength(1, message));
		Output.stream.setText(message, 57);
	}
	
	public static void resetStatic(byte b) {
		cacheTable = null;
		if (b < 75)
			resetStatic((byte) -110);
	}

	static final void addObjectSprites(int level, int mapX, int token, int mapY) {
		int flag = client.controlFlag;
		lastStage++;
		int worldX = WorldOrigin.baseX + mapX;
		int worldY = ModelDecoder.releaseCount + mapY;
		// ~MapSize.width >= ~mapX holds when mapX >= MapSize.width, so only tiles with 0 <= mapX <
		// width and 0 <= mapY < sceneLength go on.
		if (ValueResolver.levelData == null || mapX < 0 || mapY < 0 || ~MapSize.width >= ~mapX || mapY >= ObjectDefinition2.sceneLength)
			return;
		// Java keeps only the low five bits of a shift count, so the key is worldY << 14 | level
		// << 28 | worldX.
		ItemPile group = (ItemPile) ItemPiles.table.get(106, (worldY << 1601909134) | (level << 1243841436) | (worldX));
		// With no pile or an empty one, any stack still drawn on the tile is removed.
		if (group == null) {
			SceneTiles.removeItemStack(level, mapX, mapY);
			return;
		}
		GroundItem mipmap = (GroundItem) group.items.getFirst((byte) 86);
		if (mipmap == null) {
			SceneTiles.removeItemStack(level, mapX, mapY);
			return;
		}
		// Removing first lets the tile's existing stack entity be reused; a reused one gets middle
		// and bottom ids of -1.
		ItemStackEntity entity = (ItemStackEntity) SceneTiles.removeItemStack(level, mapX, mapY);
		if (entity == null) {
			entity = new ItemStackEntity();
			if (flag != 0) {
				entity.middleId = entity.bottomId = -1;
			}
		} else
			entity.middleId = entity.bottomId = -1;
		if (token != 0)
			sendMessage(null, -91);
		entity.topAmount = mipmap.amount;
		entity.topId = mipmap.itemId;
		do {
			mipmap = (GroundItem) group.items.getNext(-20740);
			if (mipmap == null)
				break;
			if (mipmap.itemId != entity.topId) {
				entity.middleId = mipmap.itemId;
				entity.middleAmount = mipmap.amount;
				while (true) {
					mipmap = (GroundItem) group.items.getNext(0xffffaefc ^ token);
					if (mipmap == null) {
						// Height is sampled at (mapX << 9) + 256 and (mapY << 9) + 256, since both
						// shift counts reduce to 9; mapX 3 gives 1792.
						SceneBuilder.addItemStack(level, mapX, mapY,
								SceneGraph.getHeight((mapX << -149337207) - -256, ~token, level, 256 + (mapY << 1322283177)), entity);
						return;
					}
					// The bottom slot takes items that differ from both top and middle. Without
					// the control flag the loop keeps going, so the last such item wins.
					if (entity.topId != mipmap.itemId
							&& (entity.middleId != mipmap.itemId || flag != 0)) {
						entity.bottomAmount = mipmap.amount;
						entity.bottomId = mipmap.itemId;
						if (flag != 0)
							break;
					}
				}
			}
		} while (flag == 0);
		SceneBuilder.addItemStack(level, mapX, mapY,
				SceneGraph.getHeight((mapX << -149337207) - -256, ~token, level, 256 + (mapY << 1322283177)), entity);
	}

	// The zone packets' name for addObjectSprites: rebuilds the item stack of a tile.
	static final void setTarget(int level, int mapX, int token, int mapY) {
		addObjectSprites(level, mapX, token, mapY);
	}

	static final boolean isValidTile(int tileFlags, int z, boolean flag) {
		if (!flag)
			cacheTable = null;
		instanceCount++;
		// The bitwise | evaluates isBlocked every time. The result is also true when either bit of
		// 393216 (0x60000) is set or a wall is present.
		if (TileChecks.isBlocked(z, tileFlags, 110) | (tileFlags & 393216) != 0 || WallChecks.hasWall(122, z, tileFlags))
			return true;
		return false;
	}

	Bzip2Decoder() {
		currentChar = 0;
		tableLengths = new byte[6][258];
		blockData = new byte[18002];
		lastChar = 0;
		cftab = new int[257];
		seqToUnseqBytes = new byte[256];
		inputBuffer = new byte[18002];
		limit = new int[6];
		rangeUsed = new int[16];
		limitTable = new int[6][258];
		perm = new int[6][258];
		outBuffer = new byte[4096];
		seen = new boolean[256];
	}

}
