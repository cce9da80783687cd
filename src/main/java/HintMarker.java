/** A hint arrow over an actor: its model, kind (1: an NPC by index) and target index. */
final class HintMarker {
	int modelId = -1;
	int kind;
	int targetIndex;
	// kind 2: a fixed spot in fine units, drawn within radius tiles
	int worldX;
	int worldZ;
	int radius;
}
