/**
 * Texture operation 13 (TypeFactory.createType). The client's code says nothing more of what it
 * reads or draws, so it keeps BaseTerrain's plain behaviour: it reads no settings and gives black.
 * Its static holds the short month names.
 */
final class MonthNames extends BaseTerrain {
	/** A selection that scripts read (3321). */
	static int selected;
	/** The one ClientConfig that ObjectDefinition4.getWorldModel rewrites and returns. */
	static ClientConfig sharedConfig = new ClientConfig();
	// Short month names of cookie dates.
	static String[] shortNames = { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov",
			"Dec" };

	MonthNames() {
		super(0, true);
	}
}
