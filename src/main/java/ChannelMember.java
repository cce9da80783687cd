/**
 * One line of the chat history (ChannelMembers), as EntryLog.add stores it: world holds the
 * message type, name the text, displayName the sender's name and previousName the sender's name
 * with its icon tags, worldName the icon text and flags the quick chat value.
 */
final class ChannelMember {
	String name;
	int world;
	String displayName;
	String previousName;
	int rank = -1;
	int flags;
	String worldName;
	int status;
	int icon = -1;
	String clanName;
}
