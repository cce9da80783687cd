/**
 * Adds a line to the chat history (ChannelMembers), which scripts read back with opcodes 5003 to
 * 5025.
 */
final class EntryLog {

	static final void add(int status, String clanName, int type, String text, int check, String worldName, String displayName, int flags, String previousName) {
		ChannelMember member = new ChannelMember();
		member.world = type;
		member.name = text;
		member.displayName = displayName;
		member.previousName = previousName;
		member.worldName = worldName;
		member.flags = flags;
		member.status = status;
		member.clanName = clanName;
		ChannelMembers.add(member);
	}
}
