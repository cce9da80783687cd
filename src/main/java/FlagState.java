/** Whether the minimap flag shows its second sprite. */
final class FlagState {
	static boolean alternate;
}
