package server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Part of the stand-in server's data: the login screen ("loginscreen", which the loading sequence
 * finds by name, GameStateUpdater) and the lobby screen ("lobbyscreen"), interfaces of archive 3
 * (ObjectDefinition.decode, through InterfaceData), and their scripts in archive 12
 * (TerrainLighter.decodeModel). The group and script ids are this project's choice. Plain
 * placeholders: flat rectangles and text in the font of group FONT.
 */
public final class LoginScreenData {
	public static final int LOGIN_GROUP = 70;
	public static final int LOBBY_GROUP = 71;
	/** The font (a group of the sprite and font metric archives) the texts are drawn in. */
	static final int FONT = FontData.PLAIN;
	/** Script ids: the key, the reply's timer, the game and lobby logins, the mask, the lobby's timer and world entry. */
	public static final int KEY_SCRIPT = 700;
	public static final int REPLY_SCRIPT = 701;
	public static final int LOGIN_SCRIPT = 702;
	public static final int LOBBY_LOGIN_SCRIPT = 703;
	public static final int MASK_SCRIPT = 704;
	public static final int LOBBY_TIMER_SCRIPT = 705;
	public static final int ENTER_WORLD_SCRIPT = 706;
	/** Run as the login screen opens (after a log-out too): the last login's reply cleared (5602). */
	public static final int OPEN_SCRIPT = 707;
	/** Run each tick by a news line of the lobby (argument: the entry): its text set to the news entry (6511). */
	public static final int NEWS_SCRIPT = 708;
	/** Components of the login screen by index: the typed name, the password as typed (hidden) and masked, the focus markers, the reply. */
	public static final int NAME = 4;
	public static final int PASSWORD = 8;
	public static final int MASKED = 7;
	public static final int NAME_MARKER = 9;
	public static final int PASSWORD_MARKER = 10;
	public static final int MESSAGE = 11;
	/** The lobby's rows of worlds, from its component ROWS on, each a button and its text. */
	public static final int ROWS = 2;
	public static final int ROW_COUNT = 4;
	/** The lobby's news lines, from its component NEWS on (after the rows), one entry of the news (NewsFetcher) each. */
	public static final int NEWS = ROWS + 2 * ROW_COUNT;
	public static final int NEWS_COUNT = 2;
	/** The client's key codes (Keyboard.clientCode). */
	private static final int TAB = 80;
	private static final int ENTER = 84;
	private static final int BACKSPACE = 85;

	private LoginScreenData() {
	}

