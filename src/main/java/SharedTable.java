/** The font and sprite ids that ModelData3.setSharedState names; both stores must load each of them. */
final class SharedTable {
	static int[] values;
}
