/**
 * Menu opcodes that target a player: the eight player options (TextureCache.shapeOffsets), use on
 * a player (20) and use on oneself (50).
 */
final class TierOneCheck {
	static final boolean matches(int check, int opcode) {
		return opcode == 18 || opcode == 11 || opcode == 9 || opcode == 25 || opcode == 15 || opcode == 21
				|| opcode == 10 || opcode == 30 || opcode == 20 || opcode == 50;
	}
}
