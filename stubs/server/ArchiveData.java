package server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.util.TreeMap;
import java.util.zip.CRC32;
import org.bouncycastle.crypto.digests.WhirlpoolDigest;

/**
 * What the stand-in server holds for the client's archive service, in the containers the client
 * unpacks (SoundFilter.decode: a kind byte, the length, the data; kind 0 is stored as it is).
 * The groups are the stand-in's own (GameData) and, over them, those of an optional directory,
 * <dir>/<index>/<group>[.<name>], each the raw data of a group of one file. For each index a reference table (FrameArchive:
 * format 6, a version, names, no digests, each group with its CRC, its version and its files);
 * for index 255, group 255, the master index (ModelIndex.initIndex: a count, then for each index
 * the CRC, version and Whirlpool digest of its table, then that block's digest behind a leading
 * byte, signed with the server's private key).
 */
final class ArchiveData {
	private final TreeMap<Integer, TreeMap<Integer, byte[]>> groups = new TreeMap<>();
	private final byte[][] tables;
	private final byte[] master;

	ArchiveData(GameData data, File dir, int indexCount, BigInteger modulus, BigInteger privateExponent) throws IOException {
		File[] indexDirs = dir == null ? null : dir.listFiles(File::isDirectory);
		if (indexDirs != null) {
			for (File indexDir : indexDirs) {
				Integer index = number(indexDir.getName());
				File[] files = indexDir.listFiles(File::isFile);
				if (index == null || index >= 255 || files == null) {
					continue;
				}
				for (File file : files) {
					// <group> or <group>.<name>, the name that the client looks the group up by
					String fileName = file.getName();
					int dot = fileName.indexOf('.');
					Integer group = number(dot < 0 ? fileName : fileName.substring(0, dot));
					if (group != null && group <= 0xffff) {
						data.put(index, group, dot < 0 ? null : fileName.substring(dot + 1), Files.readAllBytes(file.toPath()));
					}
				}
			}
		}
		for (int index : data.groups.keySet()) {
			TreeMap<Integer, byte[]> held = new TreeMap<>();
			data.groups.get(index).forEach((group, files) -> held.put(group, container(pack(files))));
			groups.put(index, held);
			indexCount = Math.max(indexCount, index + 1);
		}
		tables = new byte[indexCount][];
		ByteArrayOutputStream records = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(records);
		out.writeByte(indexCount);
		for (int index = 0; index < indexCount; index++) {
			TreeMap<Integer, byte[]> held = groups.getOrDefault(index, new TreeMap<>());
			byte[] table = table(held, data.groups.getOrDefault(index, new TreeMap<>()), data.names.getOrDefault(index, new TreeMap<>()), data.fileNames.getOrDefault(index, new TreeMap<>()));
			tables[index] = container(table);
			out.writeInt(crc(tables[index], tables[index].length));
			out.writeInt(version(held));
			out.write(whirlpool(tables[index], 0, tables[index].length));
		}
		byte[] block = records.toByteArray();
		byte[] signed = new byte[65];
		// any leading byte but 0 keeps the length at 65 once the client has unsigned it
		signed[0] = 10;
		System.arraycopy(whirlpool(block, 0, block.length), 0, signed, 1, 64);
		byte[] signature = new BigInteger(signed).modPow(privateExponent, modulus).toByteArray();
		byte[] index = new byte[block.length + signature.length];
		System.arraycopy(block, 0, index, 0, block.length);
		System.arraycopy(signature, 0, index, block.length, signature.length);
		master = container(index);
	}

	/** The container of a group, or null when the server doesn't hold it. */
	byte[] get(int index, int group) {
		if (index == 255) {
			if (group == 255) {
				return master;
			}
			return group < tables.length ? tables[group] : null;
		}
		TreeMap<Integer, byte[]> held = groups.get(index);
		return held == null ? null : held.get(group);
	}

	/**
	 * Group ids as deltas, then name hash, CRC, version, file count, file id deltas and file name
	 * hashes (0 for a file given no name) of each. Groups given without a name have hash 0, but the table says it has names,
	 * as the client looks groups of some indexes up by name (GroupCache.getGroupId).
	 */
	private static byte[] table(TreeMap<Integer, byte[]> held, TreeMap<Integer, TreeMap<Integer, byte[]>> files, TreeMap<Integer, Integer> named, TreeMap<Integer, TreeMap<Integer, Integer>> fileNames) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeByte(6);
		out.writeInt(version(held));
		out.writeByte(1);
		out.writeShort(held.size());
		int last = 0;
		for (int group : held.keySet()) {
			out.writeShort(group - last);
			last = group;
		}
		for (int group : held.keySet()) {
			out.writeInt(named.getOrDefault(group, 0));
		}
		for (byte[] group : held.values()) {
			out.writeInt(crc(group, group.length));
		}
		// the client keeps the low 16 bits as the version it stores beside the group
		for (byte[] group : held.values()) {
			out.writeInt(crc(group, group.length) & 0xffff);
		}
		for (int group : held.keySet()) {
			out.writeShort(files.get(group).size());
		}
		for (int group : held.keySet()) {
			int lastFile = 0;
			for (int file : files.get(group).keySet()) {
				out.writeShort(file - lastFile);
				lastFile = file;
			}
		}
		for (int group : held.keySet()) {
			for (int file : files.get(group).keySet()) {
				out.writeInt(fileNames.getOrDefault(group, new TreeMap<>()).getOrDefault(file, 0));
			}
		}
		return bytes.toByteArray();
	}

	/**
	 * A group's data as GroupCache splits it: one file as it is; more, one after another, then the
	 * size of each (as deltas from the one before) and the count of such runs (1).
	 */
	private static byte[] pack(TreeMap<Integer, byte[]> files) {
		if (files.size() == 1) {
			return files.firstEntry().getValue();
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		try {
			for (byte[] file : files.values()) {
				out.write(file);
			}
			int last = 0;
			for (byte[] file : files.values()) {
				out.writeInt(file.length - last);
				last = file.length;
			}
			out.writeByte(1);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return bytes.toByteArray();
	}

	/** A table's version, which changes with its groups: the client keeps a stored table while it matches. */
	private static int version(TreeMap<Integer, byte[]> held) {
		int version = held.size();
		for (byte[] group : held.values()) {
			version = version * 31 + crc(group, group.length);
		}
		return version;
	}

	private static byte[] container(byte[] data) {
		byte[] container = new byte[5 + data.length];
		container[1] = (byte) (data.length >>> 24);
		container[2] = (byte) (data.length >>> 16);
		container[3] = (byte) (data.length >>> 8);
		container[4] = (byte) data.length;
		System.arraycopy(data, 0, container, 5, data.length);
		return container;
	}

	private static int crc(byte[] data, int length) {
		CRC32 crc = new CRC32();
		crc.update(data, 0, length);
		return (int) crc.getValue();
	}

	private static byte[] whirlpool(byte[] data, int offset, int length) {
		WhirlpoolDigest digest = new WhirlpoolDigest();
		digest.update(data, offset, length);
		byte[] out = new byte[64];
		digest.doFinal(out, 0);
		return out;
	}

	private static Integer number(String name) {
		try {
			return Integer.valueOf(name);
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
