/**
 * The chat history: the last 100 lines, newest at index 0.
 */
final class ChannelMembers {
	static ChannelMember[] entries = new ChannelMember[100];
	static int count;

	static final void add(ChannelMember member) {
		for (int index = entries.length - 1; index > 0; index--) {
			entries[index] = entries[index - 1];
		}
		entries[0] = member;
		if (count < entries.length) {
			count++;
		}
	}

	/** The line at index, 0 the newest, or null past the lines held. */
	static final ChannelMember get(int index, int check) {
		if (index < 0 || index >= count) {
			return null;
		}
		return entries[index];
	}
}
