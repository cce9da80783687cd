/**
 * Orders two worlds of the world list for EntityModel.sortEntries: by the field that key names
 * (1 players, 2 activity, 3 host, otherwise the world index), then, when useKey is set, by the
 * field that secondKey names; desc reverses the order.
 */
final class EntryComparator {
	static final int compare(byte check, boolean useKey, int key, RouteState a, RouteState b, int secondKey, boolean desc) {
		int result = compareBy(key, a, b);
		if (result == 0 && useKey) {
			result = compareBy(secondKey, a, b);
		}
		return desc ? -result : result;
	}

	private static int compareBy(int key, RouteState a, RouteState b) {
		if (key == 1) {
			return a.level - b.level;
		}
		if (key == 2) {
			return compareText(a.title, b.title);
		}
		if (key == 3) {
			return compareText(a.label, b.label);
		}
		return a.index - b.index;
	}

	private static int compareText(String a, String b) {
		if (a == null) {
			return b == null ? 0 : -1;
		}
		return b == null ? 1 : a.compareTo(b);
	}
}
