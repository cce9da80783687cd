/**
 * Client state codes, slot-based label text and map-icon drawing, all computed from static client
 * fields. The state code and the icon drawing read the current player, rotation flags and render
 * attributes and bail out early at several points. The label formatter chooses between enum-table
 * text and a sprite name according to which shared SlotType key it is given. Every entry point
 * bumps its own static call counter before doing its work.
 */
final class ClientStateProbe implements LabelFormatter {
	static ObjectDefinition activeWidget = null;
	static int[] cachedLevels = new int[4];
	static int checkCounter;
	static int updateCounter;
	static int frameCounter;
	static int tickCounter;
	static int renderCount;
	static int layoutCounter;

	/**
	 * The checks run in a fixed order and the first hit wins: the forced flag gives 6 even with no
	 * player, a missing player gives 0, and a level that passes both the tier-one and tier-two
	 * checks yields 1.
	 */
	static final int classifyHost(int mode) {
		checkCounter++;
		if (ModeFlags.forced) {
			return 6;
		}
		if (PlayerState.current == null) {
			return 0;
		}
		if (mode != 2) {
			classifyHost(-41);
		}
		int level = PlayerState.current.level;
		if (TierOneCheck.matches(0, level)) {
			return 1;
		}
		if (TierTwoCheck.matches(level, 21284)) {
			return 2;
		}
		// The third check receives mode - 19, so with mode 2 it is passed -17.
		if (TierThreeCheck.matches(level, mode - 19)) {
			return 3;
		}
		if (MenuWidget.isConfirmKey(level, false)) {
			return 4;
		}
		return 5;
	}

	public static void clearCaches(int arg0) {
		cachedLevels = null;
		if (arg0 != 4) {
			clearCaches(121);
		}
		activeWidget = null;
	}

	static final SlotType[] buildTableList(byte arg0) {
		layoutCounter++;
		int ignored = -115 / ((-21 - arg0) / 48);
		return new SlotType[] { FirstSlotOwner.slotType,
				SecondSlotOwner.slotType, ThirdSlotOwner.slotType,
				FourthSlotOwner.slotType, FifthSlotOwner.slotType,
				SixthSlotOwner.slotType, SeventhSlotOwner.slotType,
				Canvas3.slotType, NinthSlotOwner.slotType };
	}

	/**
	 * The text key is the long hash truncated to int, and the enum row is chosen by values[0]
	 * alone.
	 */
	public final String formatLabel(int kind, int[] values, long hash,
			SlotType key) {
		renderCount++;
		if (key == TierTwoCheck.primaryKind) {
			return EnumRefs.enumTypes.getTable(32764, values[0])
					.getText(62, (int) hash);
		}
		if (kind != 0) {
			buildTableList((byte) -8);
		}
		// Name and default-config keys read a sprite name. The two table kinds and the codec table
		// share the enum lookup with primaryKind. Any other key yields null.
		if (key != NameLookup.kind && ConfigRefs.defaultConfig != key) {
			if (TableKinds.kind != key && key != ListKinds.kind
					&& key != CodecRefs.codecTable) {
				return null;
			}
			return EnumRefs.enumTypes.getTable(32764, values[0])
					.getText(62, (int) hash);
		}
		return KeyTable.keyOwner.getSprite(-1, (int) hash).name;
	}

	public ClientStateProbe() {
	}

	/**
	 * Returns without drawing when the attributes carry mode -1, when no cached texture exists for
	 * the rotation, or when level is 54 or lower.
	 */
	static final void drawModelAt(int x, ObjectDefinition4 def, int y, byte level,
			int rotation, Canvas3 target) {
		updateCounter++;
		RenderAttributes attr = InputController.activeView.loadEntry(def.mapIconId,
				(byte) 104);
		if (attr.attributeMode == -1) {
			return;
		}
		if (def.isRotated) {
			// Rotation is kept in 0..3: for example, rotation 3 with a map rotation of 2 gives 5 &
			// 3 = 1, an odd turn.
			rotation += def.mapSceneRotation;
			rotation &= 3;
			if (client.controlFlag != 0) {
				rotation = 0;
			}
		} else {
			rotation = 0;
		}
		ColorTexture texture = attr.lookupCached((byte) -127,
				def.isLowPriority, target, rotation);
		if (texture == null) {
			return;
		}
		int altSize = def.sizeX;
		int size = def.sizeY;
		if (level <= 54) {
			return;
		}
		// Odd rotations swap the two dimensions.
		if ((1 & rotation) == 1) {
			size = def.sizeX;
			altSize = def.sizeY;
		}
		int width = texture.getWidth();
		int height = texture.getHeight();
		if (attr.hasFlagSet) {
			// Flagged attributes ignore the texture's own size and use 4 pixels per tile, so a 2
			// by 3 footprint draws as 8 by 12.
			height = 4 * size;
			width = altSize * 4;
		}
		// ~v == -1 holds only for v == 0, so a zero value draws plainly, and any other value is
		// drawn tinted with its alpha forced to full.
		if (~attr.attributeValue == -1) {
			texture.draw(x, y - 4 * (size - 1), width, height);
			return;
		}
		texture.drawTinted(x, y + 4 + -(size * 4), width, height, 0,
				attr.attributeValue | 0xff000000, 1);
	}
}
