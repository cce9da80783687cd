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
	/**
	 * The account part's scripts: "Create account" (the part shown, the details step, 5603),
	 * "Check" (the name, 5604), "Create" (the name and password, 5605), and the reply said each
	 * tick (5609, and 5610 the free names of a taken one).
	 */
	public static final int CREATE_ACCOUNT_SCRIPT = 709;
	public static final int CHECK_SCRIPT = 710;
	public static final int CREATE_SCRIPT = 711;
	public static final int ACCOUNT_REPLY_SCRIPT = 712;
	/** Components of the login screen by index: the typed name, the password as typed (hidden) and masked, the focus markers, the reply. */
	public static final int NAME = 4;
	public static final int PASSWORD = 8;
	public static final int MASKED = 7;
	public static final int NAME_MARKER = 9;
	public static final int PASSWORD_MARKER = 10;
	public static final int MESSAGE = 11;
	/**
	 * The account part, a layer hidden until "Create account" shows it, and its components: its
	 * own name and password fields (typed, masked, focus markers, as the login's) and its reply.
	 */
	public static final int ACCOUNT = 18;
	public static final int NEW_NAME = 21;
	public static final int NEW_MASKED = 24;
	public static final int NEW_PASSWORD = 25;
	public static final int NEW_NAME_MARKER = 26;
	public static final int NEW_PASSWORD_MARKER = 27;
	public static final int ACCOUNT_MESSAGE = 32;
	/** What the account part's message says while a request runs, and once it is done (reply 2). */
	private static final String[][] ACCOUNT_REQUESTS = {
			{"Sending the details...", "Details sent: choose a name, Check it, then Create."},
			{"Checking the name...", "The name is free."},
			{"Creating the account...", "Account created: log in with it."}};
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
		button(login, 332, 340, "Create account", CREATE_ACCOUNT_SCRIPT);
		// the account part (ACCOUNT), its components placed in it below
		component(login, InterfaceData.LAYER, 0, 380, 765, 120).hidden = true;
		text(login, 212, 4, 90, 20, "Name:", 0xffffff, 0);
		rectangle(login, 312, 0, 220, 26, 0xa0a0a0, false);
		text(login, 318, 4, 210, 20, "", 0xffffff, 0);
		text(login, 212, 44, 90, 20, "Password:", 0xffffff, 0);
		rectangle(login, 312, 40, 220, 26, 0xa0a0a0, false);
		text(login, 318, 44, 210, 20, "", 0xffffff, 0);
		text(login, 0, 0, 0, 0, "", 0, 0).hidden = true;
		text(login, 298, 4, 12, 20, ">", 0xffff00, 0).hidden = true;
		text(login, 298, 44, 12, 20, ">", 0xffff00, 0).hidden = true;
		button(login, 542, 0, "Check", CHECK_SCRIPT);
		button(login, 542, 40, "Create", CREATE_SCRIPT);
		text(login, 182, 84, 400, 20, "", 0xffff00, 1).listeners[InterfaceData.ON_TIMER] = new Object[] {ACCOUNT_REPLY_SCRIPT};
		for (InterfaceData.Component part : login.subList(ACCOUNT + 1, login.size())) {
			part.parent = ACCOUNT;
		}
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
		// "Create account": the part shown, the focus on its name, the state cleared (5606) and the
		// details step (5603); the files give its four values (two bytes and two ints) no meaning,
		// so this project's choice sends 0s, and the stand-in reads none of them
		data.put(12, CREATE_ACCOUNT_SCRIPT, null, script(0, 0, 0, 0,
				0, 0, 0, id(ACCOUNT), 2003, 0, 0, 1, 0, id(NAME_MARKER), 2003, 0, 0, 1, 0, id(PASSWORD_MARKER), 2003, 0,
				0, 1, 0, id(NEW_PASSWORD_MARKER), 2003, 0, 0, 0, 0, id(NEW_NAME_MARKER), 2003, 0,
				5606, 0, 0, 0, 0, 0, 0, 0, 0, 0, 5603, 0, 3, ACCOUNT_REQUESTS[0][0], 0, id(ACCOUNT_MESSAGE), 2112, 0, 21, 0));
		data.put(12, CHECK_SCRIPT, null, script(0, 0, 0, 0,
				5606, 0, 0, id(NEW_NAME), 2602, 0, 5604, 0, 3, ACCOUNT_REQUESTS[1][0], 0, id(ACCOUNT_MESSAGE), 2112, 0, 21, 0));
		data.put(12, CREATE_SCRIPT, null, script(0, 0, 0, 0,
				5606, 0, 0, id(NEW_NAME), 2602, 0, 0, id(NEW_PASSWORD), 2602, 0, 5605, 0, 3, ACCOUNT_REQUESTS[2][0], 0, id(ACCOUNT_MESSAGE), 2112, 0, 21, 0));
		data.put(12, ACCOUNT_REPLY_SCRIPT, null, accountReplyScript());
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
	 * A key typed (arguments keyCode, keyChar): Tab moves the focus marker to the next field (the
	 * name, the password, and while the account part shows, its name and password), Enter logs in
	 * from the login's fields (the account part's come after them), Backspace drops the focused
	 * field's last character, a character is added to it; then the masked passwords are made
	 * again. Local 2 holds the focused field, 3 its marker and 4 the next field's marker.
	 */
	private static byte[] keyScript() throws IOException {
		return script(5, 1, 2, 0,
				0, id(NAME), 34, 2, 0, id(NAME_MARKER), 34, 3, 0, id(PASSWORD_MARKER), 34, 4,
				0, id(NAME_MARKER), 2504, 0, 0, 0, 8, ":found",
				0, id(PASSWORD), 34, 2, 0, id(PASSWORD_MARKER), 34, 3, 0, id(NAME_MARKER), 34, 4,
				0, id(ACCOUNT), 2504, 0, 0, 1, 8, ":hidden",
				0, id(NEW_NAME_MARKER), 34, 4,
				":hidden",
				0, id(PASSWORD_MARKER), 2504, 0, 0, 0, 8, ":found",
				0, id(NEW_NAME), 34, 2, 0, id(NEW_NAME_MARKER), 34, 3, 0, id(NEW_PASSWORD_MARKER), 34, 4,
				0, id(NEW_NAME_MARKER), 2504, 0, 0, 0, 8, ":found",
				0, id(NEW_PASSWORD), 34, 2, 0, id(NEW_PASSWORD_MARKER), 34, 3, 0, id(NAME_MARKER), 34, 4,
				":found",
				33, 0, 0, TAB, 7, ":notTab",
				0, 1, 33, 3, 2003, 0, 0, 0, 33, 4, 2003, 0, 21, 0,
				":notTab",
				33, 0, 0, ENTER, 7, ":notEnter",
				33, 2, 0, id(NEW_NAME), 32, ":account",
				40, LOGIN_SCRIPT,
				":account",
				21, 0,
				":notEnter",
				33, 2, 2602, 0, 36, 0,
				33, 0, 0, BACKSPACE, 7, ":notBackspace",
				35, 0, 4117, 0, 0, 0, 31, ":done",
				0, 0, 35, 0, 4117, 0, 0, 1, 4001, 0, 35, 0, 4118, 0, 33, 2, 2112, 0, 6, ":done",
				":notBackspace",
				33, 1, 0, 0, 31, ":done",
				35, 0, 33, 1, 4112, 0, 33, 2, 2112, 0,
				":done",
				0, id(PASSWORD), 0, id(MASKED), 40, MASK_SCRIPT, 0, id(NEW_PASSWORD), 0, id(NEW_MASKED), 40, MASK_SCRIPT, 21, 0);
	}

	/** A password field (arguments: the typed password, the masked field) shows a * for each character typed. */
	private static byte[] maskScript() throws IOException {
		return script(3, 1, 2, 0,
				3, "", 36, 0,
				":loop",
				33, 2, 33, 0, 2602, 0, 4117, 0, 32, ":end",
				35, 0, 3, "*", 37, 2, 36, 0, 33, 2, 0, 1, 4000, 0, 34, 2, 6, ":loop",
				":end",
				35, 0, 33, 1, 2112, 0, 21, 0);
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
	 * Each tick, the account part's message, while it says that a request runs (ACCOUNT_REQUESTS)
	 * and once that request is over (5609, the state, neither -3, running, nor -2, cleared): its
	 * done text for 2, for 21 (taken) the free names that came with it (5610, five strings, ""
	 * past the last), else the failure as the login's reply says it.
	 */
	private static byte[] accountReplyScript() throws IOException {
		List<Object> code = new ArrayList<>(List.of(5609, 0, 34, 0, 33, 0, 0, -3, 8, ":end", 33, 0, 0, -2, 8, ":end",
				0, id(ACCOUNT_MESSAGE), 2602, 0, 36, 0));
		for (int i = 0; i < ACCOUNT_REQUESTS.length; i++) {
			code.addAll(List.of(":request" + i, 35, 0, 3, ACCOUNT_REQUESTS[i][0], 4107, 0, 0, 0, 7, ":request" + (i + 1),
					33, 0, 0, 2, 7, ":reply", 3, ACCOUNT_REQUESTS[i][1], 6, ":set"));
		}
		code.addAll(List.of(":request" + ACCOUNT_REQUESTS.length, 21, 0,
				":reply", 33, 0, 0, 21, 7, ":failed",
				5610, 0, 36, 5, 36, 4, 36, 3, 36, 2, 36, 1,
				3, "The name is taken; free:", 3, " ", 35, 1, 3, " ", 35, 2, 3, " ", 35, 3, 3, " ", 35, 4, 3, " ", 35, 5, 37, 11, 6, ":set",
				":failed", 33, 0, 0, -4, 7, ":answered", 3, "Could not reach the server.", 6, ":set",
				":answered", 33, 0, 0, -5, 7, ":refused", 3, "The server did not answer.", 6, ":set",
				":refused", 3, "Refused, reply ", 33, 0, 4100, 0,
				":set", 0, id(ACCOUNT_MESSAGE), 2112, 0,
				":end", 21, 0));
		return script(1, 6, 0, 0, code.toArray());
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
