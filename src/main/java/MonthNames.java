/**
 * Texture operation 13 (TypeFactory.createType). The client's code says nothing more of what it
 * reads or draws: no file reads a setting or instance field of it, and its name says nothing of
 * it; so it keeps BaseTerrain's plain behaviour: it reads no settings and gives black. No job runs
 * it: the stand-in serves no texture (archives 9 and 26 hold nothing), so no program is read.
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
