/**
 * The six world-map settings that ConfigRecord reads (opcode 1) as ScaleFilter.initMap orders
 * them, kept in ActorUpdater.activeTable; instance is the loading-screen element kind of
 * LocPlacement.
 */
final class ShiftTable {
	static ChatMessageSender instance;
	int[] values;

	private ShiftTable(int[] values) {
		this.values = values;
	}

	static final ShiftTable build(int a, int b, int c, int d, int e, int f, int g) {
		return new ShiftTable(new int[] {a, b, c, d, e, f, g});
	}
}
