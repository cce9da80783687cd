package server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Part of the stand-in server's data: the game screen that the stand-in opens after a game login
 * (StandInServer), in its plainest form. Its root interface (archive 3) holds the viewport with the
 * scene (content type 1337), a chat box area, the minimap (1338) and a compass mark, an inventory,
 * an options panel, a world-map button and a log-out button, and the world map's own layer (its
 * main view, content type 1400, and a close button), hidden until the button opens it. Its scripts
 * (archive 12) fill the inventory's slots from the inventory that the stand-in sends, run the
 * options' ops and, as the screen opens, start its song. The items (archive 19, ItemType.decode) have a name, options and a model (archive
 * 7): a flat-coloured box (MapData.box).
 */
final class GameScreenData {
	/** The root interface's group, and the inventory it shows (this project's choice). */
	static final int ROOT = 548;
	static final int INVENTORY = 93;
	/** The inventory's slots, the component index of the first, and the items the stand-in puts in it (id, count). */
	static final int SLOTS = 12;
	static final int FIRST_SLOT = 7;
	static final int[][] ITEMS = {{10, 1}, {11, 1}, {12, 5}};
	/** The items' names, and their inventory options 1 to 5: their own first (item), the client's "Drop" the fifth. */
	private static final String[] NAMES = {"Red block", "Green block", "Blue block"};
	private static final String[] ITEM_OPTIONS = {"Hold", null, null, null, "Drop"};
	/**
	 * The client's packets of a component's options 1 to 5 (CacheUtil.handleMenuAction,
	 * FirstOptionEvents to FifthOptionEvents): the component's id, the item on it, its child index.
	 */
	static final int[] COMPONENT_OPTIONS = {8, 9, 10, 12, 14};
	/** The items' types (archive 19) and their models (archive 7), from these ids on. */
	private static final int FIRST_ITEM = 10;
	private static final int FIRST_MODEL = 910;
	/**
	 * The log-out button: its first option sends the interface button packet (FirstOptionEvents)
	 * and logs out (script op 5616, ArrayCopier.reserve).
	 */
	static final int LOG_OUT = 36;
	/** The world map's layer, hidden until the world-map button shows it, and the area it opens. */
	static final int MAP_LAYER = 37;
	static final int MAP_AREA = WorldMapData.AREA;
	/** The font of the screen's text (a group of the fonts archive). */
	static final int FONT = 0;
	/** The scripts: the inventory listener, a slot's fill, and the ops of the buttons. */
	static final int INVENTORY_SCRIPT = 2400;
	static final int SLOT_SCRIPT = 2401;
	static final int TOOLKIT_SCRIPT = 2402;
	static final int WINDOW_SCRIPT = 2403;
	static final int FULL_SCREEN_SCRIPT = 2404;
	static final int BRIGHTNESS_SCRIPT = 2405;
	static final int MUSIC_SCRIPT = 2406;
	static final int SOUND_SCRIPT = 2407;
	static final int MAP_OPEN_SCRIPT = 2408;
	static final int MAP_CLOSE_SCRIPT = 2409;
	static final int LOG_OUT_SCRIPT = 2410;
	static final int STATUS_SCRIPT = 2411;
	static final int AREA_SCRIPT = 2412;
	static final int MUSIC_START_SCRIPT = 2413;
	/** The area sound's buttons, after the chat box's components (ChatData). */
	static final int AREA_OFF = ChatData.FIRST_LIST_LINE + ChatData.LIST_LINES;
	static final int AREA_ON = AREA_OFF + 1;
	/** The options panel's heading, which shows the kept settings (brightness, window mode, volumes). */
	static final int STATUS = 20;
	/** Settings bits (SpriteLoader2): options 1 to 5 offered, and a drop target for a dragged component. */
	private static final int OPTIONS = 0x3e;
	private static final int DROP_TARGET = 1 << 21;

	private GameScreenData() {
	}

