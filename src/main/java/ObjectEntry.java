/** Base of the locs held in a tile's slot and altSlot: a position in fine units and the wall sides it covers. */
abstract class ObjectEntry extends AbstractScene {
	/** Outgoing packet: a chat message with its effects (script chat input). */
	static TypeFactory entryName = new TypeFactory(82, -1);
	int posX;
	int posY;
	int posZ;
	/** Side bits of a wall or wall decoration, such as 16, 32 or 64. */
	int typeMask;
	/** What is kept of each player slot while its actor is away (the player list decodes). */
	static ActorRecord[] records = new ActorRecord[2048];

	ObjectEntry(int posX, int posY, int posZ, int typeMask) {
		this.posX = posX;
		this.posY = posY;
		this.posZ = posZ;
		this.typeMask = typeMask;
	}

	/** Shape and rotation, rotation in the low 2 bits (Disposable.getConfig); the argument must be 20377. */
	abstract int getConfig(int check);

	/** Called by GlVertexBuffer.processFrame each tick while ActorState.ready is unset (no file sets it). The first commit shows only this call, so what it does is not recovered; it does nothing. */
	static final void prepare(byte check) {
	}
}
