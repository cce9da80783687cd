/**
 * The NPC list: NPCs by index, and the indices of the count of those in view in update order.
 */
final class NpcList {
	static Npc[] npcs = new Npc[32768];
	static int[] indices = new int[32768];
	// How many of indices are in use.
	static int count;
}
