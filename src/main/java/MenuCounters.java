/** How many entries the menu being built holds (MenuEntries). */
final class MenuCounters {
	static int seedCount;
}
