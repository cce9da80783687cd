/**
 * The NPC list: NPCs by index; the indices of those in view, count of them in update order
 * (ObjectDefinition.loadSpawns appends the new ones); and the indices of those that carry an
 * update this cycle (WorldState.npcUpdateCount of them).
 */
final class NpcList {
	static Npc[] npcs = new Npc[32768];
	static int[] indices = new int[32768];
	static int[] inView = new int[32768];
	static int count;
}
