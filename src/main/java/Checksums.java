import java.util.zip.CRC32;

/**
 * CRC-32 of cache data: the js5 loader checks each group against its reference table, and the
 * reference tables against the checksums the master index gives.
 */
final class Checksums {
	static CRC32 crc = new CRC32();

	static final int compute(byte[] data, byte check, int length) {
		CRC32 crc = new CRC32();
		crc.update(data, 0, length);
		return (int) crc.getValue();
	}
}
