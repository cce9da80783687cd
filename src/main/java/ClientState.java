/** Group id of a loading-screen image, decoded by AbstractWidget.decodeHeaderPacket; also holds the loc file ids of the region loader. */
final class ClientState {
	/** Set once the client finished starting. */
	static boolean initialized;
	/** The account may not chat (5009 sends nothing while set, unless staff). */
	static boolean muted;
	/** Group ids of the loc files (l) of the loaded regions, -1 for none. */
	static int[] locFileIds;
	int groupId;

	ClientState(int groupId) {
		this.groupId = groupId;
	}
}
