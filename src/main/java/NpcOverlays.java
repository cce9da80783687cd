/**
 * The list form of an NPC's spot-animation update block (mask 256 of EntityUpdater): each entry
 * is a graphic id, its height level and its start delay, played in the NPC's two graphic slots in
 * list order, packed as the single-graphic blocks pack them (height above the low 16 delay bits).
 */
final class NpcOverlays {
	static final void apply(int[] levels, int[] ids, int[] delays, int check, MobileEntity npc) {
		for (int i = 0; i < ids.length && i < 2; i++)
			npc.setDestination(false, i == 1, ids[i], check, levels[i] << 16 | delays[i] & 0xffff);
	}
}
