package server;

import java.io.ByteArrayOutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A game session's player on the stand-in, as it shows him to the other sessions on his world,
 * and what his own session's client was last shown of them: the player update (PlayerUpdater)
 * of each tick brings another player into view with his look when he is within 15 tiles, walks
 * him, shows his public chat over his head, and takes him out of view when he goes further or
 * logs out.
 */
final class Player {
	/** The players in the game, by their index (1 up, the login reply's). */
	static final Map<Integer, Player> IN_GAME = new ConcurrentHashMap<>();
	/**
	 * The server packet of a player option (MemoryCleaner.poll), this project's choice: 99, of a
	 * size byte: the option's slot, 1 to put it on top, its cursor (65535 the default), its label.
	 */
	static final int OPTION = 99;
	/** The player options sent after a game login, by their slots (0-7): each walks him next to the other. */
	static final String[] OPTIONS = {null, null, "Follow", "Trade with"};
	/** How far off another player stays in view, in tiles along x and y. */
	private static final int VIEW = 15;

	final int index;
	final int world;
	/** His look (PlayerData.appearance), the update block that brings him into view. */
	final byte[] look;
	volatile int x;
	volatile int y;
	/** The update block of his last public chat, and how many lines he has said. */
	private volatile byte[] chat;
	private volatile int said;
	// what his client was shown: the slots in view, those skipped by the last update (its
	// PathCounters.values bit 0), the tile each other is at, his lines shown, the region in his
	// record, the player each slot in view shows
	private final boolean[] inView = new boolean[2048];
	private final boolean[] skipped = new boolean[2048];
	private final int[] seenX = new int[2048];
	private final int[] seenY = new int[2048];
	private final int[] heard = new int[2048];
	private final int[] region = new int[2048];
	private final Player[] shown = new Player[2048];

	private Player(int index, int world, String name, int x, int y) {
		this.index = index;
		this.world = world;
		this.look = PlayerData.appearance(name);
		this.x = x;
		this.y = y;
		inView[index] = true;
	}

	/** A game login: the player at x, y with the lowest free index. */
	static synchronized Player enter(String name, int world, int x, int y) {
		int index = 1;
		while (IN_GAME.containsKey(index)) {
			index++;
		}
		Player player = new Player(index, world, name, x, y);
		IN_GAME.put(index, player);
		return player;
	}

	/** His session ends: he leaves the others' view. */
	void leave() {
		IN_GAME.remove(index, this);
	}

	/** His public chat's update block (ChatData.Session.read), shown to the others over his head. */
	void say(byte[] block) {
		chat = block;
		said++;
	}

