package server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Part of the stand-in server: the chat. Its data: the chat box's components in the game screen's
 * root interface (GameScreenData.ROOT, archive 3, ObjectDefinition.decode through InterfaceData)
 * from FIRST_LINE on, their scripts (archive 12, TerrainLighter.decodeModel) and a quick-chat
 * phrase (archive 24, group 1, QuickChatPhrase.decode). Its server side: each game session's
 * friends, ignores and clan channel, the names logged in to the game and the channels of the
 * stand-in (by name, their members the sessions that joined), and the packets that answer the
 * client's chat packets in the layouts that ChatPackets.read and the player update read.
 */
public final class ChatData {
	/** The chat box: its history lines (the oldest shown first), the line typed and its prompt, the recipient of a private message. */
	public static final int FIRST_LINE = 41;
	public static final int LINES = 7;
	public static final int INPUT = 48;
	static final int TYPED = 49;
	static final int RECIPIENT = 50;
	/** The buttons under it, which take the name typed, and the quick-chat phrase's button. */
	public static final int FIRST_BUTTON = 51;
	static final String[] BUTTONS = {"Add friend", "Del friend", "Ignore", "Unignore", "Message", "Join clan", "Leave clan"};
	public static final int QUICK_CHAT = 58;
	/** The lines over the scene that list the friends, the ignored names and the clan channel. */
	public static final int FIRST_LIST_LINE = 59;
	static final int LIST_LINES = 14;
	/** Script ids (this project's choice): a key typed, the chat box's tick, a button, the quick-chat phrase. */
	public static final int KEY_SCRIPT = 2600;
	static final int TIMER_SCRIPT = 2601;
	static final int BUTTON_SCRIPT = 2602;
	static final int QUICK_CHAT_SCRIPT = 2603;
	public static final int LIST_LINE_SCRIPT = 2604;
	/** The quick-chat phrase (file 0 of group 1 of archive 24) and its text. */
	static final int PHRASE = 0;
	public static final String PHRASE_TEXT = "Hello! How are you?";
	/** The client's key codes (Keyboard.clientCode). */
	private static final int ENTER = 84;
	private static final int BACKSPACE = 85;
	/** The chat history's types (ChatPackets): game, public, private from and to, clan. */
	static final int GAME = 0;
	static final int PUBLIC = 2;
	static final int PRIVATE_FROM = 3;
	static final int PRIVATE_TO = 6;
	static final int CLAN = 9;
	/** The client's chat packets (TypeFactory): public chat, private message, friend add and remove, ignore add and remove, clan join and leave, quick chat. */
	static final int PUBLIC_CHAT = 82;
	static final int PRIVATE = 92;
	static final int FRIEND_ADD = 33;
	static final int FRIEND_REMOVE = 95;
	static final int IGNORE_ADD = 1;
	static final int IGNORE_REMOVE = 96;
	static final int CLAN_JOIN = 99;
	static final int CLAN_LEAVE = 21;
	static final int QUICK_CHAT_PACKET = 86;
	/** The server's (ChatPackets, this project's choice): each of a size byte. */
	static final int GAME_MESSAGE = 20;
	static final int MESSAGE_FROM = 24;
	static final int MESSAGE_TO = 29;
	static final int FRIENDS = 32;
	static final int IGNORES = 41;
	static final int CLAN_CHANNEL = 64;
	static final int CLAN_MESSAGE = 66;
	static final int QUICK_CHAT_MESSAGE = 90;

	private ChatData() {
	}

