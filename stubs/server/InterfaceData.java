package server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Part of the stand-in server's data: the encoders of interface components (archive 3, a file a
 * component in the group of its interface) in the format that ObjectDefinition.decode reads with
 * its 255 marker, and of client scripts (archive 12) as TerrainLighter.decodeModel reads them.
 * The builders of GameData and the tests' server use them.
 */
public final class InterfaceData {
	/** Component types (ObjectDefinition.flags): a layer, a rectangle, text, a sprite, a model. */
	public static final int LAYER = 0;
	public static final int RECTANGLE = 3;
	public static final int TEXT = 4;
	public static final int SPRITE = 5;
	public static final int MODEL = 6;

	/**
	 * The listener arrays by their place among the 20 that decode reads in this format (it reads
	 * wallModels only in the other). The readers the files name: 0 models, run when the interface
	 * opens (ProducingGraphicsBuffer.processEntities); 3 cornerModels, a target leaving
	 * (MenuEntry); 9 lodModels, an option chosen (CacheUtil.handleMenuAction); 15 stretchModels, a
	 * drag, and 16 texturesA, its release (PlayerInput.handleDrag).
	 */
	public static final int ON_LOAD = 0;
	public static final int ON_TARGET_LEAVE = 3;
	public static final int ON_OP = 9;
	/** 6 shadowModels, run when an inventory of its trigger list changes (DefinitionStore.transmit). */
	public static final int ON_INVENTORY = 6;
	public static final int ON_DRAG = 15;
	public static final int ON_DRAG_RELEASE = 16;
	/**
	 * The files name no reader of typed text or of a timer: this project's choice puts them on
	 * tailModels (4), run for each key typed with the event's keyCode and keyChar, and sideModels
	 * (8), run each tick (FrameRenderer.processInterface), and the data follows it.
	 */
	public static final int ON_KEY = 4;
	public static final int ON_TIMER = 8;
	private static final int LISTENERS = 20;

	/** Script event arguments (ScriptInterpreter.loadScriptArgs) that the event's values replace. */
	public static final int MOUSE_X = -2147483647;
	public static final int MOUSE_Y = -2147483646;
	public static final int COMPONENT = -2147483645;
	public static final int OP_INDEX = -2147483644;
	public static final int KEY_CODE = -2147483640;
	public static final int KEY_CHAR = -2147483639;

	private InterfaceData() {
	}

	/** A component, its fields named as they are drawn; encode() gives its file. */
	public static final class Component {
		public int type;
		/** What the client draws in it of its own (1338 the minimap), 0 for none. */
		public int contentType;
		public int x;
		public int y;
		public int width;
		public int height;
		/**
		 * How the client lays it out in its parent (TerrainShader.layoutWidget,
		 * TrigTables.layoutWidget): a size mode of 1 makes width or height the parent's less the
		 * value, a position mode of 2 makes x or y an offset from the right or bottom edge; 0
		 * keeps the values as they are.
		 */
		public int widthMode;
		public int heightMode;
		public int xMode;
		public int yMode;
		/** The index of its layer in the same interface, -1 for the interface's root. */
		public int parent = -1;
		public boolean hidden;
		/** A layer's scrolled size. */
		public int scrollWidth;
		public int scrollHeight;
		/** The colour of a rectangle, text or sprite tint (0 none); 0..255 of transparency. */
		public int colour;
		public int transparency;
		public boolean filled;
		/** Text: its font's group in the fonts archive, its lines' height, alignment 0..2 across and down, shadowed. */
		public int font = -1;
		public String text = "";
		public int lineHeight;
		public int alignX;
		public int alignY;
		public boolean shadow;
		/** A sprite's group in the sprites archive, tiled over the box rather than stretched. */
		public int sprite = -1;
		public boolean tiled;
		/** A model's id in the models archive. */
		public int model = -1;
		/** The name that follows the options in the menu. */
		public String name = "";
		public String[] options = {};
		/** The settings (SpriteLoader2): bit n + 1 offers option n, bit 21 takes a dragged component's drop. */
		public int settings;
		/** The inventories whose change runs the ON_INVENTORY listener (its trigger list). */
		public int[] inventories;
		/** Each listener array by its place (ON_LOAD..): the script id, then its arguments (Integer or String). */
		public final Object[][] listeners = new Object[LISTENERS][];

		/** A component of type at x, y of width by height, in parent (-1: none). */
		public static Component of(int type, int parent, int x, int y, int width, int height) {
			Component component = new Component();
			component.type = type;
			component.parent = parent;
			component.x = x;
			component.y = y;
			component.width = width;
			component.height = height;
			return component;
		}