	static void write(GameData data) throws IOException {
		List<InterfaceData.Component> login = new ArrayList<>();
		InterfaceData.Component background = rectangle(login, 0, 0, 765, 503, 0x1c2838, true);
		background.listeners[InterfaceData.ON_KEY] = new Object[] {KEY_SCRIPT, InterfaceData.KEY_CODE, InterfaceData.KEY_CHAR};
		background.listeners[InterfaceData.ON_TIMER] = new Object[] {REPLY_SCRIPT};
		background.listeners[InterfaceData.ON_LOAD] = new Object[] {OPEN_SCRIPT};
		text(login, 182, 120, 400, 20, "Log in", 0xffffff, 1);
		text(login, 212, 180, 90, 20, "Name:", 0xffffff, 0);
		rectangle(login, 312, 176, 220, 26, 0xa0a0a0, false);
		text(login, 318, 180, 210, 20, "", 0xffffff, 0);
		text(login, 212, 220, 90, 20, "Password:", 0xffffff, 0);
		rectangle(login, 312, 216, 220, 26, 0xa0a0a0, false);
		text(login, 318, 220, 210, 20, "", 0xffffff, 0);
		text(login, 0, 0, 0, 0, "", 0, 0).hidden = true;
		text(login, 298, 180, 12, 20, ">", 0xffff00, 0);
		text(login, 298, 220, 12, 20, ">", 0xffff00, 0).hidden = true;
		text(login, 182, 260, 400, 20, "", 0xffff00, 1);
		button(login, 262, 300, "Log in", LOGIN_SCRIPT);
		button(login, 402, 300, "Lobby", LOBBY_LOGIN_SCRIPT);
		put(data, LOGIN_GROUP, "loginscreen", login);

		List<InterfaceData.Component> lobby = new ArrayList<>();
		background = rectangle(lobby, 0, 0, 765, 503, 0x1c2838, true);
		background.listeners[InterfaceData.ON_TIMER] = new Object[] {LOBBY_TIMER_SCRIPT};
		text(lobby, 182, 100, 400, 20, "Choose a world", 0xffffff, 1);
		for (int row = 0; row < ROW_COUNT; row++) {
			InterfaceData.Component button = rectangle(lobby, 182, 140 + 36 * row, 400, 30, 0x3c4858, true);
			button.options = new String[] {"Play"};
			button.listeners[InterfaceData.ON_OP] = new Object[] {ENTER_WORLD_SCRIPT, row};
			text(lobby, 192, 145 + 36 * row, 380, 20, "", 0xffffff, 0);
		}
		for (int entry = 0; entry < NEWS_COUNT; entry++) {
			text(lobby, 82, 300 + 26 * entry, 600, 20, "", 0xffff00, 0).listeners[InterfaceData.ON_TIMER] = new Object[] {NEWS_SCRIPT, entry};
		}
		put(data, LOBBY_GROUP, "lobbyscreen", lobby);

		data.put(12, KEY_SCRIPT, null, keyScript());
		data.put(12, REPLY_SCRIPT, null, replyScript());
		// 5600: the game login with the option (0) and the name and password typed
		data.put(12, LOGIN_SCRIPT, null, InterfaceData.script(0, 0, 0, 0, new int[0][], 0, 0, 0, id(NAME), 2602, 0, 0, id(PASSWORD), 2602, 0, 5600, 0, 21, 0));
		// 5615: the lobby login with them
		data.put(12, LOBBY_LOGIN_SCRIPT, null, InterfaceData.script(0, 0, 0, 0, new int[0][], 0, id(NAME), 2602, 0, 0, id(PASSWORD), 2602, 0, 5615, 0, 21, 0));
		data.put(12, MASK_SCRIPT, null, maskScript());
		data.put(12, LOBBY_TIMER_SCRIPT, null, lobbyTimerScript());
		data.put(12, ENTER_WORLD_SCRIPT, null, enterWorldScript());
		data.put(12, OPEN_SCRIPT, null, InterfaceData.script(0, 0, 0, 0, new int[0][], 5602, 0, 21, 0));
		// 6511: the news entry of the argument, its line "name: description" (its label dropped)
		data.put(12, NEWS_SCRIPT, null, script(1, 2, 1, 0, 33, 0, 6511, 0, 39, 0, 36, 1, 36, 0, 35, 1, 3, ": ", 35, 0, 37, 3, 0, LOBBY_GROUP << 16 | NEWS, 33, 0, 4000, 0, 2112, 0, 21, 0));
	}

	/** The components of an interface, a file each, in a group of that name. */
	private static void put(GameData data, int group, String name, List<InterfaceData.Component> components) throws IOException {
		for (int file = 0; file < components.size(); file++) {
			data.put(3, group, file, components.get(file).encode());
		}
		data.names.computeIfAbsent(3, key -> new TreeMap<>()).put(group, GameData.hash(name));
	}

	private static InterfaceData.Component rectangle(List<InterfaceData.Component> list, int x, int y, int width, int height, int colour, boolean filled) {
		InterfaceData.Component rectangle = component(list, InterfaceData.RECTANGLE, x, y, width, height);
		rectangle.colour = colour;
		rectangle.filled = filled;
		return rectangle;
	}

	private static InterfaceData.Component text(List<InterfaceData.Component> list, int x, int y, int width, int height, String text, int colour, int alignX) {
		InterfaceData.Component component = component(list, InterfaceData.TEXT, x, y, width, height);
		component.font = FONT;
		component.text = text;
		component.colour = colour;
		component.alignX = alignX;
		component.alignY = 1;
		return component;
	}

