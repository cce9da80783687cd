/** The element type of AbstractWidget.hbaSlots, which nothing reads or fills; it has no members. */
final class SlotState {
}