	static void write(GameData data) throws IOException {
		List<InterfaceData.Component> box = new ArrayList<>();
		for (int line = 0; line < LINES; line++) {
			box.add(text(8, 337 + 16 * line, 496, 16, 0xffff00));
		}
		InterfaceData.Component input = text(8, 452, 496, 16, 0x00ffff);
		input.listeners[InterfaceData.ON_KEY] = new Object[] {KEY_SCRIPT, InterfaceData.KEY_CODE, InterfaceData.KEY_CHAR};
		input.listeners[InterfaceData.ON_TIMER] = new Object[] {TIMER_SCRIPT};
		box.add(input);
		for (int hidden = 0; hidden < 2; hidden++) {
			box.add(text(0, 0, 0, 0, 0));
			box.get(box.size() - 1).hidden = true;
		}
		for (int button = 0; button < BUTTONS.length; button++) {
			InterfaceData.Component component = text(4 + 64 * button, 476, 62, 20, 0xff981f);
			component.text = BUTTONS[button];
			component.alignX = 1;
			component.name = BUTTONS[button];
			component.options = new String[] {"Select"};
			component.listeners[InterfaceData.ON_OP] = new Object[] {BUTTON_SCRIPT, button};
			box.add(component);
		}
		InterfaceData.Component quick = text(4 + 64 * BUTTONS.length, 476, 60, 20, 0xff981f);
		quick.text = "Quick chat";
		quick.alignX = 1;
		quick.name = PHRASE_TEXT;
		quick.options = new String[] {"Say"};
		quick.listeners[InterfaceData.ON_OP] = new Object[] {QUICK_CHAT_SCRIPT};
		box.add(quick);
		// under the mouse-over text at the top left (RenderState.renderFrame)
		for (int line = 0; line < LIST_LINES; line++) {
			box.add(text(6, 20 + 14 * line, 240, 14, 0xffffff));
		}
		for (int index = 0; index < box.size(); index++) {
			GameScreenData.keepToEdge(box.get(index));
			data.put(3, GameScreenData.ROOT, FIRST_LINE + index, box.get(index).encode());
		}
		data.put(12, KEY_SCRIPT, null, keyScript());
		data.put(12, TIMER_SCRIPT, null, timerScript());
		data.put(12, BUTTON_SCRIPT, null, buttonScript());
		// a line of the list (arguments: the line, its text), set while the line is one of the list's; the next line back
		data.put(12, LIST_LINE_SCRIPT, null, LoginScreenData.script(1, 1, 1, 1,
				33, 0, 0, LIST_LINES, 32, ":full",
				35, 0, 0, id(FIRST_LIST_LINE), 33, 0, 4000, 0, 2112, 0,
				":full", 33, 0, 0, 1, 4000, 0, 21, 0));
		// 5058 starts the phrase, 5059 sends it as public quick chat
		data.put(12, QUICK_CHAT_SCRIPT, null, InterfaceData.script(0, 0, 0, 0, new int[0][], 0, PHRASE, 5058, 0, 5059, 0, 21, 0));
		// the phrase as QuickChatPhrase.decode reads it: 1 its text, 0 the end
		ByteArrayOutputStream phrase = new ByteArrayOutputStream();
		phrase.write(1);
		MapData.string(phrase, PHRASE_TEXT);
		phrase.write(0);
		data.put(24, 1, PHRASE, phrase.toByteArray());
	}

	private static InterfaceData.Component text(int x, int y, int width, int height, int colour) {
		InterfaceData.Component component = GameScreenData.text(0, x, y, width, height, "");
		component.colour = colour;
		return component;
	}

	/** The id of a component of the root interface (ComponentLookup.find). */
	static int id(int component) {
		return GameScreenData.ROOT << 16 | component;
	}

