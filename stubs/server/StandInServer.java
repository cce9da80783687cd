package server;

import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.RSAPrivateKeySpec;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A stand-in for the game's server, which is not rebuilt: it serves what the client's own code
 * asks of it on this machine, and no more. On the client's two ports (40000 and 50000 plus the
 * world) the first byte of a connection picks the service: 15 the archive service
 * (ArchiveService, the stand-in's data, GameData, with -Dserver.data=dir over it), 16 and 17 the login to the game
 * and the lobby, 20 to 23 the account requests (name check, details, account submit). A login
 * is taken for any name and password that are not empty (else reply 3): reply 2, then the session is kept alive with a packet that carries
 * nothing, while what the client sends is read and dropped, but for the request of the world
 * list, answered with this world and a second one that it serves on its own ports, and the walks; in the game the player stands, with the others on his world (Player), on an
 * (empty) map and walks a tile a game tick, in a line of the 8 directions, toward the tile he
 * was last sent to. A console command (ClientCommands.execute) is printed and answered with a
 * console line that says it is not known here. On 7000 plus each world it answers
 * news.ws (NewsFetcher) with the file news.ws of the data directory, or without one with a few
 * lines of its own, and takes the client's error reports (clienterror.ws, ErrorReporter), which
 * it prints; that port is the client's code base (the property codebase.port).
 *
 * The server makes its own RSA key at its first start (kept in the file -Dserver.key for the next)
 * and puts its public half in the properties
 * rsa.modulus and rsa.exponent (hex): the master index is signed with it and the login block
 * read with it, so both hold only for a client that takes its key from there.
 *
 * Start: [host [port [language [game [world]]]]] starts the server and then the client (class
 * client) with those arguments; --server [world] starts the server alone.
 */
public final class StandInServer {
	/** The client's build, which its archive request and its login carry (-Dserver.build). */
	private static final int BUILD = Integer.getInteger("server.build", 613);
	/** The server packet sent to keep a session alive: a type of size 0 that the client reads without acting (-Dserver.keepalive). */
	private static final int KEEP_ALIVE = Integer.getInteger("server.keepalive", 52);
	/**
	 * The reply to a login with an empty name or password. The client's code gives no reply code
	 * this meaning: this project's choice is 3, and the login screen's script (LoginScreenData)
	 * says it.
	 */
	public static final int INVALID_CREDENTIALS = 3;
	/** The map region packet (ActorState.loadMapRegions), and the player update (PlayerUpdater). */
	private static final int REGION = 54;
	private static final int PLAYER_UPDATE = 68;
	/** The lobby's request of the world list (script 6500), and the list (SpriteTile.decodeSettings). */
	private static final int WORLD_LIST_REQUEST = 94;
	private static final int WORLD_LIST = 49;
	/**
	 * The client's walks, from the scene (Settings.defaultMessage) and the minimap
	 * (TriangleRasterizer2.alternateMessage).
	 */
	private static final int WALK = 34;
	private static final int MINIMAP_WALK = 35;
	/** A console command (ClientCommands.execute), and a console line back (CacheEntry.intCache). */
	private static final int COMMAND = 97;
	private static final int CONSOLE_LINE = 101;
	/**
	 * The game screen (GameScreenData): the packets that open a root interface (SineTable.intCache)
	 * and send an inventory (DefinitionStore.intCache), and the client's drop of a dragged
	 * component on another (Constants.defaultMessage), which moves an item between slots.
	 */
	private static final int OPEN_ROOT = 81;
	private static final int INVENTORY = 83;
	private static final int DROP = 26;
	/**
	 * A loc's first three options and its examine (FrameRenderer.runLocOption, this project's
	 * choice): answered with a move of the player's (PlayerData.interaction) once he stands by the
	 * loc, and with the loc's name over his head.
	 */
	private static final int[] LOC_OPTIONS = {56, 78, 80};
	private static final int LOC_EXAMINE = 22;
	/**
	 * The NPC update (CubeMapTexture2.queue: ObjectDefinition.loadSpawns, then
	 * EntityUpdater.readPlayerUpdates), and the client's five NPC options (FrameRenderer.runEntry,
	 * this project's choice), each the NPC's index and the run key.
	 */
	private static final int NPC_UPDATE = 95;
	/** The client's option on another player (ClientConfig.playerOptionPacket, FrameRenderer.runEntry). */
	private static final int PLAYER_OPTION = 98;
	private static final int[] NPC_OPTIONS = {11, 36, 59, 63, 74};
	/**
	 * The zone packet (ArchiveLoader.sharedCache, MemoryCleaner.poll), and the client's option on
	 * a ground item (FrameRenderer.runEntry): this project's choices. The changes of a zone
	 * packet by their ids (NodeLink.handleWidgetEvent): an item added or removed, a loc added or
	 * removed, tile text, a projectile and a spot animation.
	 */
	private static final int ZONE = 6;
	private static final int GROUND_ITEM_OPTION = 13;
	private static final int ITEM_ADD = 0;
	private static final int ITEM_REMOVE = 7;
	private static final int LOC_ADD = 17;
	private static final int LOC_REMOVE = 11;
	private static final int TILE_TEXT = 3;
	private static final int PROJECTILE = 6;
	private static final int SPOT_ANIMATION = 13;
	/**
	 * The hint-arrow packet (HintArrowList.read, this project's choice), and the chest of region
	 * 50_50 (MapData.locs): an arrow on the guard and one on the tile east of the chest, whose
	 * arrow goes once the chest's option is done.
	 */
	private static final int HINT_ARROW = 100;
	private static final int CHEST_X = 50 * 64 + 5;
	private static final int CHEST_Y = 50 * 64 + 2;
	/** A sound effect at a tile (EntityDefinition.nodeCache): the loc option's answer plays one. */
	private static final int SOUND_EFFECT = 10;
	/**
	 * The direction of a step by its (y + 1) * 3 + x + 1, as MapSceneLoader.decodeTile reads it:
	 * 0 south-west, 1 south, 2 south-east, 3 west, 4 east, 5 north-west, 6 north, 7 north-east.
	 */
	static final int[] DIRECTIONS = {0, 1, 2, 3, -1, 4, 5, 6, 7};
	/** Where the player stands: plane and tile (-Dserver.x, -Dserver.y), and the index of a lobby login (a game login takes the lowest free one, Player). */
	private static final int PLANE = 0;
	private static final int X = Integer.getInteger("server.x", 3200);
	private static final int Y = Integer.getInteger("server.y", 3200);
	private static final int INDEX = 1;
	/**
	 * The sizes of the client's packets by opcode (TypeFactory), -1 for a size byte first; the
	 * server reads them only to stay in step.
	 */
	private static final Map<Integer, Integer> CLIENT_PACKETS = new HashMap<>();

	static {
		String sizes = "1 -1 2 -1 3 -1 4 -1 5 4 6 6 7 6 8 7 9 7 10 7 11 3 12 7 13 8 14 7 15 7 16 7 17 7 18 7 19 7 20 8 21 1 22 2 23 -1 24 8 25 13 26 16 27 -1 28 11 29 8 30 0 31 2 32 0 33 -1 34 5 35 5 36 3 37 -1 38 15 39 0 40 0 45 2 47 -1 48 8 49 4 51 -1 54 -1 55 8 56 7 59 3 61 4 63 3 67 -1 68 2 69 -1 70 -1 71 18 72 -1 73 6 74 3 75 -1 76 1 77 4 78 7 79 0 80 7 81 -1 82 -1 83 -1 84 4 85 -1 86 -1 87 4 88 -1 89 3 90 -1 91 1 92 -1 93 -1 94 4 95 -1 96 -1 97 -1 98 3 99 -1";
		String[] pairs = sizes.split(" ");
		for (int i = 0; i < pairs.length; i += 2) {
			CLIENT_PACKETS.put(Integer.valueOf(pairs[i]), Integer.valueOf(pairs[i + 1]));
		}
	}

	private final ArchiveData data;
	private final BigInteger modulus;
	private final BigInteger privateExponent;
	/** Alone, the server's threads keep the JVM running; beside the client, they end with it. */
	private final boolean alone;
	/** The world it serves, the first of its world list. */
	private final int world;
	/**
	 * The second world that it serves and lists (this project's choice: the first's id and 100),
	 * on its own ports, so that the lobby has another world to switch to.
	 */
	static final int SECOND_WORLD = 100;
	/** The players logged in to the game of each world, the population of its list entry. */
	private final Map<Integer, Integer> players = new ConcurrentHashMap<>();

	private StandInServer(ArchiveData data, BigInteger modulus, BigInteger privateExponent, boolean alone, int world) {
		this.data = data;
		this.world = world;
		this.alone = alone;
		this.modulus = modulus;
		this.privateExponent = privateExponent;
	}

	public static void main(String[] args) throws Exception {
		boolean alone = args.length > 0 && args[0].equals("--server");
		int world = alone ? (args.length > 1 ? Integer.parseInt(args[1]) : 1) : (args.length > 4 ? Integer.parseInt(args[4]) : 1);
		int port = !alone && args.length > 1 ? Integer.parseInt(args[1]) : 40000 + world;
		int port2 = !alone && args.length > 1 ? port : 50000 + world;
		RSAPrivateKey key = key();
		System.setProperty("rsa.modulus", key.getModulus().toString(16));
		System.setProperty("rsa.exponent", "10001");
		String dir = System.getProperty("server.data");
		File files = dir == null ? null : new File(dir);
		// the client makes 37 archive loaders (ArchiveStatus.entries)
		StandInServer server = new StandInServer(new ArchiveData(GameData.build(), files, 37, key.getModulus(), key.getPrivateExponent()), key.getModulus(), key.getPrivateExponent(), alone, world);
		server.listen(port, world);
		if (port2 != port) {
			server.listen(port2, world);
		}
		int second = world + SECOND_WORLD;
		server.listen(40000 + second, second);
		server.listen(50000 + second, second);
		server.serveNews(7000 + world, files);
		if (System.getProperty("codebase.port") == null) {
			System.setProperty("codebase.port", String.valueOf(7000 + world));
		}
		server.serveNews(7000 + second, files);
		System.out.println("[server] on 127.0.0.1 ports " + port + " and " + port2 + " (world " + world + "), " + (40000 + second) + " and " + (50000 + second) + " (world " + second + "), key -Drsa.modulus=" + key.getModulus().toString(16));
		if (!alone) {
			Class.forName("client").getMethod("main", String[].class).invoke(null, (Object) args);
		}
	}

	/**
	 * The server's RSA key: made at its first start and kept in the file -Dserver.key (by default
	 * stand-in-server.key in the temporary folder), modulus and private exponent in hex, so that a
	 * client started alone with its public half logs in again after the server is started again.
	 */
	private static RSAPrivateKey key() throws Exception {
		File file = new File(System.getProperty("server.key", new File(System.getProperty("java.io.tmpdir"), "stand-in-server.key").getPath()));
		KeyFactory factory = KeyFactory.getInstance("RSA");
		if (file.isFile()) {
			String[] hex = Files.readString(file.toPath()).trim().split("\n");
			return (RSAPrivateKey) factory.generatePrivate(new RSAPrivateKeySpec(new BigInteger(hex[0], 16), new BigInteger(hex[1], 16)));
		}
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		RSAPrivateKey key = (RSAPrivateKey) generator.generateKeyPair().getPrivate();
		// written whole under another name first, so that a server starting meanwhile reads all or nothing
		File written = File.createTempFile("stand-in-server", ".key", file.getAbsoluteFile().getParentFile());
		Files.writeString(written.toPath(), key.getModulus().toString(16) + "\n" + key.getPrivateExponent().toString(16) + "\n");
		Files.move(written.toPath(), file.toPath(), StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
		return key;
	}

	private void listen(int port, int world) throws IOException {
		ServerSocket listener = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread thread = new Thread(() -> {
			while (true) {
				try {
					Socket socket = listener.accept();
					Thread connection = new Thread(() -> serve(socket, world), "server connection");
					connection.setDaemon(true);
					connection.start();
				} catch (IOException e) {
					return;
				}
			}
		}, "server " + port);
		thread.setDaemon(!alone);
		thread.start();
	}

	/**
	 * The news without a data directory: items of three lines each, as NewsFetcher.run groups them
	 * into its entries (ConfigRecord: description, name, label).
	 */
	private static final String NEWS = "This world is served by a stand-in server on this machine.\nWelcome\nnews\n"
			+ "The lobby lists two worlds; choose one to enter the game there.\nWorlds\nnews\n";

	private void serveNews(int port, File dir) {
		try {
			HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
			http.createContext("/news.ws", exchange -> {
				File news = dir == null ? null : new File(dir, "news.ws");
				byte[] body = dir == null ? NEWS.getBytes(StandardCharsets.ISO_8859_1) : news.isFile() ? Files.readAllBytes(news.toPath()) : new byte[0];
				exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			});
			http.createContext("/clienterror.ws", exchange -> {
				System.out.println("[server] client error report:");
				for (String field : exchange.getRequestURI().getRawQuery().split("&")) {
					System.out.println("[server]   " + URLDecoder.decode(field, StandardCharsets.ISO_8859_1));
				}
				exchange.sendResponseHeaders(200, -1);
				exchange.close();
			});
			http.start();
		} catch (IOException e) {
			System.out.println("[server] no news: " + e.getMessage());
		}
	}

	private void serve(Socket socket, int world) {
		try (Socket open = socket) {
			socket.setTcpNoDelay(true);
			DataInputStream in = new DataInputStream(socket.getInputStream());
			int service = in.readUnsignedByte();
			if (service == 15) {
				int build = in.readInt();
				if (build != BUILD) {
					System.out.println("[server] archive request of build " + build + ", not " + BUILD);
					return;
				}
				socket.getOutputStream().write(0);
				new ArchiveService(data, socket, in).run();
			} else if (service == 16 || service == 17) {
				login(socket, in, service == 16, world);
			} else if (service >= 20 && service <= 23) {
				account(socket, in, service);
			} else {
				System.out.println("[server] unknown request " + service);
			}
		} catch (IOException e) {
			// the client closed or dropped the connection
		}
	}

	/** The accounts made in this run (account requests 22), by their names packed as the protocol packs them. */
	private final Map<Long, Boolean> accounts = new ConcurrentHashMap<>();

	/**
	 * An account request, whose reply TerrainRegion.pollNetwork reads: 20 a name check (the name
	 * packed in a long, NameCodec, then a byte), 21 the details (two bytes and two ints, read by
	 * none), 22 the account made (a login block as LoginSession.sendLogin writes it: its length,
	 * 28 bytes, then the RSA block, whose 10 and short are followed by the name's long and then
	 * the password), 23 the same with the saved name. A name in the game now (ChatData) or made in
	 * this run is taken: 21, a count and that many free names made from it, 8 bytes each; else 2,
	 * done, and 22 keeps the name as made. The details and 23 are answered done.
	 */
	private void account(Socket socket, DataInputStream in, int service) throws IOException {
		long name = -1;
		if (service == 20) {
			name = in.readLong();
		} else if (service == 22) {
			byte[] block = new byte[in.readUnsignedShort()];
			in.readFully(block);
			byte[] encrypted = new byte[Math.max(0, block.length - 29)];
			System.arraycopy(block, 29, encrypted, 0, encrypted.length);
			byte[] plain = new BigInteger(encrypted).modPow(privateExponent, modulus).toByteArray();
			name = 0;
			for (int i = 3; i < 11 && i < plain.length; i++) {
				name = name << 8 | plain[i] & 0xff;
			}
		}
		OutputStream out = socket.getOutputStream();
		if (name != -1 && taken(name)) {
			// the name with a number in place of its end, 1 up, the first three that are free
			String base = unpack(name);
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			reply.write(21);
			reply.write(3);
			for (int number = 1, count = 0; count < 3; number++) {
				String numbered = base.substring(0, Math.min(base.length(), 12 - String.valueOf(number).length())) + number;
				if (!taken(pack(numbered))) {
					for (int shift = 56; shift >= 0; shift -= 8) {
						reply.write((int) (pack(numbered) >> shift));
					}
					count++;
				}
			}
			out.write(reply.toByteArray());
			System.out.println("[server] account name " + base + " is taken");
		} else {
			if (service == 22) {
				accounts.put(name, true);
				System.out.println("[server] account " + unpack(name) + " made");
			}
			out.write(2);
		}
		drain(socket);
	}

	/** Whether the packed name is in the game now or was made in this run. */
	private boolean taken(long name) {
		return accounts.containsKey(name) || ChatData.Session.ONLINE.keySet().stream().anyMatch(online -> pack(online) == name);
	}

	/**
	 * A name packed as the protocol sends it (NameCodec): up to 12 characters base 37, a letter
	 * 1 to 26, a digit 27 to 36, anything else 0, trailing 0s dropped.
	 */
	private static long pack(String name) {
		long value = 0;
		for (int i = 0; i < Math.min(name.length(), 12); i++) {
			char c = Character.toLowerCase(name.charAt(i));
			value = value * 37 + (c >= 'a' && c <= 'z' ? c - 'a' + 1 : c >= '0' && c <= '9' ? c - '0' + 27 : 0);
		}
		while (value != 0 && value % 37 == 0) {
			value /= 37;
		}
		return value;
	}

	/** A packed name as text, lower case, '_' for a 0. */
	private static String unpack(long name) {
		StringBuilder text = new StringBuilder();
		for (; name > 0; name /= 37) {
			int digit = (int) (name % 37);
			text.insert(0, digit == 0 ? '_' : digit < 27 ? (char) ('a' + digit - 1) : (char) ('0' + digit - 27));
		}
		return text.toString();
	}

	/**
	 * The login block: its length, the build, language, option and kind, the 24 bytes of the uid
	 * file, then the RSA block (a length byte first) of 10, the four cipher seeds, the session key,
	 * the name and the password. A block the key doesn't open is not answered. The reply is 2, the
	 * staff level and script level (0, a player) and the player's index. In the game (not the
	 * lobby) the player then stands with the others on his world (Player): a map region packet,
	 * then each game tick of 600 ms a player update, with a step toward the tile of the last walk while he isn't there.
	 */
	private void login(Socket socket, DataInputStream in, boolean game, int world) throws IOException {
		int header = 29;
		byte[] block = new byte[in.readUnsignedShort()];
		in.readFully(block);
		int build = (block[0] & 0xff) << 8 | block[1] & 0xff;
		int length = block.length > header ? block[header] & 0xff : -1;
		if (build != BUILD || length != block.length - header - 1) {
			System.out.println("[server] login block of build " + build + " not read");
			return;
		}
		byte[] encrypted = new byte[length];
		System.arraycopy(block, header + 1, encrypted, 0, length);
		byte[] plain = new BigInteger(encrypted).modPow(privateExponent, modulus).toByteArray();
		if (plain.length < 17 || plain[0] != 10) {
			System.out.println("[server] the login block is not under the server's key (-Drsa.modulus)");
			return;
		}
		int[] seeds = new int[4];
		for (int i = 0; i < 4; i++) {
			int at = 1 + 4 * i;
			seeds[i] = (plain[at] & 0xff) << 24 | (plain[at + 1] & 0xff) << 16 | (plain[at + 2] & 0xff) << 8 | plain[at + 3] & 0xff;
		}
		OutputStream out = socket.getOutputStream();
		// after the session key, the name and the password, each ended by a 0
		String[] credentials = new String(plain, 25, plain.length - 25, StandardCharsets.ISO_8859_1).split("\0", -1);
		if (credentials.length < 2 || credentials[0].isEmpty() || credentials[1].isEmpty()) {
			out.write(INVALID_CREDENTIALS);
			System.out.println("[server] login refused: an empty name or password");
			return;
		}
		// a game session's player, shown to the other sessions on his world (Player), by his index
		Player me = game ? Player.enter(name(plain), world, X, Y) : null;
		int index = me != null ? me.index : INDEX;
		out.write(new byte[] {2, 0, 0, (byte) (index >> 8), (byte) index});
		out.flush();
		System.out.println("[server] logged in to world " + world);
		if (game) {
			players.merge(world, 1, Integer::sum);
		}
		// the chat of a game session (ChatData): its friends, ignores and channel
		ChatData.Session chat = game ? new ChatData.Session(name(plain), world) : null;
		try {
			session(socket, in, out, seeds, game, name(plain), chat, me);
		} finally {
			if (game) {
				players.merge(world, -1, Integer::sum);
				chat.close();
				me.leave();
			}
		}
	}

	/** A session after its login: the packets to the client and those it sends, until it goes. */
	private void session(Socket socket, DataInputStream in, OutputStream out, int[] seeds, boolean game, String name, ChatData.Session chat, Player me) throws IOException {
		// The client seeds both its ciphers with the same four ints (LoginScreen.poll).
		Isaac fromClient = new Isaac(seeds);
		Isaac toClient = new Isaac(seeds);
		long keepAlive = 0;
		long tick = 0;
		boolean inStep = true;
		int x = X;
		int y = Y;
		int toX = X;
		int toY = Y;
		int[][] inventory = GameScreenData.startInventory();
		// the update block of the player's next update: first his look (PlayerData)
		byte[] update = PlayerData.appearance(name);
		// the answer to a loc's option, sent once he stands by it
		byte[] answer = null;
		// whether that loc is the chest, whose answer clears the spot's hint arrow
		boolean chest = false;
		int ticks = 0;
		// the NPC and option (NPC_OPTIONS) of the last option the client sent, answered next tick
		int[] option = null;
		// the tick the ground item was last taken on
		int taken = -100;
		// the items dropped from the inventory, on the ground: x, y, item, count
		java.util.List<int[]> ground = new java.util.ArrayList<>();
		while (true) {
			long now = System.currentTimeMillis();
			if (now >= keepAlive) {
				out.write(KEEP_ALIVE + toClient.next());
				out.flush();
				keepAlive = now + 5000;
			}
			if (game && tick == 0) {
				send(out, toClient, REGION, region(me.index));
				// the options on the other players (Player.OPTIONS), sent with the chat's packets
				for (int slot = 0; slot < Player.OPTIONS.length; slot++) {
					if (Player.OPTIONS[slot] != null) {
						chat.queue(Player.OPTION, Player.option(slot, Player.OPTIONS[slot]));
					}
				}
				send(out, toClient, OPEN_ROOT, new byte[] {GameScreenData.ROOT >> 8, (byte) GameScreenData.ROOT});
				send(out, toClient, INVENTORY, GameScreenData.inventory(inventory[0], inventory[1]));
				hintArrow(out, toClient, 0, 1, 1, 0);
				hintArrow(out, toClient, 1, 2, CHEST_X + 1, CHEST_Y);
			}
			if (game && now >= tick) {
				sendChat(out, toClient, chat);
				int dx = Integer.signum(toX - x);
				int dy = Integer.signum(toY - y);
				x += dx;
				y += dy;
				me.x = x;
				me.y = y;
				if (answer != null && x == toX && y == toY) {
					update = answer;
					answer = null;
					// and a sound at his tile: SoundData.BEEP, heard 3 tiles round (the spread, high
					// nibble) and played once (low three bits), at once, at full volume
					send(out, toClient, ZONE, zone(x, y, SOUND_EFFECT, SoundData.BEEP >> 8, SoundData.BEEP, 3 << 4 | 1, 0, 255));
					// and a game message in the chat box (ChatData)
					chat.queue(ChatData.GAME_MESSAGE, ChatData.gameMessage("Nothing interesting happens."));
					if (chest) {
						hintArrow(out, toClient, 1, 0, 0, 0);
					}
				}
				send(out, toClient, PLAYER_UPDATE, me.update(DIRECTIONS[(dy + 1) * 3 + dx + 1], update));
				update = null;
				send(out, toClient, NPC_UPDATE, npcUpdate(x, y, ticks, option));
				zoneChanges(out, toClient, x, y, ticks++, option, taken);
				taken = option != null && option[0] < 0 && option[1] == 2 ? ticks : taken;
				option = null;
				out.flush();
				tick = now + 600;
			}
			if (in.available() == 0) {
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					return;
				}
				continue;
			}
			if (!inStep) {
				in.skip(in.available());
				continue;
			}
			int opcode = in.readUnsignedByte() - fromClient.next() & 0xff;
			Integer size = CLIENT_PACKETS.get(opcode);
			if (size == null) {
				System.out.println("[server] client packet " + opcode + " has no known size; what follows is dropped unread");
				inStep = false;
				continue;
			}
			if (size == -1) {
				size = in.readUnsignedByte();
			} else if (size == -2) {
				size = in.readUnsignedShort();
			}
			byte[] body = in.readNBytes(size);
			if (chat != null) {
				byte[] said = chat.read(opcode, body);
				update = said == null ? update : said;
				if (said != null) {
					me.say(said);
				}
			}
			if (opcode == WALK || opcode == MINIMAP_WALK) {
				// ImageDecoder.writeOutput: the tile's y, 1 to run (not done here), its x
				toY = (body[0] & 0xff) << 8 | body[1] & 0xff;
				toX = (body[3] & 0xff) << 8 | body[4] & 0xff;
			}
			if (opcode == DROP && GameScreenData.drop(body, inventory)) {
				send(out, toClient, INVENTORY, GameScreenData.inventory(inventory[0], inventory[1]));
				out.flush();
			}
			if (opcode == LOC_OPTIONS[0] || opcode == LOC_OPTIONS[1] || opcode == LOC_OPTIONS[2]) {
				// FrameRenderer.runLocOption: the loc's x, y, type and the run key; he walks next to it
				int locX = (body[0] & 0xff) << 8 | body[1] & 0xff;
				int locY = (body[2] & 0xff) << 8 | body[3] & 0xff;
				toX = Math.max(locX - 1, Math.min(locX + 1, x));
				toY = Math.max(locY - 1, Math.min(locY + 1, y));
				answer = PlayerData.interaction();
				chest = locX == CHEST_X && locY == CHEST_Y;
			}
			if (opcode == LOC_EXAMINE) {
				update = PlayerData.examine((body[0] & 0xff) << 8 | body[1] & 0xff);
			}
			for (int kind = 0; kind < NPC_OPTIONS.length; kind++) {
				if (opcode == NPC_OPTIONS[kind]) {
					option = new int[] {(body[0] & 0xff) << 8 | body[1] & 0xff, kind};
					// an attack: the player's move of a loc's option (PlayerData.interaction)
					update = kind == 1 ? PlayerData.interaction() : update;
					// he walks next to the NPC, as to a loc
					for (int[] npc : npcs(ticks)) {
						if (npc[0] == option[0]) {
							toX = Math.max(npc[2] - 1, Math.min(npc[2] + 1, x));
							toY = Math.max(npc[3] - 1, Math.min(npc[3] + 1, y));
						}
					}
				}
			}
			Player other = opcode == PLAYER_OPTION ? Player.IN_GAME.get((body[1] & 0xff) << 8 | body[2] & 0xff) : null;
			if (other != null) {
				// ClientConfig.playerOptionPacket: the option's slot, the other's index; he walks next to him
				toX = Math.max(other.x - 1, Math.min(other.x + 1, x));
				toY = Math.max(other.y - 1, Math.min(other.y + 1, y));
			}
			if (opcode == GROUND_ITEM_OPTION) {
				option = new int[] {-1, body[6]};
			}
			// a dropped item taken (GameScreenData.take): back in the inventory, not the bread
			int[] back = opcode == GROUND_ITEM_OPTION ? GameScreenData.take(body, ground, inventory) : null;
			if (back != null) {
				option = null;
				groundItem(out, toClient, back, false);
				send(out, toClient, INVENTORY, GameScreenData.inventory(inventory[0], inventory[1]));
				out.flush();
			}
			// an inventory item's option (GameScreenData.itemOption): a game message; a drop lays it under him
			for (int kind = 0; chat != null && kind < GameScreenData.COMPONENT_OPTIONS.length; kind++) {
				int[] dropped = opcode == GameScreenData.COMPONENT_OPTIONS[kind] ? GameScreenData.itemOption(kind, body, inventory, chat) : null;
				if (dropped != null) {
					ground.add(new int[] {x, y, dropped[0], dropped[1]});
					send(out, toClient, INVENTORY, GameScreenData.inventory(inventory[0], inventory[1]));
					groundItem(out, toClient, ground.get(ground.size() - 1), true);
					out.flush();
				}
			}
			if (opcode == COMMAND) {
				// the command's text, ended by a 0; the line back has a size byte (its type's size -1)
				String command = new String(body, 0, body.length - 1, StandardCharsets.ISO_8859_1);
				System.out.println("[server] console command: " + command);
				byte[] line = ("Unknown command: " + command + "\0").getBytes(StandardCharsets.ISO_8859_1);
				out.write(CONSOLE_LINE + toClient.next());
				out.write(line.length);
				out.write(line);
				out.flush();
			}
			if (opcode == WORLD_LIST_REQUEST) {
				send(out, toClient, WORLD_LIST, worldList(socket.getLocalAddress().getHostAddress()));
				out.flush();
			}
		}
	}

	/**
	 * A hint arrow (HINT_ARROW, 8 bytes) in slot, with the slot's icon: type 1 on NPC a, 2 on tile
	 * a, b (range 0: shown on the minimap unless he stands on it), 0 none.
	 */
	private static void hintArrow(OutputStream out, Isaac cipher, int slot, int type, int a, int b) throws IOException {
		out.write(HINT_ARROW + cipher.next());
		out.write(new byte[] {(byte) slot, (byte) type, (byte) slot, (byte) (a >> 8), (byte) a, (byte) (b >> 8), (byte) b, 0});
	}

	/** The chat's packets waiting for the session (ChatData.Session.pending), each of a size byte. */
	private static void sendChat(OutputStream out, Isaac cipher, ChatData.Session chat) throws IOException {
		for (byte[] packet = chat.pending.poll(); packet != null; packet = chat.pending.poll()) {
			out.write((packet[0] & 0xff) + cipher.next());
			out.write(packet.length - 1);
			out.write(packet, 1, packet.length - 1);
		}
	}

	/** A packet of a size short: the opcode under the cipher, the size, the payload. */
	private static void send(OutputStream out, Isaac cipher, int opcode, byte[] payload) throws IOException {
		out.write(opcode + cipher.next());
		out.write(payload.length >> 8);
		out.write(payload.length);
		out.write(payload);
	}

	/**
	 * The world list as SpriteTile.decodeSettings reads it: the version 2 and 1 (the definitions
	 * follow); then, as its readDefinitions reads them, the countries (a short count, each a short
	 * flag and a name: one, flag 0, no name), the lowest and highest world id and the count of
	 * worlds (shorts), each world's slot (its id less the lowest, a short), country (a byte), flags
	 * (an int, none), activity (none) and host (the one the client reached the server on), and an
	 * int that ends the block (0); then, as nda.a reads them to the end, each world's slot and
	 * population (shorts): its players in the game.
	 */
	private byte[] worldList(String host) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		int[] ids = {world, world + SECOND_WORLD};
		bytes.writeBytes(new byte[] {2, 1, 0, 1, 0, 0, 0});
		putShort(bytes, ids[0]);
		putShort(bytes, ids[1]);
		putShort(bytes, ids.length);
		for (int id : ids) {
			putShort(bytes, id - ids[0]);
			bytes.writeBytes(new byte[] {0, 0, 0, 0, 0, 0});
			bytes.writeBytes(host.getBytes(StandardCharsets.ISO_8859_1));
			bytes.write(0);
		}
		bytes.writeBytes(new byte[4]);
		for (int id : ids) {
			putShort(bytes, id - ids[0]);
			putShort(bytes, players.getOrDefault(id, 0));
		}
		return bytes.toByteArray();
	}

	private static void putShort(ByteArrayOutputStream bytes, int value) {
		bytes.write(value >> 8);
		bytes.write(value);
	}

	/**
	 * The first map region after a login: a bit block of the player's position (plane << 28 | x <<
	 * 14 | y) and that of each other slot (18 bits: plane << 16 | region x << 8 | region y, here
	 * all 0, Player's update sends the others' before they come into view), then the centre chunk
	 * y (high byte, then low + 128), the centre chunk x (little endian), the map size (0: 104 tiles), 1 to rebuild, and four map keys (0) for each region of
	 * the 104 tiles round the centre.
	 */
	private static byte[] region(int index) {
		Bits bits = new Bits();
		bits.put(30, PLANE << 28 | X << 14 | Y);
		for (int slot = 0; slot < 2048; slot++) {
			if (slot != index) {
				bits.put(18, 0);
			}
		}
		int chunkX = X >> 3;
		int chunkY = Y >> 3;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		bytes.writeBytes(bits.bytes());
		bytes.write(chunkY >> 8);
		bytes.write(chunkY + 128);
		bytes.write(chunkX);
		bytes.write(chunkX >> 8);
		bytes.write(0);
		bytes.write(1);
		int regions = ((chunkX + 6) / 8 - (chunkX - 6) / 8 + 1) * ((chunkY + 6) / 8 - (chunkY - 6) / 8 + 1);
		bytes.writeBytes(new byte[16 * regions]);
		return bytes.toByteArray();
	}

	/** The name in the login block: after the 10, the four seeds and the session key, to a 0. */
	private static String name(byte[] plain) {
		int end = 25;
		while (end < plain.length && plain[end] != 0) {
			end++;
		}
		return new String(plain, 25, end - 25, StandardCharsets.ISO_8859_1);
	}

	/**
	 * The NPCs in view, each tick: the guard (index 1) walks to and fro along a line of four tiles
	 * six north of the start, a step every other tick, the man (index 2) round a square of four
	 * to the north-west, a step every third tick. Each is
	 * listed anew (ObjectDefinition.loadSpawns): its index (15 bits), type (14), 0 (no teleport),
	 * its offset from the player in x and y (5 bits each, -16 to 15; one further away is out of
	 * view and left out), 1 when an update block follows, its move type (2 bits, 1 a walk) and a
	 * facing (3), then 32767 to end the list. An answered option has a block
	 * (EntityUpdater.readPlayerUpdates): to the first option (talk) an overhead text (mask 128),
	 * to the second (attack) a hit (mask 8: its damage plus 128, its type and the health left of
	 * 255).
	 */
	private static byte[] npcUpdate(int playerX, int playerY, int tick, int[] answer) {
		Bits bits = new Bits();
		ByteArrayOutputStream blocks = new ByteArrayOutputStream();
		for (int[] npc : npcs(tick)) {
			int dx = npc[2] - playerX;
			int dy = npc[3] - playerY;
			if (dx < -16 || dx > 15 || dy < -16 || dy > 15) {
				continue;
			}
			boolean answered = answer != null && answer[0] == npc[0];
			bits.put(15, npc[0]);
			bits.put(14, npc[1]);
			bits.put(1, 0);
			bits.put(5, dx);
			bits.put(5, dy);
			bits.put(1, answered ? 1 : 0);
			bits.put(2, 1);
			bits.put(3, 0);
			if (answered && answer[1] == 0) {
				blocks.write(128);
				MapData.string(blocks, "Hello, adventurer.");
			} else if (answered) {
				blocks.write(8);
				blocks.write(new java.util.Random().nextInt(8) + 128);
				blocks.write(1);
				blocks.write(255 - 16 * (tick % 16));
			}
		}
		bits.put(15, 32767);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		bytes.writeBytes(bits.bytes());
		bytes.writeBytes(blocks.toByteArray());
		return bytes.toByteArray();
	}

	/** The NPCs at a tick: index, type, x and y (npcUpdate). */
	private static int[][] npcs(int tick) {
		int[] walk = {0, 1, 2, 3, 2, 1};
		return new int[][] {
			{1, NpcData.GUARD, X - 2 + walk[tick / 2 % walk.length], Y + 6},
			{2, NpcData.MAN, X - 5 + (tick + 3) / 6 % 2, Y + 3 + tick / 6 % 2}};
	}

	/**
	 * The zone changes of a tick, each in a zone packet of its own: at the start the item (bread)
	 * a tile east and two north of the start tile and the welcome text over the start tile; from
	 * tick 10 (the scene built) the crate, two west and two north, comes and goes every 10 ticks;
	 * the bread goes when it is taken (an option on it) and is back 10 ticks later; an attack on
	 * an NPC sends a projectile from the player to the guard and a spot animation on him.
	 */
	private static void zoneChanges(OutputStream out, Isaac cipher, int x, int y, int tick, int[] answer, int taken) throws IOException {
		if (tick == 2 || tick == taken + 10) {
			ByteArrayOutputStream zone = zone(X + 1, Y + 2, ITEM_ADD);
			zone.writeBytes(new byte[] {0, 0, 0, 1, ZoneData.BREAD >> 8, ZoneData.BREAD});
			send(out, cipher, ZONE, zone.toByteArray());
		}
		if (answer != null && answer[0] < 0 && answer[1] == 2) {
			ByteArrayOutputStream zone = zone(X + 1, Y + 2, -1);
			zone.write(ITEM_REMOVE);
			zone.writeBytes(new byte[] {0, 0, ZoneData.BREAD >> 8, ZoneData.BREAD});
			zone.write((X + 1 & 7) << 4 | Y + 2 & 7);
			send(out, cipher, ZONE, zone.toByteArray());
		}
		if (tick == 2) {
			ByteArrayOutputStream zone = zone(X, Y, -1);
			zone.writeBytes(new byte[] {TILE_TEXT, 0, (byte) ((X & 7) << 4 | Y & 7), 0x17, 0x70, (byte) 255, 60});
			MapData.string(zone, "Welcome");
			send(out, cipher, ZONE, zone.toByteArray());
		}
		if (tick % 20 == 10) {
			// a centrepiece (shape 10) of rotation 0
			send(out, cipher, ZONE, zone(X - 2, Y + 2, LOC_ADD, 10 << 2, ZoneData.CRATE >> 8, ZoneData.CRATE));
		} else if (tick % 20 == 0 && tick > 0) {
			send(out, cipher, ZONE, zone(X - 2, Y + 2, LOC_REMOVE, 10 << 2));
		}
		if (answer != null && answer[0] == 1 && answer[1] == 1) {
			// the guard's tile, as npcUpdate places him this tick
			int guardX = npcs(tick)[0][2];
			int dx = guardX - x;
			int dy = Y + 6 - y;
			// from x, y (bit 7 clear) to dx, dy away, shape 0, the spark, heights 40 and 30, from
			// cycle 0 to 40, no target, a slope of 16
			ByteArrayOutputStream zone = zone(x, y, -1);
			zone.writeBytes(new byte[] {PROJECTILE, (byte) ((x & 7) << 3 | y & 7), (byte) dx, (byte) dy, 0, 0, ZoneData.SPARK >> 8, ZoneData.SPARK, 40, 30, 0, 0, 0, 40, (byte) 255, 0, 16});
			send(out, cipher, ZONE, zone.toByteArray());
			// on his tile, at height 0, from now, extra 0
			send(out, cipher, ZONE, zone(guardX, Y + 6, SPOT_ANIMATION, ZoneData.SPARK >> 8, ZoneData.SPARK, 0, 0, 0, 0));
		}
	}

	/**
	 * An item on the ground (x, y, item, count) added or removed, in the zone packet's layouts of the
	 * bread (zoneChanges).
	 */
	private static void groundItem(OutputStream out, Isaac cipher, int[] item, boolean add) throws IOException {
		ByteArrayOutputStream zone = zone(item[0], item[1], add ? ITEM_ADD : -1);
		if (add) {
			zone.writeBytes(new byte[] {(byte) (item[3] >> 24), (byte) (item[3] >> 16), (byte) (item[3] >> 8), (byte) item[3], (byte) (item[2] >> 8), (byte) item[2]});
		} else {
			zone.writeBytes(new byte[] {ITEM_REMOVE, 0, 0, (byte) (item[2] >> 8), (byte) item[2], (byte) ((item[0] & 7) << 4 | item[1] & 7)});
		}
		send(out, cipher, ZONE, zone);
	}

	/**
	 * A zone packet of the zone of tile x, y: the zone's south-west tile in the scene (x, then y)
	 * and the plane; then, for a change (type not -1), its type, the tile in the zone (x << 4 | y)
	 * and the given bytes.
	 */
	private static ByteArrayOutputStream zone(int x, int y, int type, int... bytes) {
		ByteArrayOutputStream zone = new ByteArrayOutputStream();
		int originX = ((X >> 3) - 6) * 8;
		int originY = ((Y >> 3) - 6) * 8;
		zone.writeBytes(new byte[] {(byte) ((x & ~7) - originX), (byte) ((y & ~7) - originY), PLANE});
		if (type >= 0) {
			zone.write(type);
			zone.write((x & 7) << 4 | y & 7);
			for (int value : bytes) {
				zone.write(value);
			}
		}
		return zone;
	}

	private static void send(OutputStream out, Isaac cipher, int opcode, ByteArrayOutputStream payload) throws IOException {
		send(out, cipher, opcode, payload.toByteArray());
	}

	/** Bits written from the highest first, as PacketBuffer.readBits reads them. */
	static final class Bits {
		private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		private int current;
		private int count;

		void put(int width, int value) {
			for (int bit = width - 1; bit >= 0; bit--) {
				current = current << 1 | value >> bit & 1;
				if (++count == 8) {
					bytes.write(current);
					current = 0;
					count = 0;
				}
			}
		}

		/** What is written so far, the last byte filled up with zeros. */
		byte[] bytes() {
			if (count > 0) {
				put(8 - count, 0);
			}
			return bytes.toByteArray();
		}
	}

	/** Sends nothing more and reads what the client still sends, so the reply isn't lost to a reset. */
	private static void drain(Socket socket) throws IOException {
		socket.shutdownOutput();
		socket.setSoTimeout(5000);
		while (socket.getInputStream().read() != -1) {
		}
	}
}
