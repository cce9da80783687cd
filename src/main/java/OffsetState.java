/** Script-side notice of component model view changes. */
final class OffsetState {
	/** A script set the component's model angles or zoom (type 8 changes). */
	static final void invalidate(int check, int id) {
		ClipBoundsY.cancel(id, 8);
	}
}
