import org.bouncycastle.crypto.digests.WhirlpoolDigest;

/**
 * Holds the 64-byte Whirlpool digest that the js5 master index and reference tables carry for
 * each archive and group.
 */
final class WorldView {
	static final byte[] digest(byte check, int length, int offset, byte[] data) {
		WhirlpoolDigest whirlpool = new WhirlpoolDigest();
		whirlpool.update(data, offset, length);
		byte[] digest = new byte[64];
		whirlpool.doFinal(digest, 0);
		return digest;
	}
}
