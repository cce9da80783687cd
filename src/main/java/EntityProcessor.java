/**
 * The NPCs' part of the game tick (GlVertexBuffer.processFrame): each NPC in view takes its step of
 * movement, as LightingState.processModelQueue does for the players.
 */
final class EntityProcessor {
	static int processCount;

	/** Moves every NPC of NpcList.inView that is still in the NPC table (SoundState.bufferPool). */
	static final void process(int check) {
		boolean bool = client.controlFlag != 0;
		processCount++;
		// with the flag set the first entry is handled before the bound check
		for (int i = 0; (bool && i == 0) || i < NpcList.count; i++) {
			ActorLink link = (ActorLink) SoundState.bufferPool.get(18, NpcList.inView[i]);
			if (link != null) {
				MovementUtil.validatePlayerPosition(link.npc.getSize(-25747), -28385, link.npc);
			}
		}
	}
}
