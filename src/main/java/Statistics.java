final class Statistics {
	/** Calls of NullInputStream.flushAll. */
	static int spare;
	/** Calls that ObjectDefinition4 counts here. */
	static int refreshCalls;
}