	/**
	 * A key typed (arguments keyCode, keyChar; string local 0 the line typed): Enter sends the line
	 * as a private message (5009) when a recipient is set, else as public chat (5008), and empties
	 * it; Backspace drops its last character; a character is added (to 80). Then the prompt shows
	 * the player's name (5015) or "To name", the line and a *.
	 */
	private static byte[] keyScript() throws IOException {
		return LoginScreenData.script(2, 1, 2, 0,
				0, id(TYPED), 2602, 0, 36, 0,
				33, 0, 0, ENTER, 7, ":notEnter",
				35, 0, 4117, 0, 0, 0, 31, ":show",
				0, id(RECIPIENT), 2602, 0, 4117, 0, 0, 0, 31, ":public",
				0, id(RECIPIENT), 2602, 0, 35, 0, 5009, 0,
				3, "", 0, id(RECIPIENT), 2112, 0, 6, ":clear",
				":public",
				35, 0, 5008, 0,
				":clear",
				3, "", 36, 0, 6, ":store",
				":notEnter",
				33, 0, 0, BACKSPACE, 7, ":notBackspace",
				35, 0, 4117, 0, 0, 0, 31, ":show",
				0, 0, 35, 0, 4117, 0, 0, 1, 4001, 0, 35, 0, 4118, 0, 36, 0, 6, ":store",
				":notBackspace",
				33, 1, 0, 0, 31, ":show",
				35, 0, 4117, 0, 0, 80, 32, ":show",
				35, 0, 33, 1, 4112, 0, 36, 0,
				":store",
				35, 0, 0, id(TYPED), 2112, 0,
				":show",
				0, id(RECIPIENT), 2602, 0, 4117, 0, 0, 0, 31, ":noRecipient",
				3, "To ", 0, id(RECIPIENT), 2602, 0, 3, ": ", 35, 0, 3, "*", 37, 5, 6, ":set",
				":noRecipient",
				5015, 0, 3, ": ", 35, 0, 3, "*", 37, 4,
				":set",
				0, id(INPUT), 2112, 0, 21, 0);
	}

	/**
	 * A button (argument: its index in BUTTONS) with the name typed: 3605 adds it to the friends,
	 * 3606 removes it, 3607 adds it to the ignored names, 3608 removes it, Message makes it the
	 * recipient of the next line, 3619 joins its clan channel, 3620 leaves the channel. The line
	 * typed is emptied and the prompt shown again (the key script with no key).
	 */
	private static byte[] buttonScript() throws IOException {
		int[] ops = {3605, 3606, 3607, 3608, -1, 3619};
		List<Object> code = new ArrayList<>(List.of(0, id(TYPED), 2602, 0, 36, 0));
		for (int button = 0; button < ops.length; button++) {
			code.addAll(List.of(33, 0, 0, button, 7, ":not" + button, 35, 0));
			code.addAll(ops[button] < 0 ? List.of(0, id(RECIPIENT), 2112, 0) : List.of(ops[button], 0));
			code.addAll(List.of(6, ":clear", ":not" + button));
		}
		code.addAll(List.of(3620, 0, ":clear", 3, "", 0, id(TYPED), 2112, 0, 0, 0, 0, 0, 40, KEY_SCRIPT, 21, 0));
		return LoginScreenData.script(1, 1, 1, 0, code.toArray());
	}

