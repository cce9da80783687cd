import java.util.HashMap;

/** The entries of RequestContext by key. */
final class RequestEntries {
	private final HashMap<Long, RequestEntry> entries = new HashMap<Long, RequestEntry>();

	final synchronized RequestEntry lookup(long key, byte check) {
		return entries.get(key);
	}
}
