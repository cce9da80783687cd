/*
 * Downloads a news listing over HTTP on a background thread and turns it into an array of
 * three-string records, with two unrelated static helpers beside it. Callers poll tryStart: the
 * first call builds the URL from the store's host, a port picked by host mode, and the game id,
 * then opens it through Platform. Once the connection reports status 1, a single worker thread
 * runs run, which gathers every line into a frame holder and splits them into triples. The
 * volatile done flag is the handshake between worker and poller, and getEntry reads the records
 * afterwards.
 */
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

final class NewsFetcher implements Runnable {

	static int runCount;
	static int aliveCheckCount;
	static int updateCount;
	static int loadCount;
	private Thread worker;
	static int fetchCount;
	private ConfigRecord[] entries;
	/**
	 * Volatile because the worker thread writes it and the polling thread reads it in tryStart.
	 */
	private volatile boolean done;
	private Connection connection;

	/**
	 * Sets done on every path (parsed, rejected or IOException), so a poller waiting on tryStart
	 * never stalls.
	 */
	public final void run() {
		runCount++;
		try {
			BufferedReader reader = new BufferedReader(
					new InputStreamReader((DataInputStream) connection.result));
			String textLine = reader.readLine();
			FrameHolder frameMapper = EntityModel.createFrame((byte) 37);
			while (true) {
				if (textLine == null) {
					String[] tokens = frameMapper.toArray(66);
					// every entry is made of three consecutive lines
					if (tokens.length % 3 != 0) {
						// A count that is not a multiple of three leaves entries null, so getEntry
						// returns null for every index. For example, 7 lines are dropped and 9
						// lines give 3 records.
						break;
					}
					entries = new ConfigRecord[tokens.length / 3];
					for (int tripleStart = 0; tripleStart < tokens.length; tripleStart += 3) {
						// Tokens 0, 1 and 2 form record 0, tokens 3, 4 and 5 form record 1, and so
						// on.
						entries[tripleStart / 3] = new ConfigRecord(
								tokens[tripleStart], tokens[1 + tripleStart],
								tokens[2 + tripleStart]);
					}
					break;
				}
				frameMapper.append(textLine, (byte) 114);
				textLine = reader.readLine();
			}
		} catch (IOException ex) {
			// a failed read simply ends the fetch
		}
		done = true;
	}

	/**
	 * Returns true when nothing more is expected: the work is done, the URL is malformed, the
	 * connection could not be opened, or it reports status 2. Returns false while the connection
	 * status is neither 1 nor 2.
	 */
	final boolean tryStart(byte check) {
		aliveCheckCount++;
		if (done)
			return true;
		if (connection == null) {
			try {
				int port;
				if (HostMode.current != WindowLocator.frameState)
					port = 7000 - -ConfigStore.store.worldId;
				else
					// the code base's port, 80 unless the property codebase.port names another (client.getCodeBase)
					port = Integer.getInteger("codebase.port", 80);
				connection = (Platform.instance.openUrl((byte) 91,
						new URL("http://" + ConfigStore.store.host + ":"
								+ port + "/news.ws?game="
								+ SpriteTile.cachedHandler.gameId)));
			} catch (MalformedURLException malformedurlexception) {
				return true;
			}
		}
		if (connection != null && connection.status != 2) {
			if (check != 79)
				done = true;
			if (connection.status != 1)
				return false;
			// Only the first status-1 poll starts the thread. Later polls just report done.
			if (worker == null) {
				worker = new Thread(this);
				worker.start();
			}
			return done;
		}
		return true;
	}

	/**
	 * Moves the actor 1/duration of the remaining distance toward the centre of its forced end
	 * tile: tile*512 plus 256 per unit of size. For example, forceEndX 10 and size 1 give 5376,
	 * and from 5000 with duration 4 the actor steps by 94. Direction 0 maps to yaw 8192, 1 to
	 * 12288, 2 to 0 and 3 to 4096. Only direction 0 is applied unless kind is -119.
	 */
	static final void moveActor(byte kind, MobileEntity actor) {
		updateCount++;
		int duration = -GameClock.cycle + actor.forceEndTime;
		int targetY = actor.forceEndY * 512 + 256 * actor.getSize(-25747);
		int targetX = actor.forceEndX * 512 - -(256 * actor.getSize(kind ^ 0x64e4));
		actor.colorValue += (targetX + -actor.colorValue) / duration;
		actor.frameIndex += (targetY + -actor.frameIndex) / duration;
		actor.idleTicks = 0;
		if (~actor.forceDirection == -1)
			actor.setTargetYaw(0, 8192);
		if (kind != -119)
			return;
		if (actor.forceDirection == 1)
			actor.setTargetYaw(0, 12288);
		if (~actor.forceDirection == -3)
			actor.setTargetYaw(0, 0);
		if (actor.forceDirection == 3)
			actor.setTargetYaw(119 + kind, 4096);
	}

