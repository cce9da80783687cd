import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Files;

/** The stand-in server of the tests, started once, with the groups the tests fetch. */
final class TestServer {
	/** The world, and so the ports, of the tests' server (-Dtest.world, so that runs side by side don't meet). */
	static final int WORLD = Integer.getInteger("test.world", 93);
	static final byte[] GROUP = "the bytes of group 5 of archive 2".getBytes();
	/** The news page: one item of three lines (NewsFetcher's entry: description, name, label). */
	static final String NEWS = "The tests' news\nNews\ntoday\n";
	static BigInteger modulus;
	private static ServerConnection connection;
	/** Each archive's loader, made once, so that the groups of several calls stand in one. */
	private static final java.util.HashMap<Integer, GroupCache> archives = new java.util.HashMap<>();

	/** Script 7 of archive 12: intArgs[0] + intArgs[1] into varp 5. */
	static byte[] script() throws IOException {
		return server.InterfaceData.script(2, 0, 2, 0, new int[0][], 33, 0, 33, 1, 4000, 0, 2, 5, 21, 0);
	}

	/**
	 * Model 0 of archive 7, in the format without a trailer: three vertices (0,0,0), (100,0,0),
	 * (0,-50,100) as signed smart deltas, one face over them of colour 0x1234.
	 */
	static byte[] model() {
		return new byte[] {
			0, 1, 7, // vertex flags: which of x, y, z have a delta
			1, // face kind: three new indices
			0x40, 0x41, 0x41, // indices 0, +1, +1
			0x12, 0x34, // colour
			(byte) 0xc0, 0x64, (byte) 0xbf, (byte) 0x9c, // x: +100, -100
			0x0e, // y: -50
			(byte) 0xc0, 0x64, // z: +100
			0, 3, 0, 1, 0, 0, 0, 0, 0, 0, // 3 vertices, 1 face, no textures or flags
			0, 4, 0, 1, 0, 2, 0, 3}; // lengths of the x, y, z and index data
	}

	/**
	 * Interface 1 of archive 3, one component: a filled rectangle at 10, 20 of 100 by 50, red,
	 * with the option "Open" and its first listener calling script 7.
	 */
	static byte[] component() throws IOException {
		server.InterfaceData.Component rectangle = new server.InterfaceData.Component();
		rectangle.type = server.InterfaceData.RECTANGLE;
		rectangle.x = 10;
		rectangle.y = 20;
		rectangle.width = 100;
		rectangle.height = 50;
		rectangle.colour = 0xff0000;
		rectangle.filled = true;
		rectangle.options = new String[] {"Open"};
		rectangle.listeners[0] = new Object[] {7};
		return rectangle.encode();
	}