	/** A button: a rectangle with one option whose listener runs script, and its label. */
	private static void button(List<InterfaceData.Component> list, int x, int y, String label, int script) {
		InterfaceData.Component button = rectangle(list, x, y, 100, 28, 0x3c4858, true);
		button.options = new String[] {label};
		button.listeners[InterfaceData.ON_OP] = new Object[] {script};
		text(list, x, y + 4, 100, 20, label, 0xffffff, 1);
	}

	private static InterfaceData.Component component(List<InterfaceData.Component> list, int type, int x, int y, int width, int height) {
		InterfaceData.Component component = InterfaceData.Component.of(type, -1, x, y, width, height);
		list.add(component);
		return component;
	}

	/** The id of a login screen component (ComponentLookup.find): group << 16 | index. */
	static int id(int component) {
		return LOGIN_GROUP << 16 | component;
	}

	/**
	 * A key typed (arguments keyCode, keyChar): Tab moves the focus marker to the other field,
	 * Enter logs in, Backspace drops the focused field's last character, a character is added to
	 * it; then the masked password is made again. Local 2 holds the focused field.
	 */
	private static byte[] keyScript() throws IOException {
		return script(3, 1, 2, 0,
				33, 0, 0, TAB, 7, ":notTab",
				0, id(NAME_MARKER), 2504, 0, 0, 1, 8, ":toName",
				0, 1, 0, id(NAME_MARKER), 2003, 0, 0, 0, 0, id(PASSWORD_MARKER), 2003, 0, 21, 0,
				":toName",
				0, 0, 0, id(NAME_MARKER), 2003, 0, 0, 1, 0, id(PASSWORD_MARKER), 2003, 0, 21, 0,
				":notTab",
				33, 0, 0, ENTER, 7, ":notEnter",
				40, LOGIN_SCRIPT, 21, 0,
				":notEnter",
				0, id(NAME), 34, 2,
				0, id(NAME_MARKER), 2504, 0, 0, 1, 7, ":edit",
				0, id(PASSWORD), 34, 2,
				":edit",
				33, 2, 2602, 0, 36, 0,
				33, 0, 0, BACKSPACE, 7, ":notBackspace",
				35, 0, 4117, 0, 0, 0, 31, ":done",
				0, 0, 35, 0, 4117, 0, 0, 1, 4001, 0, 35, 0, 4118, 0, 33, 2, 2112, 0, 6, ":done",
				":notBackspace",
				33, 1, 0, 0, 31, ":done",
				35, 0, 33, 1, 4112, 0, 33, 2, 2112, 0,
				":done",
				40, MASK_SCRIPT, 21, 0);
	}

	/** The password field shows a * for each character of the password typed. */
	private static byte[] maskScript() throws IOException {
		return script(1, 1, 0, 0,
				3, "", 36, 0,
				":loop",
				33, 0, 0, id(PASSWORD), 2602, 0, 4117, 0, 32, ":end",
				35, 0, 3, "*", 37, 2, 36, 0, 33, 0, 0, 1, 4000, 0, 34, 0, 6, ":loop",
				":end",
				35, 0, 0, id(MASKED), 2112, 0, 21, 0);
	}

	/**
	 * Each tick, the login's reply (5607, LoginResponse.code) said on the screen: -2 none, -3
	 * running, 2 logged in, 3 an empty name or password (StandInServer.INVALID_CREDENTIALS), -4
	 * and -5 no connection or no answer (LoginScreen.poll); any other reply by its code.
	 */
	private static byte[] replyScript() throws IOException {
		Object[][] texts = {{-2, ""}, {-3, "Connecting to the server..."}, {2, "Logged in."}, {StandInServer.INVALID_CREDENTIALS, "Invalid name or password."}, {-4, "Could not reach the server."}, {-5, "The server did not answer."}};
		List<Object> code = new ArrayList<>(List.of(5607, 0, 34, 0));
		for (int i = 0; i < texts.length; i++) {
			code.addAll(List.of(":reply" + i, 33, 0, 0, texts[i][0], 7, ":reply" + (i + 1), 3, texts[i][1], 6, ":set"));
		}
		code.addAll(List.of(":reply" + texts.length, 3, "Login refused, reply ", 33, 0, 4100, 0));
		code.addAll(List.of(":set", 0, id(MESSAGE), 2112, 0, 21, 0));
		return script(1, 0, 0, 0, code.toArray());
	}

