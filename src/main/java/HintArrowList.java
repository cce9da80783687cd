/** The hint arrows in use: their target (type 1 an NPC, 2 a spot, 10 a player) and icon. */
final class HintArrowList {
	static InputState[] entries = new InputState[8];
}
