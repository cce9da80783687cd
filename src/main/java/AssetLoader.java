/** Whether the models a loc needs for one shape are loaded (TickQueue waits for them). */
final class AssetLoader {
	static final boolean isReady(int id, int shape, int check) {
		return NpcRefs.npcTypes.get(id, (byte) 99).isModelTypeLoaded(shape, (byte) 76);
	}
}
