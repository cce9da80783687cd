/** The client's machine id file. */
final class ClientCache {
	/** The open machine id file, null when it could not be opened (5623). */
	static FileHandle handle;
}
