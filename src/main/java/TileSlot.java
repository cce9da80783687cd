/**
 * Holds a rectangle (origin, width, height and depth) with its SoundTables source and LayoutNode
 * owner. lookupResult always returns null.
 */
class TileSlot implements StateProvider {
	/** Outgoing packet: a string that scripts send (3105). */
	static TypeFactory chatPacket = new TypeFactory(83, -1);
	int originX;
	int originY;
	int width;
	int height;
	static int counter;
	SoundTables source;
	static TypeFactory lookup = new TypeFactory(51, -1);
	LayoutNode owner;
	int depth;
	static int[] widthTable = new int[] {160, 192, 80, 96, 0, 144, 80, 48, 160};
	public static void resetTables(byte arg0) {
		widthTable = null;
		// widthTable is already cleared when this divisor is checked. It is zero for arg0 from
		// -121 to -55, which throws and leaves lookup set.
		int check = -113 % ((-88 - arg0) / 34);
		lookup = null;
	}

	@Override
	public ChatMessageSender lookupResult(byte arg0) {
		if(arg0 != -110) {
			this.source = null;
		}
		counter++;
		return null;
	}

	/**
	 * The parameter order differs from the field order: oy comes before dep and ox.
	 */
	TileSlot(SoundTables src, LayoutNode own, int oy, int dep, int ox, int wid, int hei) {
		this.height = hei;
		this.width = wid;
		this.depth = dep;
		this.originY = oy;
		this.owner = own;
		this.source = src;
		this.originX = ox;
	}
}
