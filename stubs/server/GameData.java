package server;

import java.io.IOException;
import java.util.TreeMap;

/**
 * The stand-in server's own data, which it serves when no -Dserver.data directory is given and
 * under that directory's files when one is: the groups that the client's jobs read, each built by
 * a class of this package in the format that the client's own decoder reads (each builder names
 * that decoder beside what it writes). Missing art is a blank or plain placeholder.
 */
final class GameData {
	/** By index, group and file, the data of each file. */
	final TreeMap<Integer, TreeMap<Integer, TreeMap<Integer, byte[]>>> groups = new TreeMap<>();
	/** By index and group, the hash of the name that the client looks the group up by. */
	final TreeMap<Integer, TreeMap<Integer, Integer>> names = new TreeMap<>();
	/** By index, group and file, the hash of the name that the client looks the file up by in its group. */
	final TreeMap<Integer, TreeMap<Integer, TreeMap<Integer, Integer>>> fileNames = new TreeMap<>();

	/** Each job's groups, from its builder. */
	static GameData build() throws IOException {
		GameData data = new GameData();
		LoginScreenData.write(data);
		MapData.write(data);
		PlayerData.write(data);
		NpcData.write(data);
		SoundData.write(data);
		FontData.write(data);
		LoadingData.write(data);
		GameScreenData.write(data);
		WorldMapData.write(data);
		ChatData.write(data);
		return data;
	}

	/** File file of group group of archive index. */
	void put(int index, int group, int file, byte[] bytes) {
		groups.computeIfAbsent(index, key -> new TreeMap<>()).computeIfAbsent(group, key -> new TreeMap<>()).put(file, bytes);
	}

	/** A group of one file, with the name that the client may look it up by (null for none). */
	void put(int index, int group, String name, byte[] bytes) {
		TreeMap<Integer, byte[]> files = new TreeMap<>();
		files.put(0, bytes);
		groups.computeIfAbsent(index, key -> new TreeMap<>()).put(group, files);
		if (name != null) {
			names.computeIfAbsent(index, key -> new TreeMap<>()).put(group, hash(name.toLowerCase()));
		}
	}

	/** A group of one file, both named: the client looks it up by the two names (GroupCache.getFile(name, file)). */
	void put(int index, int group, String name, String file, byte[] bytes) {
		put(index, group, name, bytes);
		fileNames.computeIfAbsent(index, key -> new TreeMap<>()).computeIfAbsent(group, key -> new TreeMap<>()).put(0, hash(file.toLowerCase()));
	}

	/** A name's hash as the client makes it (NameHash): h = 31 * h + c over its characters. */
	static int hash(String name) {
		int hash = 0;
		for (int i = 0; i < name.length(); i++) {
			hash = hash * 31 + (name.charAt(i) & 0xff);
		}
		return hash;
	}
}
