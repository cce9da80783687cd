final class ClickSettings {
	/** Set to offer options for picks on every plane, not only the local player's. */
	static boolean anyPlane;
}
