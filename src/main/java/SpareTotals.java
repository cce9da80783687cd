/** Scripted camera position: the fixed part of each step (speed). */
final class SpareTotals {
	static int spareTotal;
}
