/** The entity that SmoothFilter.applyParams hands over as the local one, -1 for none. */
final class EntityState {
	static int localEntity = -1;

	static final void setLocalEntity(int id) {
		localEntity = id;
	}
}
