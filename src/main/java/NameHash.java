/**
 * Hash of an archive group or file name: h = 31 * h + b over the name's Windows-1252 bytes.
 * GroupCache lower-cases names before hashing.
 */
final class NameHash {
	static final int hash(byte check, String name) {
		int hash = 0;
		for (int i = 0; i < name.length(); i++)
			hash = (hash << 5) - hash + (LocationSpawn.toCp1252Byte(name.charAt(i), 2174) & 0xff);
		return hash;
	}
}
