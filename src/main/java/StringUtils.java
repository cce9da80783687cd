/*
 * Static helpers sharing call counters: unloading a group slot, testing flag value 2 in level-1
 * tile data, comparing two strings with case and accent folding, and wrapping a socket in a
 * stream. compareText runs up to three passes and returns at the first difference: a folded pass,
 * a raw case-insensitive pass, then length and exact characters.
 */
import java.io.IOException;
import java.net.Socket;

final class StringUtils {

	static int visibilityChecks;
	static int initFlag = 0;
	static int socketCount;

	/**
	 * A slot of -1 or one not marked loaded returns early; otherwise the cache group and the model
	 * and order entries are cleared before the loaded flag drops.
	 */
	static final void clearSlot(int check, int slot) {
		removeCount++;
		if (slot == -1)
			return;
		if (!RenderNode.loadedGroups[slot])
			return;
		else {
			RenderSlot.cache.discardGroup(slot, (byte) 79);
			ModelBuilder.modelData[slot] = null;
			ComponentOrder.orders[slot] = null;
			check = 22 % ((4 - check) / 52);
			RenderNode.loadedGroups[slot] = false;
			return;
		}
	}

	static final boolean hasFlag2(int x, int i, int y) {
		visibilityChecks++;
		if (i != 3550)
			compareText(null, 73, 22, null);
		if ((NodeList2.tileData[1][y][x] & 2) != 0)
			return true;
		return false;
	}

	/**
	 * Returns negative, zero or positive like compareTo. In the folded pass a character may yield
	 * a follow-up from mapCharCase that is compared before the next input character, and
	 * initialChar seeds that pending value for other. Characters equal after upper- or lower-case
	 * mapping count as equal in both case-insensitive passes.
	 */
	static final int compareText(String text, int mode, int initialChar, String other) {
		compareCount++;
		int length = text.length();
		int otherLength = other.length();
		int pos = 0;
		int otherPos = 0;
		char pending = '\0';
		char otherPending = (char) initialChar;
		do {
			if (pos - pending >= length && otherPos - otherPending >= otherLength)
				break;
			if (length <= pos - pending)
				return -1;
			if (otherLength <= otherPos - otherPending)
				return 1;
			char ch;
			if (pending != '\0')
				ch = pending;
			else
				ch = text.charAt(pos++);
			char otherCh;
			if (otherPending == '\0')
				otherCh = other.charAt(otherPos++);
			else
				otherCh = otherPending;
			pending = WidgetRenderer2.mapCharCase((byte) -85, ch);
			otherPending = WidgetRenderer2.mapCharCase((byte) -85, otherCh);
			char folded = SceneTile.foldAccent(64, ch, mode);
			char otherFolded = SceneTile.foldAccent(initialChar ^ 0x19, otherCh, mode);
			if (otherFolded != folded) {
				char cmp = Character.toUpperCase(folded);
				char otherCmp = Character.toUpperCase(otherFolded);
				if (cmp != otherCmp) {
					cmp = Character.toLowerCase(folded);
					otherCmp = Character.toLowerCase(otherFolded);
					if (cmp != otherCmp)
						return NodeProcessor.sortKey(initialChar ^ 0x3708, mode, cmp)
								- NodeProcessor.sortKey(14088, mode, otherCmp);
				}
			}
		} while (true);
		int shared = Math.min(length, otherLength);
		for (int n = 0; n < shared; n++) {
			int index;
			int otherIndex;
			// Mode 2 compares from the last character backward, over the shorter length.
			if (mode == 2) {
				index = ((length - 1) + -n);
				otherIndex = ((otherLength - 1) + -n);
			} else {
				otherIndex = n;
				index = n;
			}
			char ch = text.charAt(index);
			char otherCh = other.charAt(otherIndex);
			if (otherCh != ch) {
				char cmp = Character.toUpperCase(ch);
				char otherCmp = Character.toUpperCase(otherCh);
				if (cmp != otherCmp) {
					cmp = Character.toLowerCase(ch);
					otherCmp = Character.toLowerCase(otherCh);
					if (otherCmp != cmp)
						return NodeProcessor.sortKey(14088, mode, cmp) - NodeProcessor.sortKey(14088, mode, otherCmp);
				}
			}
		}

		// Length decides next, so "abc" sorts 1 after "ab".
		int lengthDiff = length - otherLength;
		if (lengthDiff != 0)
			return lengthDiff;
		// The last tie-break uses exact characters, so strings differing only in case still
		// compare nonzero.
		for (int n = 0; n < shared; n++) {
			char ch = text.charAt(n);
			char otherCh = other.charAt(n);
			if (otherCh != ch)
				return NodeProcessor.sortKey(14088, mode, ch) - NodeProcessor.sortKey(14088, mode, otherCh);
		}

		return 0;
	}

	static int compareCount;
	static int removeCount;

	/**
	 * Any i other than -2593 returns null without counting; j goes to the SocketStream
	 * constructor.
	 */
	static final NetworkStream openSocketStream(Socket socket, int i, int j) throws IOException {
		if (i != -2593)
			return null;
		socketCount++;
		return new SocketStream(socket, j);
	}

}
