/** Script-side notice of component texture changes. */
final class Layout {
	/** A script set the component's texture (type 5 changes). */
	static final void refreshModel(int id, int check) {
		ClipBoundsY.cancel(id, 5);
	}
}