	static void write(GameData data) throws IOException {
		InterfaceData.Component[] screen = screen();
		for (int index = 0; index < screen.length; index++) {
			if (screen[index] != null) {
				data.put(3, ROOT, index, screen[index].encode());
			}
		}
		data.put(12, INVENTORY_SCRIPT, null, inventoryScript());
		data.put(12, SLOT_SCRIPT, null, slotScript());
		// the buttons' ops (ScriptInterpreter): 6031 the toolkit, then 7000 keeps it (two results
		// dropped); 5307 the window mode, 5309 keeps it; 5300 full screen at a width and height;
		// 6001 brightness; 6019 the music volume; 6018 the sound volume; 6020 the area sounds'
		// volume; then the status line's script (40)
		data.put(12, TOOLKIT_SCRIPT, null, InterfaceData.script(1, 0, 1, 0, new int[0][], 33, 0, 6031, 0, 7000, 0, 38, 0, 38, 0, 40, STATUS_SCRIPT, 21, 0));
		data.put(12, WINDOW_SCRIPT, null, InterfaceData.script(1, 0, 1, 0, new int[0][], 33, 0, 5307, 0, 33, 0, 5309, 0, 40, STATUS_SCRIPT, 21, 0));
		data.put(12, FULL_SCREEN_SCRIPT, null, InterfaceData.script(0, 0, 0, 0, new int[0][], 0, 1024, 0, 768, 5300, 0, 38, 0, 40, STATUS_SCRIPT, 21, 0));
		data.put(12, BRIGHTNESS_SCRIPT, null, InterfaceData.script(1, 0, 1, 0, new int[0][], 33, 0, 6001, 0, 40, STATUS_SCRIPT, 21, 0));
		data.put(12, MUSIC_SCRIPT, null, InterfaceData.script(1, 0, 1, 0, new int[0][], 33, 0, 6019, 0, 40, STATUS_SCRIPT, 21, 0));
		data.put(12, SOUND_SCRIPT, null, InterfaceData.script(1, 0, 1, 0, new int[0][], 33, 0, 6018, 0, 40, STATUS_SCRIPT, 21, 0));
		data.put(12, AREA_SCRIPT, null, InterfaceData.script(1, 0, 1, 0, new int[0][], 33, 0, 6020, 0, 40, STATUS_SCRIPT, 21, 0));
		// the game's song as the screen opens: 3201 switches the music to the song (the theme)
		data.put(12, MUSIC_START_SCRIPT, null, InterfaceData.script(0, 0, 0, 0, new int[0][], 0, SoundData.SONG, 3201, 0, 21, 0));
		// the settings as the status line's text (2112): 6101 brightness, 5306 the window
		// mode in use, 6119 the music volume, 6118 the sound volume, 6120 the area sounds' volume,
		// each made text (4106), all joined (37)
		data.put(12, STATUS_SCRIPT, null, InterfaceData.script(0, 0, 0, 0, new int[0][], 3, "Bright ", 6101, 0, 4106, 0, 3, ", window ", 5306, 0, 4106, 0,
				3, ", music ", 6119, 0, 4106, 0, 3, ", sound ", 6118, 0, 4106, 0, 3, ", area ", 6120, 0, 4106, 0, 37, 10, 0, ROOT << 16 | STATUS, 2112, 0, 21, 0));
		// the world map: 5205 opens an area; 2003 shows (0) or hides (1) the map's layer
		int layer = ROOT << 16 | MAP_LAYER;
		data.put(12, MAP_OPEN_SCRIPT, null, InterfaceData.script(0, 0, 0, 0, new int[0][], 0, MAP_AREA, 5205, 0, 0, 0, 0, layer, 2003, 0, 21, 0));
		data.put(12, MAP_CLOSE_SCRIPT, null, InterfaceData.script(0, 0, 0, 0, new int[0][], 0, 1, 0, layer, 2003, 0, 21, 0));
		data.put(12, LOG_OUT_SCRIPT, null, InterfaceData.script(0, 0, 0, 0, new int[0][], 5616, 0, 21, 0));
		// hues of 64 steps: red, green, blue
		int[] hues = {0, 21, 42};
		for (int item = 0; item < NAMES.length; item++) {
			data.put(19, (FIRST_ITEM + item) >>> 8, (FIRST_ITEM + item) & 255, item(NAMES[item], FIRST_MODEL + item));
			data.put(7, FIRST_MODEL + item, null, MapData.model(MapData.box(-12, -12, -12, 12, 12, 12, hues[item] << 10 | 6 << 7 | 60, -1)));
		}
	}

