/** Base of the locs held in a tile's slot and altSlot: a position in fine units and the wall sides it covers. */
abstract class ObjectEntry extends AbstractScene {
	int posX;
	int posY;
	int posZ;
	/** Side bits of a wall or wall decoration, such as 16, 32 or 64. */
	int typeMask;

	ObjectEntry(int posX, int posY, int posZ, int typeMask) {
		this.posX = posX;
		this.posY = posY;
		this.posZ = posZ;
		this.typeMask = typeMask;
	}
}
