/** Script-side notice of component texture changes. */
final class Layout {
	/** The whole interface is laid out and drawn again (a new toolkit). */
	static final void invalidate(int check) {
		Redraw.pending = true;
	}

	/** A script set the component's texture (type 5 changes). */
	static final void refreshModel(int id, int check) {
		ClipBoundsY.cancel(id, 5);
	}
}