	/**
	 * The screen's components by index in the root interface, as they stand in the fixed window
	 * (765 by 503); in a larger canvas the client lays them out to its size.
	 */
	static InterfaceData.Component[] screen() {
		InterfaceData.Component[] screen = new InterfaceData.Component[AREA_ON + 1];
		screen[0] = box(InterfaceData.LAYER, -1, 0, 0, 765, 503);
		screen[0].listeners[InterfaceData.ON_LOAD] = new Object[] {MUSIC_START_SCRIPT};
		screen[1] = box(InterfaceData.LAYER, 0, 0, 0, 512, 334);
		screen[1].contentType = 1337;
		screen[2] = rectangle(0, 0, 334, 512, 169, 0x4c4232);
		screen[3] = text(0, 8, 340, 496, 20, "");
		screen[4] = rectangle(0, 512, 0, 253, 503, 0x3e3529);
		screen[5] = box(InterfaceData.SPRITE, 0, 570, 8, 152, 152);
		screen[5].contentType = 1338;
		// the minimap and the compass are drawn through their sprites, which don't show themselves
		screen[5].sprite = MapData.MINIMAP_MASK;
		screen[5].transparency = 255;
		// the compass (1339)
		screen[40] = box(InterfaceData.SPRITE, 0, 530, 8, 33, 33);
		screen[40].contentType = 1339;
		screen[40].transparency = 255;
		for (int set = 0; set < LoadingData.SPRITE_SETS.length; set++) {
			if (LoadingData.SPRITE_SETS[set][0].equals("compass")) {
				screen[40].sprite = 16 + set;
			}
		}
		screen[6] = box(InterfaceData.LAYER, 0, 552, 170, 4 * 42, 3 * 36);
		// the inventory's listener runs when the inventory changes (its trigger list)
		screen[6].listeners[InterfaceData.ON_INVENTORY] = new Object[] {INVENTORY_SCRIPT};
		screen[6].inventories = new int[] {INVENTORY};
		for (int slot = 0; slot < SLOTS; slot++) {
			InterfaceData.Component item = box(InterfaceData.SPRITE, 6, slot % 4 * 42, slot / 4 * 36, 36, 32);
			item.settings = OPTIONS | DROP_TARGET;
			screen[FIRST_SLOT + slot] = item;
		}
		screen[19] = box(InterfaceData.LAYER, 0, 522, 290, 233, 150);
		// filled when the screen opens (its load listener) and after each option
		// over the panel, two lines high: the kept settings take more than one line
		screen[STATUS] = text(0, 522, 256, 233, 32, "Options");
		screen[STATUS].listeners[InterfaceData.ON_LOAD] = new Object[] {STATUS_SCRIPT};
		button(screen, 21, 0, 0, 76, "OpenGL", TOOLKIT_SCRIPT, 1);
		button(screen, 22, 78, 0, 76, "Direct3D", TOOLKIT_SCRIPT, 2);
		button(screen, 23, 156, 0, 76, "Pure Java", TOOLKIT_SCRIPT, 0);
		button(screen, 24, 0, 25, 76, "Fixed", WINDOW_SCRIPT, 1);
		button(screen, 25, 78, 25, 76, "Resizable", WINDOW_SCRIPT, 2);
		button(screen, 26, 156, 25, 76, "Full screen", FULL_SCREEN_SCRIPT, null);
		for (int level = 1; level <= 4; level++) {
			button(screen, 26 + level, (level - 1) * 58, 50, 56, "Bright " + level, BRIGHTNESS_SCRIPT, level);
		}
		button(screen, 31, 0, 75, 76, "Music off", MUSIC_SCRIPT, 0);
		button(screen, 32, 78, 75, 76, "Music on", MUSIC_SCRIPT, 255);
		button(screen, 33, 0, 100, 76, "Sound off", SOUND_SCRIPT, 0);
		button(screen, 34, 78, 100, 76, "Sound on", SOUND_SCRIPT, 127);
		button(screen, AREA_OFF, 0, 125, 76, "Area off", AREA_SCRIPT, 0);
		button(screen, AREA_ON, 78, 125, 76, "Area on", AREA_SCRIPT, 127);
		screen[35] = text(0, 530, 450, 100, 20, "World map");
		screen[35].options = new String[] {"Open"};
		screen[35].listeners[InterfaceData.ON_OP] = new Object[] {MAP_OPEN_SCRIPT};
		screen[LOG_OUT] = text(0, 650, 450, 100, 20, "Log out");
		screen[LOG_OUT].options = new String[] {"Log out"};
		screen[LOG_OUT].settings = 1 << 1;
		screen[LOG_OUT].listeners[InterfaceData.ON_OP] = new Object[] {LOG_OUT_SCRIPT};
		screen[MAP_LAYER] = rectangle(0, 16, 16, 480, 302, 0x202020);
		screen[MAP_LAYER].type = InterfaceData.LAYER;
		screen[MAP_LAYER].hidden = true;
		screen[38] = box(InterfaceData.LAYER, MAP_LAYER, 4, 4, 472, 272);
		screen[38].contentType = 1400;
		screen[39] = text(MAP_LAYER, 4, 280, 472, 18, "Close");
		screen[39].options = new String[] {"Close"};
		screen[39].listeners[InterfaceData.ON_OP] = new Object[] {MAP_CLOSE_SCRIPT};
		// the root fills the canvas, and the scene takes what the side panel and the chat panel leave
		size(screen[0], 0, 0);
		size(screen[1], 765 - 512, 503 - 334);
		size(screen[2], 765 - 512, -1);
		size(screen[4], -1, 0);
		for (InterfaceData.Component component : screen) {
			if (component != null && component.parent == 0) {
				keepToEdge(component);
			}
		}
		return screen;
	}

