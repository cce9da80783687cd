import org.bouncycastle.crypto.digests.WhirlpoolDigest;

/**
 * Texture operation 35 (TypeFactory.createType; the client's code says nothing more of what it
 * reads or draws, so it keeps BaseTerrain's plain behaviour: it reads no settings and gives black.
 * No job runs it: the stand-in serves no texture, archives 9 and 26 holding nothing). Its statics: the 64-byte Whirlpool
 * digest that the js5 master index and reference tables carry for each archive and group, and
 * two server packet types of TextureLoader.getLookupTable, whose opcode and size no code names.
 */
final class WorldView extends BaseTerrain {
	static IntCache gridTable;
	static IntCache menuTable;

	WorldView() {
		super(0, true);
	}

	static final byte[] digest(byte check, int length, int offset, byte[] data) {
		WhirlpoolDigest whirlpool = new WhirlpoolDigest();
		whirlpool.update(data, offset, length);
		byte[] digest = new byte[64];
		whirlpool.doFinal(digest, 0);
		return digest;
	}
}
