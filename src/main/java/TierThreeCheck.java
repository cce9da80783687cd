/**
 * Menu opcodes that target a loc, whose entry data holds the loc id in its high half (examine,
 * 1006, holds it whole): options 17, 45, 44, 8 and 1012, use (16) and examine.
 */
final class TierThreeCheck {
	static final boolean matches(int opcode, int check) {
		return opcode == 17 || opcode == 45 || opcode == 44 || opcode == 8 || opcode == 1012 || opcode == 16
				|| opcode == 1006;
	}
}