	/** Makes the width and the height (-1: kept) the root's less the values, as the client lays them out. */
	private static void size(InterfaceData.Component component, int width, int height) {
		if (width >= 0) {
			component.widthMode = 1;
			component.width = width;
		}
		if (height >= 0) {
			component.heightMode = 1;
			component.height = height;
		}
	}

	/**
	 * Keeps a component of the root to its part's edge as the canvas changes size: the side
	 * panel's (right of the scene) to the right edge, the chat panel's (under it) to the bottom;
	 * at 765 by 503 it stays where it is.
	 */
	static void keepToEdge(InterfaceData.Component component) {
		if (component.x >= 512) {
			component.xMode = 2;
			component.x = 765 - component.width - component.x;
		} else if (component.y >= 334) {
			component.yMode = 2;
			component.y = 503 - component.height - component.y;
		}
	}

	private static InterfaceData.Component box(int type, int parent, int x, int y, int width, int height) {
		return InterfaceData.Component.of(type, parent, x, y, width, height);
	}

	private static InterfaceData.Component rectangle(int parent, int x, int y, int width, int height, int colour) {
		InterfaceData.Component component = box(InterfaceData.RECTANGLE, parent, x, y, width, height);
		component.colour = colour;
		component.filled = true;
		return component;
	}

