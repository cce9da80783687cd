/** Options of the right-click menu. */
final class ActionOptions {
	/** When set, an NPC's options go through ActionFilter before they are listed (LoadingScreen). No code of the first commit sets it. */
	static boolean filter;
}
