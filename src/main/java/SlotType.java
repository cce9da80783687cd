/**
 * The kind of a dynamic part of a quick-chat phrase (its id is what script opcode 5067 reads).
 * ClientStateProbe.buildTableList lists the nine kinds in id order.
 */
final class SlotType {
	int type;

	SlotType(int type) {
		this.type = type;
	}
}