	/**
	 * Each tick: the chat box's lines from the history (5003 text, 5004 type, 5010 name, 5011 the
	 * name as shown, 5019 the chat icon the sender's line carries (MobileEntity.chatIcon, an <img=n>
	 * tag of the chat icons' sprites), 5025 the channel), the newest at the bottom; a public, private
	 * or clan line of an ignored name (3623) is left out. Then the list over the scene: the friends
	 * (3600, 3601, 3602 the world, 0 offline), the ignored names (3621, 3622) and the clan
	 * channel (3611, 3612, 3632).
	 */
	private static byte[] timerScript() throws IOException {
		List<Object> code = new ArrayList<>(List.of(
				// int locals: 0 the history index, 1 the line, 2 its type, 3 the count, 4 the entry
				0, 0, 34, 0, 0, LINES - 1, 34, 1,
				":line",
				33, 1, 0, 0, 9, ":list",
				33, 0, 5004, 0, 34, 2,
				33, 2, 0, -1, 8, ":blank",
				33, 2, 0, GAME, 8, ":plain",
				33, 0, 5010, 0, 3623, 0, 0, 1, 8, ":skip",
				33, 2, 0, PUBLIC, 7, ":notPublic",
				3, "<col=ffffff>", 33, 0, 5019, 0, 33, 0, 5011, 0, 3, ": ", 33, 0, 5003, 0, 37, 5, 6, ":set",
				":notPublic",
				33, 2, 0, PRIVATE_FROM, 7, ":notFrom",
				3, "<col=00ffff>From ", 33, 0, 5010, 0, 3, ": ", 33, 0, 5003, 0, 37, 4, 6, ":set",
				":notFrom",
				33, 2, 0, PRIVATE_TO, 7, ":notTo",
				3, "<col=00ffff>To ", 33, 0, 5010, 0, 3, ": ", 33, 0, 5003, 0, 37, 4, 6, ":set",
				":notTo",
				33, 2, 0, CLAN, 7, ":plain",
				3, "<col=ff9040>[", 33, 0, 5025, 0, 3, "] ", 33, 0, 5010, 0, 3, ": ", 33, 0, 5003, 0, 37, 6, 6, ":set",
				":plain",
				33, 0, 5003, 0, 6, ":set",
				":blank",
				3, "",
				":set",
				0, id(FIRST_LINE), 33, 1, 4000, 0, 2112, 0,
				33, 1, 0, 1, 4001, 0, 34, 1,
				":skip",
				33, 0, 0, 1, 4000, 0, 34, 0, 6, ":line",
				":list",
				0, 0, 34, 1));
		// the friends: "name - World n" or "name - Offline"
		list(code, "Friends:", 3600, "friend", List.of(33, 4, 3601, 0, 39, 0,
				33, 4, 3602, 0, 0, 0, 8, ":offline",
				3, " - World ", 33, 4, 3602, 0, 4100, 0, 37, 2, 6, ":friendSet",
				":offline", 3, " - Offline", 37, 2, ":friendSet"));
		list(code, "Ignored:", 3621, "ignore", List.of(33, 4, 3622, 0, 39, 0));
		// the clan channel, while one is joined
		code.addAll(List.of(3611, 0, 4117, 0, 0, 0, 31, ":clear",
				3, "Clan: ", 3611, 0, 37, 2, 33, 1, 40, LIST_LINE_SCRIPT, 34, 1));
		list(code, null, 3612, "clan", List.of(3, "  ", 33, 4, 3632, 0, 37, 2));
		code.addAll(List.of(":clear",
				33, 1, 0, LIST_LINES, 32, ":end",
				3, "", 33, 1, 40, LIST_LINE_SCRIPT, 34, 1, 6, ":clear",
				":end", 21, 0));
		return LoginScreenData.script(5, 0, 0, 0, code.toArray());
	}

	/**
	 * Adds to the list code a title (none when null) and a line for each of count (pushed by the
	 * op count, -1 or -2 while not loaded) entries, each made by entry from entry index local 4.
	 */
	private static void list(List<Object> code, String title, int count, String name, List<Object> entry) {
		if (title != null) {
			code.addAll(List.of(3, title, 33, 1, 40, LIST_LINE_SCRIPT, 34, 1));
		}
		code.addAll(List.of(0, 0, 34, 4, count, 0, 34, 3,
				":" + name, 33, 4, 33, 3, 32, ":" + name + "End"));
		code.addAll(entry);
		code.addAll(List.of(33, 1, 40, LIST_LINE_SCRIPT, 34, 1, 33, 4, 0, 1, 4000, 0, 34, 4, 6, ":" + name, ":" + name + "End"));
	}

	/** Chat text as the client's Huffman code (Huffman.encode) lays it out with the stand-in's table, every byte its own 8 bits: a smart length, the bytes. */
	static void huffman(ByteArrayOutputStream bytes, String text) {
		if (text.length() < 128) {
			bytes.write(text.length());
		} else {
			bytes.write(text.length() + 32768 >> 8);
			bytes.write(text.length());
		}
		bytes.writeBytes(text.getBytes(StandardCharsets.ISO_8859_1));
	}

