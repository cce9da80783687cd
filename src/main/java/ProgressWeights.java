/**
 * Share of each archive 0-33 in the archives-wait stage of the loading sequence; the shares add
 * up to 100, so the stage ends once every archive reports 100.
 */
final class ProgressWeights {
	static final int[] values = { 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 2, 2 };
}