	final ConfigRecord getEntry(int index, byte tag) {
		fetchCount++;
		// Null before the fetch finishes, after a rejected listing, or for an out-of-range index.
		if (entries == null || index < 0 || entries.length <= index)
			return null;
		if (tag != -80)
			worker = null;
		return entries[index];
	}

	// Reads a list of reflection lookups; failures are stored as negative codes.
	static final void readScriptEntry(Platform context, int index,
			byte tag, ByteStream in) {
		loadCount++;
		ModelLoader5 loader = new ModelLoader5();
		// The count byte is consumed even when the tag check below returns early.
		loader.count = in.readUnsignedByte((byte) -101);
		if (tag != -38)
			return;
		loader.depth = in.readInt(tag - 65);
		loader.vertexTypes = new int[loader.count];
		loader.groups = new Connection[loader.count];
		loader.tileFlags = new byte[loader.count][][];
		loader.colors = new int[loader.count];
		loader.connections = new Connection[loader.count];
		loader.heights = new int[loader.count];
		for (int i = 0; ~loader.count < ~i; i++) {
			try {
				int type = in.readUnsignedByte((byte) -126);
				// Types 0 to 2 are field lookups, and type 1 also carries an int kept in heights.
				// Types 3 and 4 are method lookups. Any other type leaves the slot at its
				// defaults.
				if (~type == -1 || type == 1 || type == 2) {
					String className = in.readString(false);
					String fieldName = in.readString(false);
					int count = 0;
					if (type == 1)
						count = in.readInt(-110);
					loader.colors[i] = type;
					loader.heights[i] = count;
					loader.connections[i] = context.getField(
							ScrollWidget.primitiveClassForName(className,
									(byte) 120),
							(byte) 103, fieldName);
				} else if (type == 3 || type == 4) {
					String owner = in.readString(false);
					String name = in.readString(false);
					int paramCount = in.readUnsignedByte((byte) -103);
					String[] paramTypes = new String[paramCount];
					for (int typeIndex = 0; typeIndex < paramCount; typeIndex++)
						paramTypes[typeIndex] = in.readString(false);
					byte[][] data = new byte[paramCount][];
					if (type == 3) {
						// Only type 3 carries argument data: one int-length-prefixed byte block
						// per parameter.
						for (int dataIndex = 0; ~paramCount < ~dataIndex; dataIndex++) {
							int len = in.readInt(-100);
							data[dataIndex] = new byte[len];
							in.readBytes(8, 0, len, data[dataIndex]);
						}
					}
					loader.colors[i] = type;
					Class[] params = new Class[paramCount];
					for (int paramIndex = 0; paramCount > paramIndex; paramIndex++)
						params[paramIndex] = ScrollWidget.primitiveClassForName(
								paramTypes[paramIndex], (byte) 8);
					loader.groups[i] = context.getMethod(name, params,
							ScrollWidget.primitiveClassForName(owner, (byte) 61),
							(byte) -84);
					loader.tileFlags[i] = data;
				}
			} catch (java.lang.ClassNotFoundException cnfe) {
				// A slot left at 0 succeeded. Because Exception is caught first, -5 covers only
				// other Throwables such as Errors.
				loader.vertexTypes[i] = -1;
			} catch (java.lang.SecurityException se) {
				loader.vertexTypes[i] = -2;
			} catch (java.lang.NullPointerException npe) {
				loader.vertexTypes[i] = -3;
			} catch (Exception e) {
				loader.vertexTypes[i] = -4;
			} catch (java.lang.Throwable t) {
				loader.vertexTypes[i] = -5;
			}
		}
		// Queued whatever the per-slot outcomes, so consumers must check vertexTypes.
		ModelIndex.sharedBuffer.add(loader, 31316);
	}

}