	static InterfaceData.Component text(int parent, int x, int y, int width, int height, String text) {
		InterfaceData.Component component = box(InterfaceData.TEXT, parent, x, y, width, height);
		component.font = FONT;
		component.text = text;
		component.colour = 0xffff00;
		component.alignY = 1;
		component.shadow = true;
		return component;
	}

	/**
	 * A button of the options panel: its text, whose option runs script with its argument (none
	 * when null); no wider than the gap to the next, so that no two share a point.
	 */
	private static void button(InterfaceData.Component[] screen, int index, int x, int y, int width, String label, int script, Integer argument) {
		InterfaceData.Component button = text(19, x, y, width, 22, label);
		button.colour = 0xff981f;
		button.name = label;
		button.options = new String[] {"Select"};
		button.listeners[InterfaceData.ON_OP] = argument == null ? new Object[] {script} : new Object[] {script, argument};
		screen[index] = button;
	}

	/** The inventory's listener: the slot script for each slot component, with the slot. */
	private static byte[] inventoryScript() throws IOException {
		Object[] code = new Object[SLOTS * 6 + 2];
		for (int slot = 0; slot < SLOTS; slot++) {
			Object[] call = {0, ROOT << 16 | FIRST_SLOT + slot, 0, slot, 40, SLOT_SCRIPT};
			System.arraycopy(call, 0, code, slot * 6, 6);
		}
		code[SLOTS * 6] = 21;
		code[SLOTS * 6 + 1] = 0;
		return InterfaceData.script(0, 0, 0, 0, new int[0][], code);
	}

	/**
	 * A slot's fill, for its component and slot: the item and count there (3301, 3302), set on the
	 * component (2200); then, for an item, its name as the options' name (4200, 2305) and its five
	 * inventory options (4202, 2300); for none, no options (2307) and no name.
	 */
	private static byte[] slotScript() throws IOException {
		Object[] fill = {
			0, INVENTORY, 33, 1, 3301, 0, 34, 2,
			0, INVENTORY, 33, 1, 3302, 0, 34, 3,
			33, 2, 33, 3, 33, 0, 2200, 0,
			33, 2, 0, -1, 8, 35, // to the empty slot's part, 35 instructions on
			33, 2, 4200, 0, 33, 0, 2305, 0};
		Object[] empty = {33, 0, 2307, 0, 3, "", 33, 0, 2305, 0, 21, 0};
		Object[] code = new Object[fill.length + 5 * 12 + 2 + empty.length];
		System.arraycopy(fill, 0, code, 0, fill.length);
		for (int option = 1; option <= 5; option++) {
			Object[] set = {33, 2, 0, option, 4202, 0, 0, option, 33, 0, 2300, 0};
			System.arraycopy(set, 0, code, fill.length + (option - 1) * 12, 12);
		}
		code[fill.length + 60] = 21;
		code[fill.length + 61] = 0;
		System.arraycopy(empty, 0, code, fill.length + 62, empty.length);
		return InterfaceData.script(4, 0, 2, 0, new int[0][], code);
	}