	/** A player option packet (OPTION): slot, not on top, the default cursor, the label. */
	static byte[] option(int slot, String label) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		bytes.writeBytes(new byte[] {(byte) slot, 0, (byte) 255, (byte) 255});
		MapData.string(bytes, label);
		return bytes.toByteArray();
	}

	/**
	 * The player update of a tick, in the order that PlayerUpdater reads it: the slots in view,
	 * then the others (each list first the slots not skipped last time, then those skipped), a
	 * run of slots without a change as a bit 0 and its length less one (readVarLength), then the
	 * update blocks in the order their slots were read. His own step (direction -1 for none) and
	 * block as before: a bit 1, a bit for the block, the op (0 none, 1 a walk) and the direction.
	 * Another player in view: a walk of a tile (op 1), a move further (op 3, a bit 0, then the
	 * plane, x and y deltas in 2, 5 and 5 bits) and his chat (a block, with op 0 when he doesn't
	 * move); out of view (op 0 and no block) with his region (a bit 1, 18 bits) while he is in the
	 * game. Another player out of view: his region (a bit 0, 18 bits: plane, region x, region y)
	 * when it isn't the one his record holds, else, when he is near, into view (a bit 1, a bit 1
	 * for his look's block, x and y in the region, 6 bits each; TransformDecoder.addPlayer).
	 */
	byte[] update(int direction, byte[] block) {
		StandInServer.Bits bits = new StandInServer.Bits();
		ByteArrayOutputStream blocks = new ByteArrayOutputStream();
		boolean[] wasInView = inView.clone();
		boolean[] skip = new boolean[2048];
		for (int list = 0; list < 2; list++) {
			for (int pass = 0; pass < 2; pass++) {
				int run = -1;
				for (int slot = 0; slot < 2048; slot++) {
					if (wasInView[slot] != (list == 0) || skipped[slot] != (pass == 1)) {
						continue;
					}
					boolean changed = list == 0 ? inView(slot, direction, block, bits, blocks, run) : outOfView(slot, bits, blocks, run);
					run = changed ? -1 : run + 1;
					skip[slot] = !changed;
				}
				endRun(bits, run);
			}
			bits.bytes();
		}
		System.arraycopy(skip, 0, skipped, 0, 2048);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		bytes.writeBytes(bits.bytes());
		bytes.writeBytes(blocks.toByteArray());
		return bytes.toByteArray();
	}

	/** A run of slots without a change ends: a bit 0 and its length less one, if it has one. */
	private static void endRun(StandInServer.Bits bits, int run) {
		if (run < 0) {
			return;
		}
		bits.put(1, 0);
		int width = run == 0 ? 0 : run < 32 ? 1 : run < 256 ? 2 : 3;
		bits.put(2, width);
		bits.put(new int[] {0, 5, 8, 11}[width], run);
	}

	private boolean inView(int slot, int direction, byte[] block, StandInServer.Bits bits, ByteArrayOutputStream blocks, int run) {
		if (slot == index) {
			if (direction < 0 && block == null) {
				return false;
			}
			endRun(bits, run);
			bits.put(1, 1);
			bits.put(1, block == null ? 0 : 1);
			bits.put(2, direction < 0 ? 0 : 1);
			if (direction >= 0) {
				bits.put(3, direction);
			}
			if (block != null) {
				blocks.writeBytes(block);
			}
			return true;
		}
		Player other = IN_GAME.get(slot);
		// a player who took the slot since the last update goes out of view, to come into view as new
		if (other == null || other != shown[slot] || !near(other)) {
			endRun(bits, run);
			bits.put(1, 1);
			bits.put(1, 0);
			bits.put(2, 0);
			bits.put(1, other == null ? 0 : 1);
			// his record in the client keeps the region of the tile he was last shown on (a next
			// player in the slot comes into view in it), unless his region follows
			region[slot] = region(seenX[slot], seenY[slot]);
			if (other != null) {
				region[slot] = region(other.x, other.y);
				bits.put(18, region[slot]);
			}
			inView[slot] = false;
			return true;
		}
		int dx = other.x - seenX[slot];
		int dy = other.y - seenY[slot];
		boolean talked = other.said != heard[slot];
		if (dx == 0 && dy == 0 && !talked) {
			return false;
		}
		endRun(bits, run);
		bits.put(1, 1);
		bits.put(1, talked ? 1 : 0);
		if (dx == 0 && dy == 0) {
			bits.put(2, 0);
		} else if (Math.abs(dx) <= 1 && Math.abs(dy) <= 1) {
			bits.put(2, 1);
			bits.put(3, StandInServer.DIRECTIONS[(dy + 1) * 3 + dx + 1]);
		} else {
			bits.put(2, 3);
			bits.put(1, 0);
			bits.put(12, (dx & 31) << 5 | dy & 31);
		}
		seenX[slot] += dx;
		seenY[slot] += dy;
		if (talked) {
			heard[slot] = other.said;
			blocks.writeBytes(other.chat);
		}
		return true;
	}

	private boolean outOfView(int slot, StandInServer.Bits bits, ByteArrayOutputStream blocks, int run) {
		Player other = IN_GAME.get(slot);
		if (other == null || other.world != world) {
			return false;
		}
		int atX = other.x;
		int atY = other.y;
		if (region(atX, atY) != region[slot]) {
			endRun(bits, run);
			bits.put(1, 1);
			bits.put(1, 0);
			region[slot] = region(atX, atY);
			bits.put(18, region[slot]);
			return true;
		}
		if (!near(other)) {
			return false;
		}
		endRun(bits, run);
		bits.put(1, 1);
		bits.put(1, 1);
		bits.put(1, 1);
		bits.put(6, atX & 63);
		bits.put(6, atY & 63);
		blocks.writeBytes(other.look);
		inView[slot] = true;
		shown[slot] = other;
		seenX[slot] = atX;
		seenY[slot] = atY;
		heard[slot] = other.said;
		return true;
	}

	/** The region of a tile as the client's record holds it: plane (0) << 16, region x << 8, region y. */
	private static int region(int x, int y) {
		return (x >> 6) << 8 | y >> 6;
	}

	private boolean near(Player other) {
		return other.world == world && Math.abs(other.x - x) <= VIEW && Math.abs(other.y - y) <= VIEW;
	}
}
