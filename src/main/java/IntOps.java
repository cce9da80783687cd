/** Integer helpers (ModelRenderBuffer.searchNames). */
final class IntOps {
	// The bits set in exactly one of a and b: the check values are passed as key ^ constant.
	static final int combine(int a, int b) {
		return a ^ b;
	}
}