	/**
	 * World map area 0 of archive 24, "main": one section, game tiles 3200..3263 by 3200..3263 of
	 * plane 0 shown at map tiles 0..63 by 64..127.
	 */
	static byte[] mapArea() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeBytes("main\0Main map\0");
		out.writeShort(0x123);
		out.writeShort(0);
		out.writeShort(3232);
		out.writeShort(3232);
		out.writeByte(1);
		out.writeByte(100);
		out.writeByte(0);
		out.writeByte(1);
		out.writeByte(0);
		for (int value : new int[] {3200, 3200, 3263, 3263, 0, 64, 63, 127}) {
			out.writeInt(value);
		}
		return bytes.toByteArray();
	}

	static synchronized void start() throws Exception {
		if (modulus != null) {
			return;
		}
		File dir = Files.createTempDirectory("server").toFile();
		new File(dir, "2").mkdirs();
		new File(dir, "12").mkdirs();
		Files.write(new File(dir, "2/5").toPath(), GROUP);
		Files.write(new File(dir, "2/9.Huffman").toPath(), GROUP);
		Files.write(new File(dir, "12/7").toPath(), script());
		// script 8: sound effect 1 of the stand-in's data (SoundData.BEEP) played once, at once (op 3200)
		Files.write(new File(dir, "12/8").toPath(), server.InterfaceData.script(0, 0, 0, 0, new int[0][], 0, 1, 0, 1, 0, 0, 3200, 0, 21, 0));
		// script 9: the title music's volume option set to 32 (op 6038)
		Files.write(new File(dir, "12/9").toPath(), server.InterfaceData.script(0, 0, 0, 0, new int[0][], 0, 32, 6038, 0, 21, 0));
		// script 10: whether a login is saved (op 5620) into varp 5
		Files.write(new File(dir, "12/10").toPath(), server.InterfaceData.script(0, 0, 0, 0, new int[0][], 5620, 0, 2, 5, 21, 0));
		new File(dir, "16").mkdirs();
		// loc 0: opcode 2 a name, 14 and 15 its size, 167 a two-byte value past 127, then the end
		Files.write(new File(dir, "16/0").toPath(), new byte[] {2, 'T', 'r', 'e', 'e', 0, 14, 2, 15, 3, (byte) 167, 1, (byte) 244, 0});
		// texture 0: opaque, its program one gradient operation (type 3) giving the colour, no alpha
		new File(dir, "26").mkdirs();
		Files.write(new File(dir, "26/0").toPath(), new byte[] {0, 1, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
		new File(dir, "27").mkdirs();
		Files.write(new File(dir, "27/0").toPath(), new byte[] {1, 0, 3, 0, 0, 0, (byte) 255});
		new File(dir, "7").mkdirs();
		Files.write(new File(dir, "7/0").toPath(), model());
		new File(dir, "3").mkdirs();
		Files.write(new File(dir, "3/1").toPath(), component());
		new File(dir, "24").mkdirs();
		Files.write(new File(dir, "24/0").toPath(), mapArea());
		Files.write(new File(dir, "news.ws").toPath(), NEWS.getBytes());
		System.setProperty("server.data", dir.getPath());
		System.setProperty("client.cachedir", Files.createTempDirectory("cache").toString());
		server.StandInServer.main(new String[] {"--server", String.valueOf(WORLD)});
		modulus = new BigInteger(System.getProperty("rsa.modulus"), 16);
	}

	/** Points the client's game connection at the server, as its start does. */
	static void useServer() throws Exception {
		start();
		RsaKeyHolder.modulus = modulus;
		RsaKeys.publicExponent = new BigInteger(System.getProperty("rsa.exponent"), 16);
		if (Platform.instance == null) {
			Platform.instance = new Platform(null, 0, "test");
		}
		Flags server = new Flags();
		server.host = "127.0.0.1";
		server.worldId = WORLD;
		server.primaryPort = 40000 + WORLD;
		server.secondaryPort = 50000 + WORLD;
		ConfigStore.store = server;
	}

	/** A game or lobby login (step 6 or 5) of the client's login screen, run to its reply. */
	static void login(int step) throws Exception {
		useServer();
		// a game login opens the game screen's root interface: the client has its interfaces and
		// the scripts that they run on opening, as its loading gives them
		if (RenderSlot.cache == null) {
			ActionController.initAssets((byte) 52, null, null, archive(3, -1), null);
		}
		if (Archive12Ref.archive12 == null) {
			Archive12Ref.archive12 = archive(12, -1);
		}
		LoginScreen.setStep(-22149, step);
		LoginScreen.login(-1, "tester", "secret", false);
		for (int tick = 0; LoginScreen.stage != 0 && tick < 1000; tick++) {
			LoginScreen.poll(0);
			Thread.sleep(10);
		}
		// no players of an earlier login, as the client's reset after a game login leaves none (LinkedNode2.resetState)
		java.util.Arrays.fill(PlayerList.players, null);
		MipmapGenerator.lastTexture = null;
	}

	/** A connection to the archive service, as the client opens it. */
	static ServerConnection connect() throws Exception {
		start();
		NetworkStream stream = StringUtils.openSocketStream(new Socket(InetAddress.getLoopbackAddress(), 40000 + WORLD), -2593, 5000);
		ByteStream hello = new ByteStream(5);
		hello.writeByte((byte) -82, 15);
		hello.writeInt(-1, 613);
		stream.write(hello.data, 0, -11679, hello.position);
		while (!stream.isAvailable((byte) 110, 1)) {
			Thread.sleep(5);
		}
		stream.read(new byte[1], 1, 65, 0);
		ServerConnection connection = new ServerConnection();
		connection.attachConnection(false, stream, -6849);
		return connection;
	}

	/** The master index, fetched and checked against key. */
	static ModelIndex index(ServerConnection connection, BigInteger key) throws Exception {
		if (Platform.instance == null) {
			Platform.instance = new Platform(null, 0, "test");
		}
		ModelIndex index = new ModelIndex(connection, new ResourceLoader2(Platform.instance), new BigInteger("10001", 16), key);
		for (int tick = 0; !index.initIndex(-16834); tick++) {
			connection.processIncoming(-10);
			Thread.sleep(5);
			if (tick > 2000) {
				throw new AssertionError("no master index");
			}
		}
		return index;
	}

	/** Archive id, with the file of group loaded from the server (with group -1, its table only). */
	static synchronized GroupCache archive(int id, int group) throws Exception {
		if (connection == null) {
			connection = connect();
			SocketConnector.cache = index(connection, modulus);
		}
		GroupCache archive = archives.computeIfAbsent(id, key -> ArchiveFactory.loadFile(key, 22570, false, false, 1));
		for (int tick = 0; (group < 0 ? !archive.refresh(-65) : archive.getFile(group, 0, 1) == null) && tick < 2000; tick++) {
			connection.processIncoming(-10);
			SocketConnector.cache.unloadModels(0);
			Thread.sleep(5);
		}
		return archive;
	}

	/** Hands the archive connection what the server sent, so that archives' requests are answered. */
	static synchronized void pump() throws Exception {
		connection.processIncoming(-10);
		SocketConnector.cache.unloadModels(0);
		Thread.sleep(2);
	}

	/** The client made without its applet's constructor, which refuses to run headless. */
	static client client() throws Exception {
		java.lang.reflect.Field unsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
		unsafe.setAccessible(true);
		Object instance = unsafe.get(null);
		return (client) instance.getClass().getMethod("allocateInstance", Class.class).invoke(instance, client.class);
	}

	/** Sends what the client wrote, then reads the server's packets until done holds. */
	static void poll(java.util.function.BooleanSupplier done) throws Exception {
		ConnectionState.connection.write(Output.stream.data, 0, -11679, Output.stream.position);
		Output.stream.position = 0;
		for (int tick = 0; !done.getAsBoolean() && tick < 600; tick++) {
			while (MemoryCleaner.poll(-38)) {
			}
			Thread.sleep(10);
		}
	}
}
