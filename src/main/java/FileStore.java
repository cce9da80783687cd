import java.io.IOException;

/**
 * One archive of the disk cache: an index file of 6-byte entries (u24 length, u24 first sector)
 * over a data file shared by all archives and cut into 520-byte sectors. A sector starts with its
 * group (u16, or int above 65535), chunk number (u16), next sector (u24) and archive (u8).
 */
final class FileStore {
	private static final int SECTOR = 520;
	private byte[] sector = new byte[SECTOR];
	private int archiveId;
	private CacheFile dataFile;
	private CacheFile indexFile;
	private int maxSize;

	FileStore(int archiveId, CacheFile dataFile, CacheFile indexFile, int maxSize) {
		this.archiveId = archiveId;
		this.dataFile = dataFile;
		this.indexFile = indexFile;
		this.maxSize = maxSize;
	}

	/** The group's bytes, or null when it is absent or its sectors do not chain up. */
	final byte[] read(byte check, int group) {
		synchronized (dataFile) {
			try {
				if (indexFile.getHighWater(100) < 6L * group + 6L)
					return null;
				indexFile.seek((byte) -110, 6L * group);
				indexFile.read(6, sector, 109, 0);
				int size = ((sector[0] & 0xff) << 16) + ((sector[1] & 0xff) << 8) + (sector[2] & 0xff);
				int next = ((sector[3] & 0xff) << 16) + ((sector[4] & 0xff) << 8) + (sector[5] & 0xff);
				if (size < 0 || size > maxSize || next <= 0 || next > dataFile.getHighWater(100) / SECTOR)
					return null;
				byte[] data = new byte[size];
				int done = 0;
				for (int chunk = 0; done < size; chunk++) {
					if (next == 0)
						return null;
					boolean large = group > 0xffff;
					int header = large ? 10 : 8;
					int part = Math.min(size - done, SECTOR - header);
					dataFile.seek((byte) -110, (long) SECTOR * next);
					dataFile.read(header + part, sector, 109, 0);
					int pos = 0;
					int sectorGroup;
					if (large) {
						sectorGroup = ((sector[0] & 0xff) << 24) + ((sector[1] & 0xff) << 16) + ((sector[2] & 0xff) << 8) + (sector[3] & 0xff);
						pos = 4;
					} else {
						sectorGroup = ((sector[0] & 0xff) << 8) + (sector[1] & 0xff);
						pos = 2;
					}
					int sectorChunk = ((sector[pos] & 0xff) << 8) + (sector[pos + 1] & 0xff);
					int sectorNext = ((sector[pos + 2] & 0xff) << 16) + ((sector[pos + 3] & 0xff) << 8) + (sector[pos + 4] & 0xff);
					int sectorArchive = sector[pos + 5] & 0xff;
					if (sectorGroup != group || sectorChunk != chunk || sectorArchive != archiveId)
						return null;
					if (sectorNext < 0 || sectorNext > dataFile.getHighWater(100) / SECTOR)
						return null;
					System.arraycopy(sector, header, data, done, part);
					done += part;
					next = sectorNext;
				}
				return data;
			} catch (IOException e) {
				return null;
			}
		}
	}

	/** Writes over the group's old sectors where it can, else appends; false on failure. */
	final boolean write(boolean check, byte[] data, int length, int group) {
		synchronized (dataFile) {
			if (length < 0 || length > maxSize)
				throw new IllegalArgumentException();
			return write(data, length, group, true) || write(data, length, group, false);
		}
	}

	private boolean write(byte[] data, int length, int group, boolean overwrite) {
		try {
			int next;
			if (overwrite) {
				if (indexFile.getHighWater(100) < 6L * group + 6L)
					return false;
				indexFile.seek((byte) -110, 6L * group);
				indexFile.read(6, sector, 109, 0);
				next = ((sector[3] & 0xff) << 16) + ((sector[4] & 0xff) << 8) + (sector[5] & 0xff);
				if (next <= 0 || next > dataFile.getHighWater(100) / SECTOR)
					return false;
			} else {
				next = (int) ((dataFile.getHighWater(100) + SECTOR - 1) / SECTOR);
				if (next == 0)
					next = 1;
			}
			sector[0] = (byte) (length >> 16);
			sector[1] = (byte) (length >> 8);
			sector[2] = (byte) length;
			sector[3] = (byte) (next >> 16);
			sector[4] = (byte) (next >> 8);
			sector[5] = (byte) next;
			indexFile.seek((byte) -110, 6L * group);
			indexFile.write(0, 6, sector, 127);
			boolean large = group > 0xffff;
			int header = large ? 10 : 8;
			int done = 0;
			for (int chunk = 0; done < length; chunk++) {
				int current = next;
				int following = 0;
				if (overwrite) {
					// Follow the old chain while it still belongs to this group.
					dataFile.seek((byte) -110, (long) SECTOR * current);
					int pos = large ? 4 : 2;
					try {
						dataFile.read(header, sector, 109, 0);
						int oldGroup = large ? ((sector[0] & 0xff) << 24) + ((sector[1] & 0xff) << 16) + ((sector[2] & 0xff) << 8) + (sector[3] & 0xff)
								: ((sector[0] & 0xff) << 8) + (sector[1] & 0xff);
						int oldChunk = ((sector[pos] & 0xff) << 8) + (sector[pos + 1] & 0xff);
						following = ((sector[pos + 2] & 0xff) << 16) + ((sector[pos + 3] & 0xff) << 8) + (sector[pos + 4] & 0xff);
						if (oldGroup != group || oldChunk != chunk || (sector[pos + 5] & 0xff) != archiveId)
							return false;
						if (following < 0 || following > dataFile.getHighWater(100) / SECTOR)
							return false;
					} catch (java.io.EOFException e) {
						following = 0;
					}
					if (following == 0)
						overwrite = false;
				}
				int part = Math.min(length - done, SECTOR - header);
				if (following == 0 && done + part < length) {
					following = (int) ((dataFile.getHighWater(100) + SECTOR - 1) / SECTOR);
					if (following == 0)
						following++;
					if (following == current)
						following++;
				}
				if (done + part >= length)
					following = 0;
				int pos = 0;
				if (large) {
					sector[pos++] = (byte) (group >> 24);
					sector[pos++] = (byte) (group >> 16);
				}
				sector[pos++] = (byte) (group >> 8);
				sector[pos++] = (byte) group;
				sector[pos++] = (byte) (chunk >> 8);
				sector[pos++] = (byte) chunk;
				sector[pos++] = (byte) (following >> 16);
				sector[pos++] = (byte) (following >> 8);
				sector[pos++] = (byte) following;
				sector[pos++] = (byte) archiveId;
				System.arraycopy(data, done, sector, header, part);
				dataFile.seek((byte) -110, (long) SECTOR * current);
				dataFile.write(0, header + part, sector, 127);
				done += part;
				next = following;
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
