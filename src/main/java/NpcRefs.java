/** Holds the loader that GameStateUpdater builds from config archive 16 (loc definitions). */
final class NpcRefs {
	static NpcTypeLoader npcTypes;
}
