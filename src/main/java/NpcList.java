/**
 * The NPC list: the indices of the NPCs in view, count of them in update order
 * (ObjectDefinition.loadSpawns lists them anew each NPC update); and the indices of those that carry an
 * update this cycle (WorldState.npcUpdateCount of them).
 */
final class NpcList {
	static int[] indices = new int[32768];
	static int[] inView = new int[32768];
	static int count;
}
