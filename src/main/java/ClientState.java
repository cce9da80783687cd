/** Client state shared by the region loader. */
final class ClientState {
	/** Group ids of the loc files (l) of the loaded regions, -1 for none. */
	static int[] locFileIds;
}
