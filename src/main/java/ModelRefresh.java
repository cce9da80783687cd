/** Redraw after model colours changed. */
final class ModelRefresh {
	/** Redraws the interfaces, whose models are built again from the emptied caches (5401). */
	static final void run(byte check) {
		Redraw.pending = true;
	}
}