	/**
	 * Each tick, the rows of the lobby show the world list (6501, 6502: index, id, flag,
	 * population and flags; activity, country and host), one world a row, "World id - host -
	 * ping ms" (the ping loop's measure, GlVertexBuffer.resolveEntries);
	 * rows past the list (id 0, as 6501 and 6502 give past its end: a world's index is its ping,
	 * -1 until measured) stay empty. While the list is empty it is asked for (6500, which sends
	 * one request until the list comes).
	 */
	private static byte[] lobbyTimerScript() throws IOException {
		return script(7, 3, 0, 0,
				0, 0, 34, 5,
				6501, 0,
				":row",
				34, 4, 34, 3, 34, 2, 34, 1, 34, 0, 36, 0, 39, 0, 39, 0,
				33, 5, 0, 0, 7, ":listed",
				33, 1, 0, 0, 7, ":listed",
				6500, 0, 38, 0,
				":listed",
				33, 5, 0, ROW_COUNT, 32, ":end",
				3, "", 36, 1,
				33, 1, 0, 0, 8, ":set",
				3, "World ", 33, 1, 4100, 0, 3, " - ", 35, 0, 37, 3, 36, 1,
				33, 0, 0, 0, 9, ":noPing",
				35, 1, 3, " - ", 33, 0, 4100, 0, 3, " ms", 37, 3, 36, 1, 6, ":set",
				":noPing",
				35, 1, 3, " - ping...", 37, 2, 36, 1,
				":set",
				35, 1, 0, LOBBY_GROUP << 16 | ROWS + 1, 33, 5, 0, 2, 4002, 0, 4000, 0, 2112, 0,
				33, 5, 0, 1, 4000, 0, 34, 5,
				6502, 0, 6, ":row",
				":end",
				21, 0);
	}

	/**
	 * A row's "Play" (argument: the row): the world of that row (walked to from 6501 by 6502) is
	 * chosen (6503 switches to it) and the game login from the lobby runs (5612, option 0).
	 */
	private static byte[] enterWorldScript() throws IOException {
		return script(7, 3, 1, 0,
				6501, 0,
				":row",
				34, 6, 34, 5, 34, 4, 34, 3, 34, 1, 36, 0, 39, 0, 39, 0,
				33, 0, 0, 0, 31, ":found",
				33, 0, 0, 1, 4001, 0, 34, 0,
				6502, 0, 6, ":row",
				":found",
				33, 3, 0, 0, 8, ":none",
				35, 0, 33, 3, 6503, 0, 38, 0,
				0, 0, 5612, 0,
				":none",
				21, 0);
	}

	/**
	 * A script of InterfaceData.script with labels: a ":name" where an opcode would stand marks
	 * the next instruction, and a jump's operand (6, 7, 8, 9, 10, 31, 32) may name one; it
	 * becomes the distance the interpreter adds to the jump's place plus one.
	 */
	static byte[] script(int intLocals, int stringLocals, int intArguments, int stringArguments, Object... code) throws IOException {
		Map<String, Integer> labels = new HashMap<>();
		List<Object> plain = new ArrayList<>();
		for (int i = 0; i < code.length; i++) {
			if (code[i] instanceof String) {
				labels.put((String) code[i], plain.size() / 2);
			} else {
				plain.add(code[i]);
				plain.add(code[++i]);
			}
		}
		for (int i = 0; i < plain.size(); i += 2) {
			if (plain.get(i + 1) instanceof String && (Integer) plain.get(i) != 3) {
				plain.set(i + 1, labels.get(plain.get(i + 1)) - (i / 2 + 1));
			}
		}
		return InterfaceData.script(intLocals, stringLocals, intArguments, stringArguments, new int[0][], plain.toArray());
	}
}
