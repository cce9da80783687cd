/** A quick-chat part kind that ClientStateProbe.formatLabel handles (no file names which of the nine it is, so it is unset). */
final class TableKinds {
	static SlotType kind;
}