		/** The component as ObjectDefinition.decode reads it, read for read. */
		public byte[] encode() throws IOException {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeByte(255); // the format's marker (mask -1)
			out.writeByte(type); // flags, without the name bit
			out.writeShort(contentType); // sceneDepth
			out.writeShort(x); // groupId
			out.writeShort(y); // mapSceneId
			out.writeShort(width); // modelOffset
			out.writeShort(height); // offset
			out.writeByte(widthMode); // floorType
			out.writeByte(heightMode); // roofType
			out.writeByte(xMode); // wallType
			out.writeByte(yMode); // wallShape
			out.writeShort(parent < 0 ? 65535 : parent); // mapFunction, the interface's own bits added
			out.writeByte(hidden ? 1 : 0); // castsShadow: hidden (client.isHidden)
			if (type == LAYER) {
				out.writeShort(scrollWidth); // extraTint
				out.writeShort(scrollHeight); // ambientTint
				out.writeByte(0); // hasWall
			} else if (type == RECTANGLE) {
				out.writeInt(colour); // animationKey
				out.writeByte(filled ? 1 : 0); // animated
				out.writeByte(transparency); // spawnLevel
			} else if (type == TEXT) {
				out.writeShort(font < 0 ? 65535 : font); // cacheKey
				string(out, text); // title
				out.writeByte(lineHeight); // ambientValue
				out.writeByte(alignX); // wallWidth
				out.writeByte(alignY); // contrast
				out.writeByte(shadow ? 1 : 0); // occluding
				out.writeInt(colour); // animationKey
				out.writeByte(transparency); // spawnLevel
			} else if (type == SPRITE) {
				out.writeInt(sprite); // modelId
				out.writeShort(0); // clipType: not turned
				out.writeByte(tiled ? 1 : 0); // bit 1 shadowed, bit 0 lit (tiled)
				out.writeByte(transparency); // spawnLevel
				out.writeByte(0); // textureId: no outline
				out.writeInt(0); // recolorMask
				out.writeByte(0); // lowPriority
				out.writeByte(0); // mirrored
				out.writeInt(colour); // animationKey
			} else if (type == MODEL) {
				out.writeShort(model < 0 ? 65535 : model); // mapIconId
				out.writeShort(0); // offsetX
				out.writeShort(0); // textureTint
				out.writeShort(0); // depthValue
				out.writeShort(0); // sizeY
				out.writeShort(0); // heightOffset
				out.writeShort(100); // viewRange
				out.writeShort(65535); // wallTexture: no animation
				out.writeByte(0); // interactable
				out.writeShort(0); // fadeValue
				out.writeShort(0); // maxDistance
				out.writeByte(0); // hidden; no sizeZ or lightingValue: a model's size modes stay 0
			}
			out.writeByte(settings >> 16); // flags3, the settings (24 bits), no type mask
			out.writeShort(settings);
			out.writeByte(0); // no tint entries
			string(out, name); // description
			out.writeByte(options.length); // low nibble the count, no slot table
			for (String option : options) {
				string(out, option);
			}
			string(out, ""); // modelName
			out.writeByte(0); // weightClass: drag dead zone
			out.writeByte(0); // decorOffset: drag delay
			out.writeByte(0); // nameHash
			string(out, ""); // menuAction
			for (Object[] listener : listeners) {
				if (listener == null) {
					out.writeByte(0);
					continue;
				}
				out.writeByte(listener.length);
				for (Object argument : listener) {
					if (argument instanceof String) {
						out.writeByte(1);
						string(out, (String) argument);
					} else {
						out.writeByte(0);
						out.writeInt((Integer) argument);
					}
				}
			}
			out.writeByte(0); // no varp triggers
			out.writeByte(inventories == null ? 0 : inventories.length); // the inventory triggers (vertexOffsets)
			for (int inventory : inventories == null ? new int[0] : inventories) {
				out.writeInt(inventory);
			}
			out.write(new byte[3]); // no stat, varc or varcstr triggers
			return bytes.toByteArray();
		}
	}

	/**
	 * A script as TerrainLighter.decodeModel reads it: no name, then each instruction, its opcode
	 * (a short) and its operand, a string for 3, a byte for 21, 38, 39 and from 100 up, an int for
	 * the rest (code holds opcode, operand pairs); then the footer: the instruction count, the int
	 * and string locals, the int and string arguments, and the switch tables, each a count of key
	 * and jump pairs (switches[t] holds them in turn), the footer's last short their length.
	 */
	public static byte[] script(int intLocals, int stringLocals, int intArguments, int stringArguments, int[][] switches, Object... code) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeByte(0); // no name
		for (int i = 0; i < code.length; i += 2) {
			int opcode = (Integer) code[i];
			out.writeShort(opcode);
			if (opcode == 3) {
				string(out, (String) code[i + 1]);
			} else if (opcode < 100 && opcode != 21 && opcode != 38 && opcode != 39) {
				out.writeInt((Integer) code[i + 1]);
			} else {
				out.writeByte((Integer) code[i + 1]);
			}
		}
		out.writeInt(code.length / 2);
		out.writeShort(intLocals);
		out.writeShort(stringLocals);
		out.writeShort(intArguments);
		out.writeShort(stringArguments);
		int start = out.size();
		out.writeByte(switches.length);
		for (int[] table : switches) {
			out.writeShort(table.length / 2);
			for (int value : table) {
				out.writeInt(value);
			}
		}
		out.writeShort(out.size() - start);
		return bytes.toByteArray();
	}

	/** A string as ByteStream.readString reads it: its characters, then a 0. */
	private static void string(DataOutputStream out, String text) throws IOException {
		out.write(text.getBytes(StandardCharsets.ISO_8859_1));
		out.writeByte(0);
	}
}
