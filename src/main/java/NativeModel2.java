/**
 * Native-backed model that queues itself with CallbackQueue when it is collected with a nonzero
 * nativeid.
 */
final class NativeModel2 extends ModelBase implements Listener {

	long nativeid;

	protected final void finalize() {
		if (nativeid != 0L) {
			CallbackQueue.submit((byte) 89, this);
		}
	}

	public final native void H(boolean flag);

	NativeModel2(NativeToolkit gl) {
	}
}
