/** Counts the option entries of interface components (InterfaceMessageDispatcher). */
final class MenuStats {
	static int optionCount;
}
