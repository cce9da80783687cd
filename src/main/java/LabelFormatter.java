/**
 * Turns the value of a dynamic quick-chat part into text: kind is the part's index, values its
 * choices, hash the value and key its kind.
 */
interface LabelFormatter {
	String formatLabel(int kind, int[] values, long hash, SlotType key);
}
