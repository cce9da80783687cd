/**
 * Carries one placement on a tile slot: rotation, flags, a type and three sizes beside whatever
 * TileSlot's constructor stores. getPlaneLevel is a static helper that picks one of four ids from
 * an npc's definition, depending on which definition field its currentAnim matches. lookupResult
 * hands out ShiftTable.instance for selector -110 only, and clearQueue drops the shared
 * typeFactory.
 */
final class LocPlacement extends TileSlot {

	int rotation;

	static boolean ready = false;

	int flags;

	int type;

	int sizeY;

	int sizeX;

	int sizeZ;

	static int placeCount;

	static TypeFactory typeFactory = new TypeFactory(59, 3);

	/**
	 * The number of times {@link #lookupResult(byte)} has been called.
	 */
	static int resolveCount;

	/**
	 * The number of times {@link #getPlaneLevel(int, Npc)} has been called.
	 */
	static int lookupCount;

	static int spare;

	public static void clearQueue(byte arg0) {
		typeFactory = null;
		// Throws ArithmeticException unless arg0 is -15 or lower or 95 or higher; typeFactory is
		// already null by then.
		int check = 127 / ((40 - arg0) / 55);
	}

	public final ChatMessageSender lookupResult(byte arg0) {
		++resolveCount;
		if (arg0 != -110) {
			return null;
		}
		return ShiftTable.instance;
	}

   static final int getPlaneLevel(int arg0, Npc npc) {
      boolean wh = client.controlFlag != 0;
      ++lookupCount;
      ObjectDefinition3 definition = npc.definition;
      // Throws ArithmeticException for arg0 from 5 to 113, after lookupCount has already been
      // bumped.
      int guard = -54 / ((59 - arg0) / 55);
      // A definition with modelIds is swapped for the variant resolveImpostor picks for
      // ParticleEmitter2.lastEffect; no variant gives -1.
      if (definition.modelIds != null) {
         definition = definition.resolveImpostor(ParticleEmitter2.lastEffect, (byte) -32);
         if (definition == null) {
            return -1;
         }
      }

      int lightDirection = definition.seqId;
      ObjectDefinition2 def2 = npc.getDefinition(5832);
      // With controlFlag zero, a randomIdle npc answers secondaryFrame before currentAnim is
      // examined.
      if (npc.randomIdle) {
         lightDirection = definition.secondaryFrame;
         if (!wh) {
            return lightDirection;
         }
      }

      // ~a != ~b is a != b. If currentAnim matches none of the eight fields, seqId is returned. A
      // match in the second group gives movementSeqId, and a match in this first group gives
      // mapSpriteId.
      if (~def2.nameTextId != ~npc.currentAnim && npc.currentAnim != def2.sideId && ~npc.currentAnim != ~def2.rotationAlt && ~npc.currentAnim != ~def2.ambientTint) {
         if (def2.hueAlt != npc.currentAnim && npc.currentAnim != def2.mapIconId && ~npc.currentAnim != ~def2.ambientLight && def2.clipFlag != npc.currentAnim) {
            return lightDirection;
         }
         lightDirection = definition.movementSeqId;
         if (!wh) {
            return lightDirection;
         }
      }

      lightDirection = definition.mapSpriteId;
      return lightDirection;
   }

	LocPlacement(SoundTables soundTables, LayoutNode layoutNode, int arg0, int tileX, int tileY, int width, int height, int localY, int layer, int levelValue, int localZ, int rotation, int flags) {
		super(soundTables, layoutNode, arg0, tileX, tileY, width, height);
		this.rotation = rotation;
		// Parameters land under different names: localY becomes type, layer sizeX, localZ sizeY
		// and levelValue sizeZ.
		this.type = localY;
		this.sizeX = layer;
		this.sizeY = localZ;
		this.sizeZ = levelValue;
		this.flags = flags;
	}
}
