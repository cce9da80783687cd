package server;

import java.io.ByteArrayOutputStream;

/**
 * The player's look and moves: three identity kits (legs, body, head) of plain box models, the
 * render animation that names his stand and walk sequences, those sequences, their frames and
 * the frame base, and the appearance block that the stand-in's player update carries. The ids
 * are this project's choice: kits 0 to 2 (config group 3), models 110 to 112, render animation
 * 0 (group 0 of archive 22), sequences 0 (stand), 1 (walk) and 2 (the answer to a loc's option)
 * (group 0 of archive 20), frame set
 * 0 (archive 0) and frame base 0 (archive 1).
 */
final class PlayerData {
	/** The vertex labels that the frames move: the left leg and the right leg. */
	private static final int LEFT_LEG = 1;
	private static final int RIGHT_LEG = 2;
	private static final int STAND = 0;
	private static final int WALK = 1;
	private static final int INTERACT = 2;
	private static final int SKIN = 4 << 10 | 3 << 7 | 70;
	private static final int BLUE = 42 << 10 | 5 << 7 | 40;

	static void write(GameData data) {
		// FileCache2.getFile (ModelSlot.readOpcodes): opcode 2 the kit's models (a count, then each id), 0 the end
		for (int kit = 0; kit < 3; kit++) {
			data.put(2, 3, kit, new byte[] {2, 1, 0, (byte) (110 + kit), 0});
		}
		// ModelLoader4.load (ModelData2.decodeLegacyModel), 128 units a tile, y grows downward: two
		// legs, a body, a head
		data.put(7, 110, null, MapData.model(MapData.box(-15, -50, -8, -3, 0, 8, BLUE, LEFT_LEG), MapData.box(3, -50, -8, 15, 0, 8, BLUE, RIGHT_LEG)));
		data.put(7, 111, null, MapData.model(MapData.box(-18, -95, -10, 18, -50, 10, BLUE, 0)));
		data.put(7, 112, null, MapData.model(MapData.box(-10, -118, -10, 10, -95, 10, SKIN, 0)));
		// TransformLoader.get (ObjectDefinition2.readDefinition): 1 the stand sequence and its
		// second (none), 6 the walk sequence, 2 the run sequence; 0 the end
		data.put(22, 0, 0, new byte[] {1, 0, STAND, (byte) 255, (byte) 255, 6, 0, WALK, 2, 0, WALK, 0});
		// AnimationLoader.getSequence (TileDefinition.readConfig): opcode 1 the frames: their
		// count, each one's length in client ticks, the frame ids' low halves (the frame) and
		// high halves (the frame set); 0 the end
		data.put(20, 0, STAND, sequence(4));
		data.put(20, 0, WALK, sequence(0, 1, 2, 3));
		data.put(20, 0, INTERACT, sequence(5, 1, 5, 1));
		// AnimationLoader.getBase (SequenceConfig): two parts, both moves (type 1), not flagged,
		// values 0, each moving one label
		data.put(1, 0, 0, new byte[] {2, 1, 1, 0, 0, 0, 0, 0, 0, 1, 1, LEFT_LEG, RIGHT_LEG});
		// AnimationLoader.getFrameSet (FaceGroup): frame set 0: the legs a stride apart, together,
		// the other way and together; frame 4 (standing) moves nothing
		int[] strides = {10, 0, -10, 0};
		for (int frame = 0; frame < 4; frame++) {
			data.put(0, 0, frame, frame(strides[frame], -strides[frame]));
		}
		data.put(0, 0, 4, new byte[] {0, 0, 2, 0, 0});
		// frame 5 (reaching): both legs forward
		data.put(0, 0, 5, frame(15, 15));
	}

	/** A sequence of frames of set 0, each of 5 client ticks. */
	private static byte[] sequence(int... frames) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		bytes.writeBytes(new byte[] {1, 0, (byte) frames.length});
		for (int frame : frames) {
			bytes.writeBytes(new byte[] {0, 5});
		}
		for (int frame : frames) {
			bytes.writeBytes(new byte[] {0, (byte) frame});
		}
		for (int frame : frames) {
			bytes.writeBytes(new byte[] {0, 0});
		}
		bytes.write(0);
		return bytes.toByteArray();
	}

	/** A frame of base 0: each part moved along z (attribute 4) by its step, a signed smart. */
	private static byte[] frame(int left, int right) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		bytes.writeBytes(new byte[] {0, 0, 2, 4, 4});
		MapData.smart(bytes, left);
		MapData.smart(bytes, right);
		return bytes.toByteArray();
	}

	/**
	 * The update block of the player's look (Projectile2.readActorUpdate: the mask 0x20, the length
	 * as 128 - length), as ActorEntity.decodeUpdate reads it: flags (0: male, size 1), three bytes
	 * of icons (0), the 12 worn slots (0 empty, else 256 + a kit id as two bytes), 5 colour
	 * indices, the render animation, the name, the combat level, two bytes more (a level and no
	 * title: 255), and 0 for no sound.
	 */
	static byte[] appearance(String name) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		bytes.writeBytes(new byte[] {0x20, 0, 0, 0, 0, 0});
		int[] slots = {2, -1, -1, -1, 1, -1, -1, 0, -1, -1, -1, -1};
		for (int kit : slots) {
			if (kit < 0) {
				bytes.write(0);
			} else {
				bytes.write(kit + 256 >> 8);
				bytes.write(kit + 256);
			}
		}
		bytes.writeBytes(new byte[5]);
		bytes.writeBytes(new byte[] {0, 0});
		MapData.string(bytes, name);
		bytes.writeBytes(new byte[] {3, 3, (byte) 255, 0});
		byte[] block = bytes.toByteArray();
		block[1] = (byte) (128 - (block.length - 2));
		return block;
	}

	/**
	 * The update block of the answer to a loc's option: the mask 0x80 and the sequence he plays
	 * (ActorState.updateTarget), its id (low byte first) and its delay as 128 - delay.
	 */
	static byte[] interaction() {
		return new byte[] {(byte) 0x80, INTERACT, 0, (byte) 128};
	}

	/**
	 * The update block of the answer to a loc's examine: the loc's name over his head, the mask
	 * 0x400 (a 1 in the first byte, 4 in the second), the text to a 0.
	 */
	static byte[] examine(int loc) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		bytes.writeBytes(new byte[] {1, 4});
		MapData.string(bytes, "It's a " + MapData.NAMES.getOrDefault(loc, "loc").toLowerCase() + ".");
		return bytes.toByteArray();
	}
}
