/**
 * Texture operation 13 (TypeFactory.createType). The client's code says nothing more of what it
 * reads or draws, so it keeps BaseTerrain's plain behaviour: it reads no settings and gives black.
 * Its static holds the short month names.
 */
final class MonthNames extends BaseTerrain {
	// Short month names of cookie dates.
	static String[] shortNames = { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov",
			"Dec" };

	MonthNames() {
		super(0, true);
	}
}