	/** The chat text at offset of a packet, coded as huffman writes it. */
	static String huffman(byte[] body, int offset) {
		int length = body[offset] & 0xff;
		if (length >= 128) {
			length = (length << 8 | body[++offset] & 0xff) - 32768;
		}
		return new String(body, offset + 1, Math.min(length, body.length - offset - 1), StandardCharsets.ISO_8859_1);
	}

	/** The string at offset, to its 0. */
	static String string(byte[] body, int offset) {
		int end = offset;
		while (end < body.length && body[end] != 0) {
			end++;
		}
		return new String(body, offset, end - offset, StandardCharsets.ISO_8859_1);
	}

	/** A game message (ChatPackets.gameMessage): its type (0), no sender and the text. */
	static byte[] gameMessage(String text) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		bytes.write(GAME);
		bytes.write(0);
		MapData.string(bytes, text);
		return bytes.toByteArray();
	}

	/**
	 * A game session's chat: its player's friends and ignored names and the channel he joined. The
	 * sessions of the names in the game (ONLINE) take private messages and stand in the friends
	 * lists as on their world; the channels (CHANNELS) are the stand-in's, one for each name
	 * joined, their members the sessions in them. What a session sends to another is queued in
	 * that one's pending packets (the opcode first), which its own connection sends.
	 */
	static final class Session {
		static final Map<String, Session> ONLINE = new ConcurrentHashMap<>();
		static final Map<String, List<Session>> CHANNELS = new ConcurrentHashMap<>();
		final String name;
		final int world;
		final List<String> friends = new ArrayList<>();
		final List<String> ignores = new ArrayList<>();
		String channel;
		final Queue<byte[]> pending = new ConcurrentLinkedQueue<>();

		Session(String name, int world) {
			this.name = name;
			this.world = world;
			ONLINE.put(name.toLowerCase(), this);
			queue(GAME_MESSAGE, gameMessage("Welcome to the game."));
			queue(FRIENDS, friendList());
			queue(IGNORES, ignoreList());
			// in no channel, whichever the client's last session was in
			queue(CLAN_CHANNEL, new byte[] {0});
			changed();
		}

		/** His session ends: out of the game and his channel. */
		void close() {
			ONLINE.remove(name.toLowerCase(), this);
			leave();
			changed();
		}

		/** The friends lists that hold his name are sent again (he came or went). */
		private void changed() {
			for (Session other : ONLINE.values()) {
				if (other != this && other.friends.stream().anyMatch(name::equalsIgnoreCase)) {
					other.queue(FRIENDS, other.friendList());
				}
			}
		}

		void queue(int opcode, byte[] payload) {
			byte[] packet = new byte[payload.length + 1];
			packet[0] = (byte) opcode;
			System.arraycopy(payload, 0, packet, 1, payload.length);
			pending.add(packet);
		}

		/**
		 * A client packet: the chat ones are answered (queued); public chat gives the update block
		 * of the player update that shows it (the chat mask 0x400, as PlayerData.examine writes
		 * it), or goes to his channel when it starts with a / and he is in one. Null for no block.
		 */
		byte[] read(int opcode, byte[] body) {
			String named = body.length > 0 ? string(body, 0) : "";
			String key = named.toLowerCase();
			if (opcode == PUBLIC_CHAT) {
				// the colour and the effect, then the text
				String text = huffman(body, 2);
				if (text.startsWith("/") && channel != null) {
					for (Session member : CHANNELS.getOrDefault(channel, List.of())) {
						ByteArrayOutputStream message = new ByteArrayOutputStream();
						MapData.string(message, channel);
						MapData.string(message, name);
						huffman(message, text.substring(1));
						member.queue(CLAN_MESSAGE, message.toByteArray());
					}
					return null;
				}
				ByteArrayOutputStream block = new ByteArrayOutputStream();
				block.writeBytes(new byte[] {1, 4});
				MapData.string(block, text);
				return block.toByteArray();
			}
			if (opcode == PRIVATE) {
				String text = huffman(body, named.length() + 1);
				queue(MESSAGE_TO, message(named, text));
				Session to = ONLINE.get(key);
				if (to != null && to.ignores.stream().noneMatch(name::equalsIgnoreCase)) {
					to.queue(MESSAGE_FROM, message(name, text));
				} else if (to == null) {
					queue(GAME_MESSAGE, gameMessage(named + " is not online."));
				}
			} else if (opcode == FRIEND_ADD || opcode == FRIEND_REMOVE) {
				friends.removeIf(named::equalsIgnoreCase);
				if (opcode == FRIEND_ADD) {
					friends.add(named);
				}
				queue(FRIENDS, friendList());
			} else if (opcode == IGNORE_ADD || opcode == IGNORE_REMOVE) {
				ignores.removeIf(named::equalsIgnoreCase);
				if (opcode == IGNORE_ADD) {
					ignores.add(named);
				}
				queue(IGNORES, ignoreList());
			} else if (opcode == CLAN_JOIN) {
				leave();
				channel = key;
				CHANNELS.computeIfAbsent(channel, k -> new java.util.concurrent.CopyOnWriteArrayList<>()).add(this);
				members();
				queue(GAME_MESSAGE, gameMessage("Now talking in the channel " + named + ". Start a line with / to talk in it."));
			} else if (opcode == CLAN_LEAVE) {
				leave();
				queue(CLAN_CHANNEL, new byte[] {0});
				queue(GAME_MESSAGE, gameMessage("You have left the channel."));
			} else if (opcode == QUICK_CHAT_PACKET && body[0] == 0) {
				// the public quick chat (flag 0): the phrase and its values, to him as sender
				ByteArrayOutputStream message = new ByteArrayOutputStream();
				MapData.string(message, name);
				message.writeBytes(java.util.Arrays.copyOfRange(body, 1, body.length));
				queue(QUICK_CHAT_MESSAGE, message.toByteArray());
			}
			return null;
		}

		/** A private message's packet: the other name, the text. */
		private static byte[] message(String name, String text) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			MapData.string(bytes, name);
			huffman(bytes, text);
			return bytes.toByteArray();
		}

		/** Out of his channel: its members get its list again. */
		private void leave() {
			List<Session> members = channel == null ? null : CHANNELS.get(channel);
			channel = null;
			if (members != null) {
				members.remove(this);
				for (Session member : members) {
					member.members();
				}
			}
		}

		/** The channel's packet to each of its members: its name and its members (name, world, rank 0). */
		private void members() {
			List<Session> members = CHANNELS.get(channel);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			MapData.string(bytes, channel);
			for (Session member : members) {
				MapData.string(bytes, member.name);
				bytes.writeBytes(new byte[] {(byte) (member.world >> 8), (byte) member.world, 0});
			}
			for (Session member : members) {
				member.queue(CLAN_CHANNEL, bytes.toByteArray());
			}
		}

		/** The friends list (ChatPackets): each name, no previous name, its world (0 offline), rank 0 and world name. */
		byte[] friendList() {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			for (String friend : friends) {
				Session online = ONLINE.get(friend.toLowerCase());
				int at = online == null ? 0 : online.world;
				MapData.string(bytes, online == null ? friend : online.name);
				bytes.write(0);
				bytes.writeBytes(new byte[] {(byte) (at >> 8), (byte) at, 0});
				MapData.string(bytes, at == 0 ? "" : "World " + at);
			}
			return bytes.toByteArray();
		}

		/** The ignore list (ChatPackets): each name, no previous name. */
		byte[] ignoreList() {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			for (String ignored : ignores) {
				MapData.string(bytes, ignored);
				bytes.write(0);
			}
			return bytes.toByteArray();
		}
	}
}
