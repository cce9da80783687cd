/**
 * A change to a variable or an interface component, queued on ArrayUtil.changes and applied once
 * a frame (GlVertexBuffer). Its key holds the change type in the high 32 bits and the variable or
 * component id in the low ones; the values it carries depend on the type.
 */
final class ClipBoundsY extends CacheNode2 {
	int intValue;
	int secondValue;
	int thirdValue;
	String stringValue;

	// A new change of the given type for the given id; it is queued by submit.
	static final ClipBoundsY create(int check, int id, int type) {
		ClipBoundsY change = new ClipBoundsY();
		change.key = (long) type << 32 | id & 0xffffffffL;
		return change;
	}

	final void submit(int check) {
		ArrayUtil.changes.addLast(this, check);
	}

	// Other names that callers use for submit.
	final void invalidate(int check) {
		submit(check);
	}

	final void trigger(int check) {
		submit(check);
	}

	final void prepare(int check) {
		submit(check);
	}

	final void init(int check) {
		submit(check);
	}

	final void activate(int check) {
		submit(check);
	}

	final void apply(int check) {
		submit(check);
	}

	final void refresh(int check) {
		submit(check);
	}

	final void send(int check) {
		submit(check);
	}

	final void initialize(int check) {
		submit(check);
	}

	final void enqueue(int check) {
		submit(check);
	}

	final void setup(int check) {
		submit(check);
	}

	final int getType(boolean check) {
		return (int) (key >>> 32);
	}

	final int getId(byte check) {
		return (int) key;
	}

	/**
	 * Drops the queued changes of one kind (type, as getType reads it) to component id, so a
	 * script's own change to that part is not overwritten by an older one.
	 */
	static final void cancel(int id, int type) {
		long key = (long) type << 32 | id & 0xffffffffL;
		for (CacheNode2 node = ArrayUtil.changes.first((byte) 112); node != null; node = ArrayUtil.changes.next(-20740)) {
			if (node.key == key) {
				node.unlink(-84);
			}
		}
	}
}
