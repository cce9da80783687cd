/**
 * Texture operation 18 (TypeFactory.createType; the client's code says nothing more of what it
 * reads or draws, so it keeps BaseTerrain's plain behaviour: it reads no settings and gives black.
 * No job runs it: the stand-in serves no texture, archives 9 and 26 holding nothing). Its static
 * starts outgoing packets in Output.stream.
 */
final class ItemSlotRenderer extends BaseTerrain {
	static boolean dirty;
	static int beginCount;

	/**
	 * Writes the packet's opcode, offset by the next ISAAC word. A packet of variable size is
	 * followed by its size, which the caller writes.
	 */
	static final void showMessage(byte check, TypeFactory packet) {
		beginCount++;
		Output.stream.writeOpcode(-2079959225, packet.getId(check));
	}

	ItemSlotRenderer() {
		super(0, true);
	}
}
