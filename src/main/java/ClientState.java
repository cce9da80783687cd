/** Group id of a loading-screen image, decoded by AbstractWidget.decodeHeaderPacket; also holds the loc file ids of the region loader. */
final class ClientState {
	/** Group ids of the loc files (l) of the loaded regions, -1 for none. */
	static int[] locFileIds;
	int groupId;

	ClientState(int groupId) {
		this.groupId = groupId;
	}
}
