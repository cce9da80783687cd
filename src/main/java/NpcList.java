/**
 * The NPC list: NPCs by index, and the indices of those in view in update order.
 */
final class NpcList {
	static Npc[] npcs = new Npc[32768];
	static int[] indices = new int[32768];
}
