/*
 * Cache node keeping its value in a SoftReference the collector may clear, after which getReferent
 * returns null.
 */
import java.lang.ref.SoftReference;

final class SoftRefNode extends CacheNode {
	private SoftReference referent;

	final Object getReferent(int arg0) {
		if (arg0 > -26) {
			return null;
		}
		return referent.get();
	}

	final boolean isValid(int arg0) {
		if (arg0 != -23828) {
			return false;
		}
		return true;
	}

	SoftRefNode(Object value, int ttl) {
		super(ttl);
		referent = new SoftReference(value);
	}
}
