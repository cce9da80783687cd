import java.io.IOException;
import java.net.Socket;
import java.security.SecureRandom;

/**
 * The game login. Scripts (ScriptInterpreter 5600, 5612, 5615) start it with setStep, a token
 * or a given name with login; poll, run once a tick, connects to ConfigStore.store, sends the
 * login block and reads the server's reply into LoginResponse.code. A reply of 2 goes on with the
 * account's staff level (Input2.privilegeLevel), its script level (Input2.level) and the player's
 * index (ResourceCache.activeIndex, a short); then the game connection stands in
 * ConnectionState.connection and both packet buffers run their ISAAC ciphers from the four
 * seeds the block carried. Any other reply ends the login with that code.
 */
final class LoginScreen {
	/** Login screen texts by index (script 5422), made on first use; LoginTexts.secondaryTexts holds the second line. */
	static String[] primaryTexts;
	/**
	 * The kind of login, as its starter set it: 5 to the lobby, 6 to the game, 9 from the lobby to
	 * the game (ScriptInterpreter), 1 and 2 by token or given name (CollisionBox, MouseHandler,
	 * TileKey). The block carries it.
	 */
	static int step;
	/** Stage of the login under way: 0 none, 1 connect, 2 send, 3 wait for the reply, 4 for the rest of a reply of 2. */
	static int stage;
	static int ticks;
	static int attempts;
	private static Connection socket;
	private static int[] seeds;
	private static boolean token;
	private static final SecureRandom random = new SecureRandom();

	static final void setStep(int check, int step) {
		LoginScreen.step = step;
		stage = 1;
		ticks = 0;
		attempts = 0;
		token = false;
		LoginResponse.code = -3;
	}

	/** With token set, the block carries the session key in SpriteData.lastKey. */
	static final void login(int check, String name, String password, boolean token) {
		Login.username = name;
		LoginCredentials.password = password;
		setStep(check, step);
		LoginScreen.token = token;
	}

	static final void cancel(int check) {
		if (stage != 0) {
			close();
			stage = 0;
			LoginResponse.code = -2;
		}
	}

	private static final void close() {
		socket = null;
		if (ConnectionState.connection != null) {
			ConnectionState.connection.close(3289650);
			ConnectionState.connection = null;
		}
	}

	/**
	 * The login block, as LoginSession.sendLogin frames its own: the header, the uid file, then
	 * an RSA block of 10, the four cipher seeds, the session key, the name and the password.
	 */
	private static final void writeBlock() {
		seeds = new int[4];
		ByteStream block = new ByteStream(576);
		block.writeByte((byte) -82, 10);
		for (int i = 0; i < 4; i++) {
			seeds[i] = random.nextInt();
			block.writeInt(-1, seeds[i]);
		}
		block.writeLong(token ? SpriteData.lastKey : 0L, -22205);
		block.writeString(Login.username, -1);
		block.writeString(LoginCredentials.password, -1);
		block.encryptRsa(RsaKeyHolder.modulus, RsaKeys.publicExponent, -109);
		Output.stream.position = 0;
		Output.stream.writeByte((byte) -82, step == 5 ? LoginPackets.lobby.id : LoginPackets.game.id);
		Output.stream.writeShort(29 + block.position, 1502242504);
		Output.stream.writeShort(613, 1502242504);
		Output.stream.writeByte((byte) -82, DialogManager.dialogId);
		Output.stream.writeByte((byte) -82, LoginRequest.loginOption);
		Output.stream.writeByte((byte) -82, step);
		SceneHelper.readHeader((ByteStream) Output.stream, 28380);
		Output.stream.writeBytes(block.position, 0, 29986, block.data);
	}

	/** After 2000 ticks, or on an I/O error, it retries on the other port twice, then gives up. */
	static final void poll(int check) {
		if (stage == 0) {
			return;
		}
		try {
			if (++ticks > 2000) {
				close();
				if (attempts >= 2) {
					stage = 0;
					LoginResponse.code = -5;
					return;
				}
				ConfigStore.store.reset(-95);
				attempts++;
				ticks = 0;
				stage = 1;
			}
			if (stage == 1) {
				socket = ConfigStore.store.openSocket(-92, Platform.instance);
				stage = 2;
			}
			if (stage == 2) {
				if (socket.status == 2) {
					throw new IOException();
				}
				if (socket.status != 1) {
					return;
				}
				ConnectionState.connection = StringUtils.openSocketStream((Socket) socket.result, -2593, 5000);
				socket = null;
				writeBlock();
				ConnectionState.connection.write(Output.stream.data, 0, -11679, Output.stream.position);
				Output.stream.position = 0;
				stage = 3;
			}
			if (stage == 3) {
				if (!ConnectionState.connection.isAvailable((byte) 110, 1)) {
					return;
				}
				ConnectionState.connection.read(StaticCaches.modelCache.data, 1, 65, 0);
				int reply = StaticCaches.modelCache.data[0] & 0xff;
				if (reply != 2) {
					stage = 0;
					LoginResponse.code = reply;
					close();
					return;
				}
				stage = 4;
			}
			if (stage == 4) {
				if (!ConnectionState.connection.isAvailable((byte) 110, 4)) {
					return;
				}
				ConnectionState.connection.read(StaticCaches.modelCache.data, 4, 65, 0);
				StaticCaches.modelCache.position = 0;
				Input2.privilegeLevel = StaticCaches.modelCache.readUnsignedByte((byte) -84);
				Input2.level = StaticCaches.modelCache.readUnsignedByte((byte) -84);
				ResourceCache.activeIndex = StaticCaches.modelCache.readUnsignedShort((byte) -120);
				stage = 0;
				LoginResponse.code = 2;
				Output.stream.initCipher((int[]) seeds.clone(), (byte) 40);
				StaticCaches.modelCache.initCipher((int[]) seeds.clone(), (byte) 40);
				StaticCaches.modelCache.position = 0;
				IdleTimer.ticks = 0;
			}
		} catch (IOException e) {
			close();
			if (attempts < 2) {
				ConfigStore.store.reset(-95);
				attempts++;
				ticks = 0;
				stage = 1;
			} else {
				stage = 0;
				LoginResponse.code = -4;
			}
		}
	}
}
