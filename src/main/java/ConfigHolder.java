/**
 * Holds per-instance index, size and flag fields and a shared TypeFactory that clearConfig(true)
 * sets to null.
 */
final class ConfigHolder {

	int lowIndex;
	int highIndex;
	int sizeValue;
	static int instanceCount;
	static TypeFactory defaultCache = new TypeFactory(20, 8);
	int flagValue;

	public static void clearConfig(boolean enabled) {
		if (!enabled)
			return;
		defaultCache = null;
	}

	public ConfigHolder() {
	}
}
