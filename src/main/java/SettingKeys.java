/** Preferences keep some settings twice: once for the software toolkit (0) and once for the others. */
final class SettingKeys {
	/** Whether the toolkit key selects the copy kept for the hardware toolkits. */
	static final boolean isAlternate(int toolkit, boolean check) {
		return toolkit != 0;
	}
}