	/**
	 * An item as ItemType.decode reads it: 1 its model, 2 its name, 4 the icon's distance, 5 and 6
	 * its turn about x and y (16384 a turn), 35 its first option.
	 */
	static byte[] item(String name, int model) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeByte(1);
		out.writeShort(model);
		out.writeByte(2);
		out.write(name.getBytes(StandardCharsets.ISO_8859_1));
		out.writeByte(0);
		out.writeByte(4);
		out.writeShort(2000);
		out.writeByte(5);
		out.writeShort(1500);
		out.writeByte(6);
		out.writeShort(2000);
		out.writeByte(35);
		out.writeBytes("Hold\0");
		out.writeByte(0);
		return bytes.toByteArray();
	}

	/**
	 * The inventory packet (DefinitionStore.update): the inventory, its slot count, then each
	 * slot's item plus one (0 empty) and count.
	 */
	static byte[] inventory(int[] items, int[] counts) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		bytes.write(INVENTORY >> 8);
		bytes.write(INVENTORY);
		bytes.write(items.length >> 8);
		bytes.write(items.length);
		for (int slot = 0; slot < items.length; slot++) {
			bytes.write(items[slot] + 1 >> 8);
			bytes.write(items[slot] + 1);
			bytes.writeBytes(new byte[] {(byte) (counts[slot] >> 24), (byte) (counts[slot] >> 16), (byte) (counts[slot] >> 8), (byte) counts[slot]});
		}
		return bytes.toByteArray();
	}

	/** The inventory the stand-in starts a session with: the items by slot (-1 none), and their counts. */
	static int[][] startInventory() {
		int[][] inventory = new int[2][SLOTS];
		java.util.Arrays.fill(inventory[0], -1);
		for (int slot = 0; slot < ITEMS.length; slot++) {
			inventory[0][slot] = ITEMS[slot][0];
			inventory[1][slot] = ITEMS[slot][1];
		}
		return inventory;
	}

	/**
	 * A drop of one slot component on another (Transform.pushActorFields: the source's id, the
	 * target's item and child index, the target's id, the source's item and child index): the two
	 * slots' items and counts change places. False when either isn't a slot of the inventory.
	 */
	static boolean drop(byte[] body, int[][] inventory) {
		java.nio.ByteBuffer packet = java.nio.ByteBuffer.wrap(body);
		int from = slot(packet.getInt(0));
		int to = slot(packet.getInt(8));
		if (from < 0 || to < 0) {
			return false;
		}
		for (int[] column : inventory) {
			int swap = column[from];
			column[from] = column[to];
			column[to] = swap;
		}
		return true;
	}

	/** The slot of an inventory slot component (its id), -1 for another component. */
	private static int slot(int component) {
		int slot = (component & 0xffff) - FIRST_SLOT;
		return component >>> 16 == ROOT && slot >= 0 && slot < SLOTS ? slot : -1;
	}

	/**
	 * A component option's packet (kind 0 to 4 of COMPONENT_OPTIONS) on an inventory slot that
	 * holds the item it names: a game message of the option and the item; a drop (the fifth) takes
	 * the item out of the slot and gives its id and count. Null for any other.
	 */
	static int[] itemOption(int kind, byte[] body, int[][] inventory, ChatData.Session chat) {
		java.nio.ByteBuffer packet = java.nio.ByteBuffer.wrap(body);
		int slot = slot(packet.getInt(0));
		int item = packet.getShort(4) & 0xffff;
		if (slot < 0 || inventory[0][slot] != item || ITEM_OPTIONS[kind] == null) {
			return null;
		}
		chat.queue(ChatData.GAME_MESSAGE, ChatData.gameMessage(ITEM_OPTIONS[kind] + ": " + NAMES[item - FIRST_ITEM] + "."));
		if (kind != 4) {
			return null;
		}
		int[] dropped = {item, inventory[1][slot]};
		inventory[0][slot] = -1;
		inventory[1][slot] = 0;
		return dropped;
	}

	/**
	 * A ground item's Take (the client's packet: the tile's x and y, the item, the option's slot 2)
	 * on an item dropped there (x, y, item, count): it leaves the ground for the inventory's first
	 * empty slot. Gives the item taken, null for none.
	 */
	static int[] take(byte[] body, java.util.List<int[]> ground, int[][] inventory) {
		java.nio.ByteBuffer packet = java.nio.ByteBuffer.wrap(body);
		int empty = java.util.Arrays.stream(inventory[0]).boxed().toList().indexOf(-1);
		for (int[] item : ground) {
			if (body[6] == 2 && empty >= 0 && item[0] == packet.getShort(0) && item[1] == packet.getShort(2) && item[2] == packet.getShort(4)) {
				ground.remove(item);
				inventory[0][empty] = item[2];
				inventory[1][empty] = item[3];
				return item;
			}
		}
		return null;
	}
}
