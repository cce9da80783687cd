/** Where a config of a 1024-per-group archive lies: the group is id >>> 10, the file id & 1023. */
final class ConfigIds {
	static final int fileIndex(int id, int check) {
		return id & 1023;
	}
}
