/** Holds the loader that GameStateUpdater builds from config archive 18 (NPC definitions). */
final class SpotRefs {
	static SpotTypeLoader spotTypes;
}
