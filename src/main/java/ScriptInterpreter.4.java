import jagex3.jagmisc.jagmisc;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

/**
 * Script interpreter state kept in static fields, so there is a single interpreter state for the
 * class. The int and string stacks hold 1,000 entries each, and arrayStorage holds 5 arrays of
 * 5,000 ints.
 */
final class ScriptInterpreter {

	static int messagePacketCount;
	private static int[] intValues;
	private static CallFrame[] callFrames;
	private static Component activeComponent;
	private static int[][] arrayStorage = new int[5][5_000];
	static int miscPacketCount;
	static int auxPacketCount;
	static int textPairPacketCount;
	static int quickChatPacketCount;
	static int chatSettingsPacketCount;
	private static int[] intStack = new int[1_000];
	static int privateQuickChatPacketCount;
	private static Calendar calendar;
	private static QuickChatInput quickChatInput;
	private static String[] stringStack = new String[1_000];
	private static int stringStackPointer;
	static int extraPacketCount;
	private static int intStackPointer;
	static int privateMessagePacketCount;
	private static String[] stringValues;
	static EventContext currentEvent;
	private static String[] extraStrings;
	private static int[] coordinateBuffer;
	private static int frameCount;

	/**
	 * Runs one client-side opcode against the shared stacks. Arguments are popped from the top, so
	 * the argument pushed first lands at the lowest index after the pointer drops. Opcodes are
	 * grouped by hundreds. Any opcode with no branch, including gaps inside a range, falls through
	 * to the IllegalStateException at the end.
	 */
	private static final void executeClientOpcode(int opcode, boolean flag) {
		if (opcode < 5100) {
			if (opcode == 5000) {
				intStack[intStackPointer++] = PublicChatSettings.mode;
				return;
			}
			if (opcode == 5001) {
				// Pops public, private and trade modes in push order, stores them, then sends all
				// three as one filter update.
				intStackPointer -= 3;
				PublicChatSettings.mode = intStack[intStackPointer];
				// An id with no matching mode falls back to the default private mode, so the
				// packet always has a valid id.
				PrivateChatSettings.mode = ChatText.modeForId(0, intStack[intStackPointer + 1]);
				if (PrivateChatSettings.mode == null) {
					PrivateChatSettings.mode = ChatModes.defaultMode;
				}
				TradeChatSettings.mode = intStack[intStackPointer + 2];
				chatSettingsPacketCount++;
				ItemSlotRenderer.showMessage((byte) 118, ChatFilterPackets.updateFilters);
				Output.stream.writeByte((byte) -82, PublicChatSettings.mode);
				Output.stream.writeByte((byte) -82, PrivateChatSettings.mode.id);
				Output.stream.writeByte((byte) -82, TradeChatSettings.mode);
				return;
			}
			if (opcode == 5002) {
				stringStackPointer -= 2;
				String name = stringStack[stringStackPointer];
				String text = stringStack[stringStackPointer + 1];
				intStackPointer -= 2;
				int reason = intStack[intStackPointer];
				int option = intStack[intStackPointer + 1];
				// A null message is sent as empty text, and longer text is cut to 80 characters
				// before it is encoded.
				if (text == null) {
					text = "";
				}
				if (text.length() > 80) {
					text = text.substring(0, 80);
				}
				ScriptInterpreter.messagePacketCount++;
				ItemSlotRenderer.showMessage((byte) 118, MessagePackets.sendMessage);
				// The length byte covers the encoded name, two single bytes (reason and option),
				// and the encoded text.
				Output.stream.writeByte((byte) -82, ChatText.encodedLength(1, name) + 2 + ChatText.encodedLength(1, text));
				Output.stream.writeString(name, -121);
				// The wire value is one less than the value the script passed.
				Output.stream.writeByte((byte) -82, reason - 1);
				Output.stream.writeByte((byte) -82, option);
				Output.stream.writeString(text, -119);
				return;
			}
			if (opcode == 5003) {
				// Member lookups push a neutral value when the index has no member: "" for
				// strings, 0 for flags and -1 for other ints.
				ChannelMember member = ChannelMembers.get(intStack[--intStackPointer], 0);
				String value = "";
				if (member != null && member.name != null) {
					value = member.name;
				}
				stringStack[stringStackPointer++] = value;
				return;
			}
			if (opcode == 5004) {
				ChannelMember member = ChannelMembers.get(intStack[--intStackPointer], 0);
				int value = -1;
				if (member != null) {
					value = member.world;
				}
				intStack[intStackPointer++] = value;
				return;
			}
			if (opcode == 5005) {
				if (PrivateChatSettings.mode == null) {
					intStack[intStackPointer++] = -1;
					return;
				}
				intStack[intStackPointer++] = PrivateChatSettings.mode.id;
				return;
			}
			if (opcode == 5006) {
				int value = intStack[--intStackPointer];
				ItemSlotRenderer.showMessage((byte) 118, ValuePackets.sendValue);
				Output.stream.writeByte((byte) -82, value);
				return;
			}
			if (opcode == 5008) {
				processChatInput(stringStack[--stringStackPointer], opcode);
				return;
			}
			if (opcode == 5009) {
				// Both strings are popped before the restriction check, so the stack stays
				// balanced even when nothing is sent.
				stringStackPointer -= 2;
				String recipient = stringStack[stringStackPointer];
				String text = stringStack[stringStackPointer + 1];
				// Non-staff players send nothing while muted, or while chat is restricted without
				// an override.
				if (Session.staffLevel == 0 && (ChatRestrictions.restricted && !ChatRestrictionOverride.lifted || ClientState.muted)) {
					return;
				}
				privateMessagePacketCount++;
				ItemSlotRenderer.showMessage((byte) 118, PrivateMessagePackets.sendPrivate);
				// Placeholder length byte. writeLengthByte back-fills it with the number of bytes
				// written after start.
				Output.stream.writeByte((byte) -82, 0);
				int start = Output.stream.position;
				Output.stream.writeString(recipient, -124);
				TextEncoder.encode(Output.stream, text, true);
				Output.stream.writeLengthByte(-12951, Output.stream.position - start);
				return;
			}
			if (opcode == 5010) {
				ChannelMember member = ChannelMembers.get(intStack[--intStackPointer], 0);
				String value = "";
				if (member != null && member.displayName != null) {
					value = member.displayName;
				}
				stringStack[stringStackPointer++] = value;
				return;
			}
			if (opcode == 5011) {
				ChannelMember member = ChannelMembers.get(intStack[--intStackPointer], 0);
				String value = "";
				if (member != null && member.previousName != null) {
					value = member.previousName;
				}
				stringStack[stringStackPointer++] = value;
				return;
			}
			if (opcode == 5012) {
				ChannelMember member = ChannelMembers.get(intStack[--intStackPointer], 0);
				int value = -1;
				if (member != null) {
					value = member.rank;
				}
				intStack[intStackPointer++] = value;
				return;
			}
			// Falls back to the login username until the local player and its name exist.
			if (opcode == 5015) {
				String name;
				if (Players.localPlayer != null && Players.localPlayer.name != null) {
					name = Players.localPlayer.formatName(true, true);
				} else {
					name = Login.username;
				}
				stringStack[stringStackPointer++] = name;
				return;
			}
			if (opcode == 5016) {
				intStack[intStackPointer++] = TradeChatSettings.mode;
				return;
			}
			if (opcode == 5017) {
				intStack[intStackPointer++] = Session.getState(0);
				return;
			}
			if (opcode == 5018) {
				ChannelMember member = ChannelMembers.get(intStack[--intStackPointer], 0);
				int value = 0;
				if (member != null) {
					value = member.flags;
				}
				intStack[intStackPointer++] = value;
				return;
			}
			if (opcode == 5019) {
				ChannelMember member = ChannelMembers.get(intStack[--intStackPointer], 0);
				String value = "";
				if (member != null && member.worldName != null) {
					value = member.worldName;
				}
				stringStack[stringStackPointer++] = value;
				return;
			}
			if (opcode == 5020) {
				String name;
				if (Players.localPlayer != null && Players.localPlayer.name != null) {
					name = Players.localPlayer.getName(-1, false);
				} else {
					name = Login.username;
				}
				stringStack[stringStackPointer++] = name;
				return;
			}
			if (opcode == 5023) {
				ChannelMember member = ChannelMembers.get(intStack[--intStackPointer], 0);
				int value = -1;
				if (member != null) {
					value = member.status;
				}
				intStack[intStackPointer++] = value;
				return;
			}
			if (opcode == 5024) {
				ChannelMember member = ChannelMembers.get(intStack[--intStackPointer], 0);
				int value = -1;
				if (member != null) {
					value = member.icon;
				}
				intStack[intStackPointer++] = value;
				return;
			}
			if (opcode == 5025) {
				ChannelMember member = ChannelMembers.get(intStack[--intStackPointer], 0);
				String value = "";
				if (member != null && member.clanName != null) {
					value = member.clanName;
				}
				stringStack[stringStackPointer++] = value;
				return;
			}
			if (opcode == 5050) {
				int menuId = intStack[--intStackPointer];
				stringStack[stringStackPointer++] = QuickChat.menuLoader.get(32767, menuId).name;
				return;
			}
			if (opcode == 5051) {
				int menuId = intStack[--intStackPointer];
				QuickChatMenu menu = QuickChat.menuLoader.get(32767, menuId);
				if (menu.submenuIds == null) {
					intStack[intStackPointer++] = 0;
					return;
				}
				intStack[intStackPointer++] = menu.submenuIds.length;
				return;
			}
			if (opcode == 5052) {
				intStackPointer -= 2;
				int menuId = intStack[intStackPointer];
				int index = intStack[intStackPointer + 1];
				int submenuId = QuickChat.menuLoader.get(32767, menuId).submenuIds[index];
				intStack[intStackPointer++] = submenuId;
				return;
			}
			if (opcode == 5053) {
				int menuId = intStack[--intStackPointer];
				QuickChatMenu menu = QuickChat.menuLoader.get(32767, menuId);
				if (menu.messageIds == null) {
					intStack[intStackPointer++] = 0;
					return;
				}
				intStack[intStackPointer++] = menu.messageIds.length;
				return;
			}
			if (opcode == 5054) {
				intStackPointer -= 2;
				int menuId = intStack[intStackPointer];
				int index = intStack[intStackPointer + 1];
				intStack[intStackPointer++] = QuickChat.menuLoader.get(32767, menuId).messageIds[index];
				return;
			}
			if (opcode == 5055) {
				int phraseId = intStack[--intStackPointer];
				stringStack[stringStackPointer++] = QuickChatMessages.loader.get(27993, phraseId).getText(80);
				return;
			}
			if (opcode == 5056) {
				int phraseId = intStack[--intStackPointer];
				QuickChatPhrase phrase = QuickChatMessages.loader.get(27993, phraseId);
				if (phrase.responseIds == null) {
					intStack[intStackPointer++] = 0;
					return;
				}
				intStack[intStackPointer++] = phrase.responseIds.length;
				return;
			}
			if (opcode == 5057) {
				intStackPointer -= 2;
				int phraseId = intStack[intStackPointer];
				int index = intStack[intStackPointer + 1];
				intStack[intStackPointer++] = QuickChatMessages.loader.get(27993, phraseId).responseIds[index];
				return;
			}
			// Starts a quick-chat message. Opcodes 5059 to 5061 and 5068 to 5069 read
			// quickChatInput, so this must run first. values gets one slot per dynamic parameter
			// of the phrase.
			if (opcode == 5058) {
				quickChatInput = new QuickChatInput();
				quickChatInput.phraseId = intStack[--intStackPointer];
				quickChatInput.phrase = QuickChatMessages.loader.get(27993, quickChatInput.phraseId);
				quickChatInput.values = new int[quickChatInput.phrase.getDynamicCount(0)];
				return;
			}
			if (opcode == 5059) {
				ScriptInterpreter.quickChatPacketCount++;
				ItemSlotRenderer.showMessage((byte) 118, db.quickChatPacket);
				Output.stream.writeByte((byte) -82, 0);
				int start = Output.stream.position;
				// Public quick-chat packets carry a flag byte of 0 here. 5061 sends the same
				// layout with 1.
				Output.stream.writeByte((byte) -82, 0);
				Output.stream.writeShort(quickChatInput.phraseId, 1502242504);
				quickChatInput.phrase.encode(Output.stream, (byte) -61, quickChatInput.values);
				Output.stream.writeLengthByte(-12951, Output.stream.position - start);
				return;
			}
			if (opcode == 5060) {
				String recipient = stringStack[--stringStackPointer];
				ScriptInterpreter.privateQuickChatPacketCount++;
				ItemSlotRenderer.showMessage((byte) 118, QuickChatPackets.sendPrivate);
				Output.stream.writeByte((byte) -82, 0);
				int start = Output.stream.position;
				Output.stream.writeString(recipient, 71);
				Output.stream.writeShort(quickChatInput.phraseId, 1502242504);
				quickChatInput.phrase.encode(Output.stream, (byte) -61, quickChatInput.values);
				Output.stream.writeLengthByte(-12951, Output.stream.position - start);
				return;
			}
			if (opcode == 5061) {
				ScriptInterpreter.quickChatPacketCount++;
				ItemSlotRenderer.showMessage((byte) 118, db.quickChatPacket);
				Output.stream.writeByte((byte) -82, 0);
				int start = Output.stream.position;
				Output.stream.writeByte((byte) -82, 1);
				Output.stream.writeShort(quickChatInput.phraseId, 1502242504);
				quickChatInput.phrase.encode(Output.stream, (byte) -61, quickChatInput.values);
				Output.stream.writeLengthByte(-12951, Output.stream.position - start);
				return;
			}
			if (opcode == 5062) {
				intStackPointer -= 2;
				int menuId = intStack[intStackPointer];
				int index = intStack[intStackPointer + 1];
				intStack[intStackPointer++] = QuickChat.menuLoader.get(32767, menuId).submenuKeys[index];
				return;
			}
			if (opcode == 5063) {
				intStackPointer -= 2;
				int menuId = intStack[intStackPointer];
				int index = intStack[intStackPointer + 1];
				intStack[intStackPointer++] = QuickChat.menuLoader.get(32767, menuId).messageKeys[index];
				return;
			}
			if (opcode == 5064) {
				intStackPointer -= 2;
				int menuId = intStack[intStackPointer];
				int key = intStack[intStackPointer + 1];
				// A key of -1 pushes -1 without loading the menu. Other keys are narrowed to a
				// char.
				if (key == -1) {
					intStack[intStackPointer++] = -1;
					return;
				}
				intStack[intStackPointer++] = QuickChat.menuLoader.get(32767, menuId).findSubmenu((char) key, 32);
				return;
			}
			if (opcode == 5065) {
				intStackPointer -= 2;
				int menuId = intStack[intStackPointer];
				int key = intStack[intStackPointer + 1];
				if (key == -1) {
					intStack[intStackPointer++] = -1;
					return;
				}
				intStack[intStackPointer++] = QuickChat.menuLoader.get(32767, menuId).findMessage((char) key, 117);
				return;
			}
			if (opcode == 5066) {
				int phraseId = intStack[--intStackPointer];
				intStack[intStackPointer++] = QuickChatMessages.loader.get(27993, phraseId).getDynamicCount(0);
				return;
			}
			if (opcode == 5067) {
				intStackPointer -= 2;
				int phraseId = intStack[intStackPointer];
				int paramIndex = intStack[intStackPointer + 1];
				int type = QuickChatMessages.loader.get(27993, phraseId).getParam(paramIndex, (byte) -107).type;
				intStack[intStackPointer++] = type;
				return;
			}
			if (opcode == 5068) {
				intStackPointer -= 2;
				int index = intStack[intStackPointer];
				int value = intStack[intStackPointer + 1];
				// index must be below the phrase's dynamic count, which sized values in 5058. 5069
				// does the same.
				quickChatInput.values[index] = value;
				return;
			}
			if (opcode == 5069) {
				intStackPointer -= 2;
				int index = intStack[intStackPointer];
				int value = intStack[intStackPointer + 1];
				quickChatInput.values[index] = value;
				return;
			}
			if (opcode == 5070) {
				intStackPointer -= 3;
				int phraseId = intStack[intStackPointer];
				int paramIndex = intStack[intStackPointer + 1];
				int value = intStack[intStackPointer + 2];
				QuickChatPhrase phrase = QuickChatMessages.loader.get(27993, phraseId);
				// Only parameters of type 0 can be resolved. Any other type aborts the script.
				if (phrase.getParam(paramIndex, (byte) -93).type != 0) {
					throw new RuntimeException("bad command");
				}
				intStack[intStackPointer++] = phrase.resolveValue(-59, value, paramIndex);
				return;
			}
			if (opcode == 5071) {
				// The string and int stacks are separate, so the order of these two pops does not
				// matter. A flag of exactly 1 selects true.
				ItemSearch.search(stringStack[--stringStackPointer], 16711935, intStack[--intStackPointer] == 1);
				intStack[intStackPointer++] = SearchState.resultCount;
				return;
			}
			if (opcode == 5072) {
				// Returns the next search result and advances the cursor. It pushes -1 when there
				// are no results or they are exhausted. 5073 rewinds the cursor.
				if (SearchData.resultIds != null && SearchCursor.position < SearchState.resultCount) {
					// Only the low 16 bits of each stored result are returned.
					intStack[intStackPointer++] = SearchData.resultIds[SearchCursor.position++] & 0xffff;
					return;
				}
				intStack[intStackPointer++] = -1;
				return;
			}
			if (opcode == 5073) {
				SearchCursor.position = 0;
				return;
			}
		} else if (opcode < 5200) {
			if (opcode == 5100) {
				if (Input.keyboard.isKeyDown(86, -117)) {
					intStack[intStackPointer++] = 1;
					return;
				}
				intStack[intStackPointer++] = 0;
				return;
			}
			if (opcode == 5101) {
				if (Input.keyboard.isKeyDown(82, -119)) {
					intStack[intStackPointer++] = 1;
					return;
				}
				intStack[intStackPointer++] = 0;
				return;
			}
			if (opcode == 5102) {
				if (Input.keyboard.isKeyDown(81, -114)) {
					intStack[intStackPointer++] = 1;
					return;
				}
				intStack[intStackPointer++] = 0;
				return;
			}
		} else if (opcode < 5300) {
			if (opcode == 5200) {
				WorldMapControl.setZoom(true, intStack[--intStackPointer]);
				return;
			}
			if (opcode == 5201) {
				intStack[intStackPointer++] = WorldMapView.getZoom(-83);
				return;
			}
			if (opcode == 5205) {
				WorldMapFocus.focus(121, intStack[--intStackPointer], -1, false, -1);
				return;
			}
			// Coordinates are packed as plane << 28 | x << 14 | y.
			if (opcode == 5206) {
				int coord = intStack[--intStackPointer];
				// Only x and y are passed here, so the plane bits of the coordinate are ignored.
				MapArea area = WorldMap.areaAt(coord >> 14 & 0x3fff, coord & 0x3fff);
				if (area == null) {
					intStack[intStackPointer++] = -1;
					return;
				}
				intStack[intStackPointer++] = area.id;
				return;
			}
			if (opcode == 5207) {
				MapArea area = WorldMap.areaForId(intStack[--intStackPointer]);
				if (area != null && area.name != null) {
					stringStack[stringStackPointer++] = area.name;
					return;
				}
				stringStack[stringStackPointer++] = "";
				return;
			}
			if (opcode == 5208) {
				intStack[intStackPointer++] = WorldMapMouse.x;
				intStack[intStackPointer++] = RenderOptions.mapMouseY;
				return;
			}
			if (opcode == 5209) {
				intStack[intStackPointer++] = MapScroll.x + WorldMap.originX;
				intStack[intStackPointer++] = MapPan.y + WorldMap.originY;
				return;
			}
			if (opcode == 5210) {
				MapArea area = WorldMap.areaForId(intStack[--intStackPointer]);
				if (area == null) {
					intStack[intStackPointer++] = 0;
					intStack[intStackPointer++] = 0;
					return;
				}
				intStack[intStackPointer++] = area.origin >> 14 & 0x3fff;
				intStack[intStackPointer++] = area.origin & 0x3fff;
				return;
			}
			if (opcode == 5211) {
				MapArea area = WorldMap.areaForId(intStack[--intStackPointer]);
				if (area == null) {
					intStack[intStackPointer++] = 0;
					intStack[intStackPointer++] = 0;
					return;
				}
				intStack[intStackPointer++] = area.maxX - area.minX;
				intStack[intStackPointer++] = area.maxY - area.minY;
				return;
			}
			if (opcode == 5212) {
				MapIcon icon = MapIcons.first(0);
				// An empty icon list pushes -1 for both the type and the coordinate, so scripts
				// always pop two values.
				if (icon == null) {
					intStack[intStackPointer++] = -1;
					intStack[intStackPointer++] = -1;
					return;
				}
				intStack[intStackPointer++] = icon.type;
				// Addition binds tighter than <<, so the origin is added before shifting. The
				// map-local icon position becomes a packed world coordinate.
				int coord = icon.plane << 28 | icon.x + WorldMap.originX << 14 | icon.y + WorldMap.originY;
				intStack[intStackPointer++] = coord;
				return;
			}
			if (opcode == 5213) {
				MapIcon icon = MapIconIterator.next(0);
				if (icon == null) {
					intStack[intStackPointer++] = -1;
					intStack[intStackPointer++] = -1;
					return;
				}
				intStack[intStackPointer++] = icon.type;
				int coord = icon.plane << 28 | icon.x + WorldMap.originX << 14 | icon.y + WorldMap.originY;
				intStack[intStackPointer++] = coord;
				return;
			}
			if (opcode == 5214) {
				int coord = intStack[--intStackPointer];
				MapArea area = WorldMapAreas.getCurrentArea((byte) 98);
				// worldToMap fills coordinateBuffer. Indices 1 and 2 hold the results and index 0
				// is not read here. The camera moves only when the conversion succeeds.
				if (area != null && area.worldToMap(coord >> 14 & 0x3fff, 0, coord >> 28 & 3, coord & 0x3fff, coordinateBuffer)) {
					WorldMapCamera.centerOn(coordinateBuffer[1], -1914918544, coordinateBuffer[2]);
				}
				return;
			}
			if (opcode == 5215) {
				intStackPointer -= 2;
				int coord = intStack[intStackPointer];
				int areaId = intStack[intStackPointer + 1];
				NodeList areas = WorldMap.areasAt(coord >> 14 & 0x3fff, coord & 0x3fff);
				int found = 0;
				// Scans every area at the tile for a matching id, stopping at the first hit.
				for (MapArea area = (MapArea) areas.first((byte) 120); area != null; area = (MapArea) areas.next(0)) {
					if (area.id == areaId) {
						found = 1;
						break;
					}
				}
				if (found != 0) {
					intStack[intStackPointer++] = 1;
					return;
				}
				intStack[intStackPointer++] = 0;
				return;
			}
			if (opcode == 5218) {
				MapArea area = WorldMap.areaForId(intStack[--intStackPointer]);
				if (area == null) {
					intStack[intStackPointer++] = -1;
					return;
				}
				intStack[intStackPointer++] = area.defaultZoom;
				return;
			}
			if (opcode == 5220) {
				// Reports loaded only at exactly 100 percent.
				intStack[intStackPointer++] = WorldMapLoading.percent == 100 ? 1 : 0;
				return;
			}
			if (opcode == 5221) {
				int coord = intStack[--intStackPointer];
				WorldMapCamera.centerOn(coord >> 14 & 0x3fff, -1914918544, coord & 0x3fff);
				return;
			}
			if (opcode == 5222) {
				MapArea area = WorldMapAreas.getCurrentArea((byte) 93);
				if (area != null) {
					// Converts the current map view centre back to world coordinates. The result
					// is -1, -1 when there is no current area or the conversion fails.
					if (area.mapToWorld(MapPan.y + WorldMap.originY, coordinateBuffer, 0, MapScroll.x + WorldMap.originX)) {
						intStack[intStackPointer++] = coordinateBuffer[1];
						intStack[intStackPointer++] = coordinateBuffer[2];
						return;
					}
					intStack[intStackPointer++] = -1;
					intStack[intStackPointer++] = -1;
					return;
				}
				intStack[intStackPointer++] = -1;
				intStack[intStackPointer++] = -1;
				return;
			}
			if (opcode == 5223) {
				intStackPointer -= 2;
				int areaId = intStack[intStackPointer];
				int coord = intStack[intStackPointer + 1];
				WorldMapFocus.focus(124, areaId, coord & 0x3fff, false, coord >> 14 & 0x3fff);
				return;
			}
			if (opcode == 5224) {
				int coord = intStack[--intStackPointer];
				MapArea area = WorldMapAreas.getCurrentArea((byte) 100);
				if (area != null) {
					if (area.worldToMap(coord >> 14 & 0x3fff, 0, coord >> 28 & 3, coord & 0x3fff, coordinateBuffer)) {
						intStack[intStackPointer++] = coordinateBuffer[1];
						intStack[intStackPointer++] = coordinateBuffer[2];
						return;
					}
					intStack[intStackPointer++] = -1;
					intStack[intStackPointer++] = -1;
					return;
				}
				intStack[intStackPointer++] = -1;
				intStack[intStackPointer++] = -1;
				return;
			}
			if (opcode == 5225) {
				int coord = intStack[--intStackPointer];
				MapArea area = WorldMapAreas.getCurrentArea((byte) 123);
				if (area != null) {
					if (area.mapToWorld(coord & 0x3fff, coordinateBuffer, 0, coord >> 14 & 0x3fff)) {
						intStack[intStackPointer++] = coordinateBuffer[1];
						intStack[intStackPointer++] = coordinateBuffer[2];
						return;
					}
					intStack[intStackPointer++] = -1;
					intStack[intStackPointer++] = -1;
					return;
				}
				intStack[intStackPointer++] = -1;
				intStack[intStackPointer++] = -1;
				return;
			}
			if (opcode == 5226) {
				MapFilter.setFilter(122, intStack[--intStackPointer]);
				return;
			}
			if (opcode == 5227) {
				intStackPointer -= 2;
				int areaId = intStack[intStackPointer];
				int coord = intStack[intStackPointer + 1];
				WorldMapFocus.focus(104, areaId, coord & 0x3fff, true, coord >> 14 & 0x3fff);
				return;
			}
			if (opcode == 5228) {
				MapOptions.enabled = intStack[--intStackPointer] == 1;
				return;
			}
			if (opcode == 5229) {
				intStack[intStackPointer++] = MapOptions.enabled ? 1 : 0;
				return;
			}
			if (opcode == 5230) {
				MapSettings.selectCategory(155, intStack[--intStackPointer]);
				return;
			}
			if (opcode == 5231) {
				intStackPointer -= 2;
				int category = intStack[intStackPointer];
				// Only an argument of exactly 1 hides the category. Adding is skipped when the
				// entry exists and removing is skipped when it does not, so repeated calls are
				// harmless. With no table nothing changes.
				int hidden = intStack[intStackPointer + 1] != 1 ? 0 : 1;
				if (MapCategoryFilters.hiddenCategories != null) {
					Node entry = MapCategoryFilters.hiddenCategories.get(24, category);
					if (entry != null && hidden == 0) {
						entry.unlink(30604);
						return;
					}
					if (entry == null && hidden != 0) {
						Node newEntry = new Node();
						MapCategoryFilters.hiddenCategories.put(category, -41, newEntry);
					}
				}
				return;
			}
			if (opcode == 5232) {
				int category = intStack[--intStackPointer];
				if (MapCategoryFilters.hiddenCategories != null) {
					// With no filter table, every category reports as shown.
					Node entry = MapCategoryFilters.hiddenCategories.get(85, category);
					intStack[intStackPointer++] = entry != null ? 1 : 0;
					return;
				}
				intStack[intStackPointer++] = 0;
				return;
			}
			if (opcode == 5233) {
				intStackPointer -= 2;
				int element = intStack[intStackPointer];
				int hidden = intStack[intStackPointer + 1] != 1 ? 0 : 1;
				if (MapElementFilters.hiddenElements != null) {
					Node entry = MapElementFilters.hiddenElements.get(114, element);
					if (entry != null && hidden == 0) {
						entry.unlink(30604);
						return;
					}
					if (entry == null && hidden != 0) {
						Node newEntry = new Node();
						MapElementFilters.hiddenElements.put(element, -37, newEntry);
					}
				}
				return;
			}
			if (opcode == 5234) {
				int element = intStack[--intStackPointer];
				if (MapElementFilters.hiddenElements != null) {
					Node entry = MapElementFilters.hiddenElements.get(117, element);
					intStack[intStackPointer++] = entry != null ? 1 : 0;
					return;
				}
				intStack[intStackPointer++] = 0;
				return;
			}
			if (opcode == 5235) {
				intStack[intStackPointer++] = WorldMap.currentArea != null ? WorldMap.currentArea.id : -1;
				return;
			}
			if (opcode == 5236) {
				intStackPointer -= 2;
				int labelId = intStack[intStackPointer];
				int coord = intStack[intStackPointer + 1];
				int labelIndex = MapLabels.find(labelId, 985, coord & 0x3fff, coord >> 14 & 0x3fff);
				if (labelIndex < 0) {
					intStack[intStackPointer++] = -1;
					return;
				}
				intStack[intStackPointer++] = labelIndex;
				return;
			}
			if (opcode == 5237) {
				WorldMapReset.reset(false);
				return;
			}
		} else if (opcode < 5400) {
			if (opcode == 5300) {
				intStackPointer -= 2;
				int width = intStack[intStackPointer];
				// The second popped value goes to the first argument and the width to the third.
				// The result pushed afterwards is 1 if a fullscreen frame exists after the change.
				DisplayMode.change(intStack[intStackPointer + 1], 3954, width, 3, false);
				intStack[intStackPointer++] = TileDefinition.frame != null ? 1 : 0;
				return;
			}
			if (opcode == 5301) {
				if (TileDefinition.frame != null) {
					DisplayMode.change(-1, 3954, -1, Preferences.instance.displayMode, false);
				}
				return;
			}
			if (opcode == 5302) {
				ScreenSize[] modes = DisplayModes.list((byte) -122);
				intStack[intStackPointer++] = modes.length;
				return;
			}
			if (opcode == 5303) {
				int index = intStack[--intStackPointer];
				ScreenSize[] modes = DisplayModes.list((byte) -76);
				intStack[intStackPointer++] = modes[index].width;
				intStack[intStackPointer++] = modes[index].height;
				return;
			}
			if (opcode == 5305) {
				int width = Preferences.instance.fullscreenWidth;
				int height = Preferences.instance.fullscreenHeight;
				// The index of the saved fullscreen size in the mode list, or -1 when that size is
				// not offered.
				int found = -1;
				ScreenSize[] modes = DisplayModes.list((byte) -89);
				for (int index = 0; index < modes.length; index++) {
					ScreenSize mode = modes[index];
					if (mode.width == width && mode.height == height) {
						found = index;
						break;
					}
				}
				intStack[intStackPointer++] = found;
				return;
			}
			if (opcode == 5306) {
				intStack[intStackPointer++] = ViewState.getWindowMode(-128);
				return;
			}
			if (opcode == 5307) {
				int mode = intStack[--intStackPointer];
				// Only display modes 1 and 2 are accepted. Other values are ignored without error.
				if (mode >= 1 && mode <= 2) {
					DisplayMode.change(-1, 3954, -1, mode, false);
					return;
				}
				return;
			}
			if (opcode == 5308) {
				intStack[intStackPointer++] = Preferences.instance.displayMode;
				return;
			}
			if (opcode == 5309) {
				int mode = intStack[--intStackPointer];
				if (mode >= 1 && mode <= 2) {
					Preferences.instance.displayMode = mode;
					Preferences.instance.save(0, Platform.instance);
					return;
				}
				return;
			}
		} else if (opcode < 5500) {
			if (opcode == 5400) {
				stringStackPointer -= 2;
				String first = stringStack[stringStackPointer];
				String second = stringStack[stringStackPointer + 1];
				int value = intStack[--intStackPointer];
				ScriptInterpreter.textPairPacketCount++;
				ItemSlotRenderer.showMessage((byte) 118, MusicPlayer.namePairPacket);
				// Length byte covers both encoded strings plus the single value byte.
				Output.stream.writeByte((byte) -82, ChatText.encodedLength(1, first) + ChatText.encodedLength(1, second) + 1);
				Output.stream.writeString(first, 94);
				Output.stream.writeString(second, 16);
				Output.stream.writeByte((byte) -82, value);
				return;
			}
			if (opcode == 5401) {
				intStackPointer -= 2;
				// After a palette entry changes, the player and NPC model caches are cleared and
				// models refreshed so the new colour shows.
				Palette.colours[intStack[intStackPointer]] = (short) Colours.toHsl((byte) 125, intStack[intStackPointer + 1]);
				PlayerModels.cache.clear((byte) -12);
				PlayerModels.cache.reset(0);
				NpcModels.cache.flush((byte) -98);
				ModelRefresh.run((byte) 109);
				return;
			}
			if (opcode == 5405) {
				intStackPointer -= 2;
				int pathSet = intStack[intStackPointer];
				int pointCount = intStack[intStackPointer + 1];
				if (pathSet >= 0 && pathSet < 2) {
					// Each point takes two rows: the position row and the control row that follows
					// it. For example, 3 points allocate 6 rows. Sets outside 0 and 1 are ignored.
					CameraPaths.paths[pathSet] = new int[pointCount << 1][4];
				}
				return;
			}
			if (opcode == 5406) {
				intStackPointer -= 7;
				int pathSet = intStack[intStackPointer];
				// The point index is doubled to reach its position row. The control row is at
				// point + 1.
				int point = intStack[intStackPointer + 1] << 1;
				int position = intStack[intStackPointer + 2];
				int height = intStack[intStackPointer + 3];
				int controlPosition = intStack[intStackPointer + 4];
				int controlHeight = intStack[intStackPointer + 5];
				int speed = intStack[intStackPointer + 6];
				// Writes only into an allocated set and a point within range. Anything else is
				// dropped without error.
				if (pathSet >= 0 && pathSet < 2 && CameraPaths.paths[pathSet] != null && point >= 0 && point < CameraPaths.paths[pathSet].length) {
					// Tile coordinates are scaled by 512 (<< 9) and height by 4 (<< 2). For
					// example, tile x 3200 becomes 1,638,400. Only the position row stores the
					// speed.
					CameraPaths.paths[pathSet][point] = new int[]{(position >> 14 & 0x3fff) << 9, height << 2, (position & 0x3fff) << 9, speed};
					CameraPaths.paths[pathSet][point + 1] = new int[]{(controlPosition >> 14 & 0x3fff) << 9, controlHeight << 2, (controlPosition & 0x3fff) << 9};
				}
				return;
			}
			if (opcode == 5407) {
				// The set must have been allocated by 5405, because there is no null check here.
				int pointCount = CameraPaths.paths[intStack[--intStackPointer]].length >> 1;
				intStack[intStackPointer++] = pointCount;
				return;
			}
			if (opcode == 5411) {
				// Leaves fullscreen first. A standalone frame shuts down and exits the JVM instead
				// of opening the page.
				if (TileDefinition.frame != null) {
					DisplayMode.change(-1, 3954, -1, Preferences.instance.displayMode, false);
				}
				if (MapArea.standaloneFrame != null) {
					Preferences.shutdown(60);
					System.exit(0);
					return;
				}
				String url = Urls.overrideUrl != null ? Urls.overrideUrl : ClientUrls.getBaseUrl(0);
				Browser.openUrl(Platform.instance, Toolkits.current == 1, url, false, 55);
				return;
			}
			if (opcode == 5419) {
				String name = "";
				if (Account.current != null) {
					if (Account.current.displayName != null) {
						name = (String) Account.current.displayName;
					} else {
						name = NameCodec.decodeName(Account.current.nameHash, (byte) 7);
					}
				}
				stringStack[stringStackPointer++] = name;
				return;
			}
			if (opcode == 5420) {
				intStack[intStackPointer++] = Platform.instance.standalone ? 0 : 1;
				return;
			}
			if (opcode == 5421) {
				if (TileDefinition.frame != null) {
					DisplayMode.change(-1, 3954, -1, Preferences.instance.displayMode, false);
				}
				String path = stringStack[--stringStackPointer];
				boolean newWindow = intStack[--intStackPointer] == 1;
				// The popped path is appended to the base URL. A flag of 1 asks for a new window.
				String url = new StringBuffer(String.valueOf(ClientUrls.getBaseUrl(0))).append(path).toString();
				Browser.openUrl(Platform.instance, Toolkits.current == 1, url, newWindow, 86);
				return;
			}
			if (opcode == 5422) {
				stringStackPointer -= 2;
				String primary = stringStack[stringStackPointer];
				String secondary = stringStack[stringStackPointer + 1];
				int index = intStack[--intStackPointer];
				// The text arrays are created on first use. Empty strings leave the existing entry
				// unchanged.
				if (primary.length() > 0) {
					if (LoginScreen.primaryTexts == null) {
						LoginScreen.primaryTexts = new String[Limits.counts[Game.current.id]];
					}
					LoginScreen.primaryTexts[index] = primary;
				}
				if (secondary.length() > 0) {
					if (LoginTexts.secondaryTexts == null) {
						LoginTexts.secondaryTexts = new String[Limits.counts[Game.current.id]];
					}
					LoginTexts.secondaryTexts[index] = secondary;
				}
				return;
			}
			if (opcode == 5423) {
				System.out.println(stringStack[--stringStackPointer]);
				return;
			}
			if (opcode == 5424) {
				// Pops 11 lighting values in push order. The derived caches are then nulled so
				// they rebuild from the new values. customLighting records that 5425 must restore
				// the defaults.
				intStackPointer -= 11;
				SceneColours.ambient = intStack[intStackPointer];
				LoginTexts.diffuseColour = intStack[intStackPointer + 1];
				Lighting.intensity = intStack[intStackPointer + 2];
				Fog.colour = intStack[intStackPointer + 3];
				LightDirection.x = intStack[intStackPointer + 4];
				CameraState.lightY = intStack[intStackPointer + 5];
				LightVector.z = intStack[intStackPointer + 6];
				ShadowSettings.density = intStack[intStackPointer + 7];
				FogSettings.distance = intStack[intStackPointer + 8];
				SkySettings.colour = intStack[intStackPointer + 9];
				SkyBox.id = intStack[intStackPointer + 10];
				Renderers.scene.setParameter((byte) 113, LightDirection.x);
				Renderers.scene.setParameter((byte) 127, CameraState.lightY);
				Renderers.scene.setParameter((byte) 125, LightVector.z);
				Renderers.scene.setParameter((byte) 118, ShadowSettings.density);
				Renderers.scene.setParameter((byte) 122, FogSettings.distance);
				Session.lightCache = null;
				ModelCache.lit = null;
				GroundCache.tiles = null;
				SpriteCache.shaded = null;
				TextureCache.colours = null;
				SkyCache.gradient = null;
				FogCache.table = null;
				ShadowCache.map = null;
				id.customLighting = true;
				return;
			}
			if (opcode == 5425) {
				LightingReset.restore((byte) 89);
				id.customLighting = false;
				return;
			}
			if (opcode == 5426) {
				intStackPointer -= 2;
				MapSettings.primaryValue = intStack[intStackPointer];
				SecondarySettings.secondaryValue = intStack[intStackPointer + 1];
				return;
			}
			// Pops two values but uses only the second.
			if (opcode == 5427) {
				intStackPointer -= 2;
				ViewSettings.zoom = intStack[intStackPointer + 1];
				return;
			}
			if (opcode == 5428) {
				intStackPointer -= 2;
				int first = intStack[intStackPointer];
				int second = intStack[intStackPointer + 1];
				intStack[intStackPointer++] = Content.isUnlocked(second, true, first) ? 1 : 0;
				return;
			}
			if (opcode == 5429) {
				ClientCommands.execute(false, stringStack[--stringStackPointer], -70, false);
				return;
			}
			if (opcode == 5430) {
				// Browser script failures are swallowed so the script carries on.
				try {
					BrowserScript.call(Applets.instance, 10049, "accountcreated");
					return;
				} catch (Throwable e) {
					return;
				}
			}
			if (opcode == 5431) {
				try {
					BrowserScript.call(Applets.instance, 10049, "accountcreatestarted");
					return;
				} catch (Throwable e) {
					return;
				}
			}
		} else if (opcode < 5600) {
			if (opcode == 5500) {
				intStackPointer -= 4;
				int coord = intStack[intStackPointer];
				int height = intStack[intStackPointer + 1];
				int speed = intStack[intStackPointer + 2];
				// World tile coordinates are made scene-relative by subtracting the scene base.
				// Height is scaled by 4 to match the camera units.
				CameraMotion.moveTo(intStack[intStackPointer + 3], speed, height << 2, (coord & 0x3fff) - SceneBase.y, (coord >> 14 & 0x3fff) - io.sceneBaseX, false, -53);
				return;
			}
			if (opcode == 5501) {
				intStackPointer -= 4;
				int coord = intStack[intStackPointer];
				int height = intStack[intStackPointer + 1];
				int speed = intStack[intStackPointer + 2];
				CameraTarget.lookAt(intStack[intStackPointer + 3], (coord >> 14 & 0x3fff) - io.sceneBaseX, (coord & 0x3fff) - SceneBase.y, speed, height << 2, -128);
				return;
			}
			// Starts a scripted camera spline. Each set must be below 2, and each start point must
			// have a following point, because point + 1 must be less than the point count. Fields
			// assigned before a later check throws keep their new values.
			if (opcode == 5502) {
				intStackPointer -= 6;
				int positionSet = intStack[intStackPointer];
				if (positionSet >= 2) {
					throw new RuntimeException();
				}
				ScriptedCamera.positionSet = positionSet;
				int positionPoint = intStack[intStackPointer + 1];
				// The path arrays store two rows per point, so length >> 1 gives the point count.
				if (positionPoint + 1 >= CameraPaths.paths[ScriptedCamera.positionSet].length >> 1) {
					throw new RuntimeException();
				}
				CameraSplines.positionPoint = positionPoint;
				CameraProgress.progress = 0;
				CameraSpeed.speed = intStack[intStackPointer + 2];
				CameraEasing.acceleration = intStack[intStackPointer + 3];
				int targetSet = intStack[intStackPointer + 4];
				if (targetSet >= 2) {
					throw new RuntimeException();
				}
				CameraTargetPath.targetSet = targetSet;
				int targetPoint = intStack[intStackPointer + 5];
				if (targetPoint + 1 >= CameraPaths.paths[CameraTargetPath.targetSet].length >> 1) {
					throw new RuntimeException();
				}
				CameraTargetPoint.targetPoint = targetPoint;
				ViewState.cameraMode = 3;
				return;
			}
			if (opcode == 5503) {
				ClientCommands.resetCamera(26061);
				return;
			}
			if (opcode == 5504) {
				intStackPointer -= 2;
				CameraAngle.set(126, intStack[intStackPointer], intStack[intStackPointer + 1], 0);
				return;
			}
			if (opcode == 5505) {
				// Angles are kept at 8 times script resolution, so they are shifted down by 3.
				intStack[intStackPointer++] = (int) ClientState.cameraPitch >> 3;
				return;
			}
			if (opcode == 5506) {
				intStack[intStackPointer++] = (int) CameraState.yaw >> 3;
				return;
			}
			if (opcode == 5507) {
				CameraEffects.reset((byte) 18);
				return;
			}
			if (opcode == 5508) {
				Camera.unlock(1);
				return;
			}
			if (opcode == 5509) {
				CameraMotion.reset((byte) 60);
				return;
			}
			if (opcode == 5510) {
				CameraLock.release(-86);
				return;
			}
			// Points the camera at the centre of a tile. The local tile is clamped to 0 through
			// the scene size inclusive. (local << 9) + 256 gives the tile centre, so local tile 10
			// becomes 5376.
			if (opcode == 5511) {
				int coord = intStack[--intStackPointer];
				int x = coord >> 14 & 0x3fff;
				int y = coord & 0x3fff;
				int localX = x - io.sceneBaseX;
				if (localX < 0) {
					localX = 0;
				} else if (localX >= MapIcon.sceneWidth) {
					localX = MapIcon.sceneWidth;
				}
				int localY = y - SceneBase.y;
				if (localY < 0) {
					localY = 0;
				} else if (localY >= Scene.sceneHeight) {
					localY = Scene.sceneHeight;
				}
				CameraFocus.focusX = (localX << 9) + 256;
				GraphicsLimits.focusY = (localY << 9) + 256;
				ViewState.cameraMode = 4;
				return;
			}
			if (opcode == 5512) {
				CameraReset.apply(0);
				return;
			}
		} else if (opcode < 5700) {
			// Credentials are popped before the state checks, so ignored calls still leave the
			// stack balanced. The call acts only in GameState 3 with no login or reconnect stage
			// running.
			if (opcode == 5600) {
				stringStackPointer -= 2;
				String username = stringStack[stringStackPointer];
				String password = stringStack[stringStackPointer + 1];
				int option = intStack[--intStackPointer];
				if (GameState.current != 3) {
					return;
				}
				if (ScriptedCamera.loginStage == 0 && Reconnect.stage == 0) {
					Login.username = username;
					LoginCredentials.password = password;
					LoginRequest.loginOption = option;
					LoginScreen.setStep(-22149, 6);
					return;
				}
				return;
			}
			if (opcode == 5601) {
				LoginFlow.cancel(-73);
				return;
			}
			if (opcode == 5602) {
				if (ScriptedCamera.loginStage == 0) {
					LoginResponse.secondaryCode = -2;
					LoginResponse.code = -2;
				}
				return;
			}
			if (opcode == 5603) {
				intStackPointer -= 4;
				if (GameState.current != 3) {
					return;
				}
				if (ScriptedCamera.loginStage == 0 && Reconnect.stage == 0) {
					// The first pushed value becomes the last argument.
					AccountCreation.submit(-125, intStack[intStackPointer + 1], intStack[intStackPointer + 2], intStack[intStackPointer + 3], intStack[intStackPointer]);
					return;
				}
				return;
			}
			if (opcode == 5604) {
				stringStackPointer--;
				if (GameState.current != 3) {
					return;
				}
				if (ScriptedCamera.loginStage == 0 && Reconnect.stage == 0) {
					NameCheck.check(Names.toHash(stringStack[stringStackPointer], 28484), 0);
					return;
				}
				return;
			}
			if (opcode == 5605) {
				stringStackPointer -= 2;
				if (GameState.current != 3) {
					return;
				}
				if (ScriptedCamera.loginStage == 0 && Reconnect.stage == 0) {
					ClientActions.submitName((byte) 104, Names.toHash(stringStack[stringStackPointer], 28484), stringStack[stringStackPointer + 1], false);
					return;
				}
				return;
			}
			if (opcode == 5606) {
				if (Reconnect.stage == 0) {
					LobbyRequests.status = -2;
				}
				return;
			}
			if (opcode == 5607) {
				intStack[intStackPointer++] = LoginResponse.code;
				return;
			}
			if (opcode == 5608) {
				intStack[intStackPointer++] = LoginQueue.position;
				return;
			}
			if (opcode == 5609) {
				intStack[intStackPointer++] = LobbyRequests.status;
				return;
			}
			if (opcode == 5610) {
				// Always pushes exactly 5 strings, padding with "" when fewer suggestions exist.
				// The suggestions are cleared afterwards, so they are consumed once.
				for (int index = 0; index < 5; index++) {
					stringStack[stringStackPointer++] = SearchData.nameSuggestions.length > index ? NameFormatter.format(21, SearchData.nameSuggestions[index]) : "";
				}
				SearchData.nameSuggestions = null;
				return;
			}
			if (opcode == 5611) {
				intStack[intStackPointer++] = LoginInfo.remaining;
				return;
			}
			if (opcode == 5612) {
				int option = intStack[--intStackPointer];
				if (GameState.current != 7) {
					return;
				}
				if (ScriptedCamera.loginStage == 0 && Reconnect.stage == 0) {
					// An open connection is closed before the login step changes.
					if (Connections.current != null) {
						Connections.current.close(3289650);
						Connections.current = null;
					}
					LoginRequest.loginOption = option;
					LoginScreen.setStep(-22149, 9);
					return;
				}
				return;
			}
			if (opcode == 5613) {
				intStack[intStackPointer++] = LoginResponse.code;
				return;
			}
			if (opcode == 5615) {
				stringStackPointer -= 2;
				String username = stringStack[stringStackPointer];
				String password = stringStack[stringStackPointer + 1];
				if (GameState.current != 3) {
					return;
				}
				if (ScriptedCamera.loginStage == 0 && Reconnect.stage == 0) {
					if (Connections.current != null) {
						Connections.current.close(3289650);
						Connections.current = null;
					}
					Login.username = username;
					LoginCredentials.password = password;
					LoginScreen.setStep(-22149, 5);
					return;
				}
				return;
			}
			if (opcode == 5616) {
				Logout.perform(1000000, false);
				return;
			}
			if (opcode == 5617) {
				intStack[intStackPointer++] = LoginResponse.secondaryCode;
				return;
			}
			if (opcode == 5618) {
				LoginMessages.show(false, true, intStack[--intStackPointer]);
				return;
			}
			if (opcode == 5619) {
				LoginMessages.show(true, true, intStack[--intStackPointer]);
				return;
			}
			if (opcode == 5620) {
				Credentials.load(false);
				if (SavedLogin.username != "" && SavedLogin.username != "") {
					intStack[intStackPointer++] = 1;
					return;
				}
				intStack[intStackPointer++] = 0;
				return;
			}
			if (opcode == 5621) {
				stringStackPointer -= 2;
				if (GameState.current != 3) {
					return;
				}
				if (ScriptedCamera.loginStage == 0 && Reconnect.stage == 0) {
					ClientActions.submitName((byte) 104, Names.toHash(stringStack[stringStackPointer], 28484), stringStack[stringStackPointer + 1], true);
					return;
				}
				return;
			}
			if (opcode == 5622) {
				PlatformRequest request = Platform.instance.openCacheFile(false, -25857, "3");
				// Polls every millisecond until the platform request leaves status 0. Status 2
				// means the open failed.
				while (request.status == 0) {
					Threads.sleep(-1, 1L);
				}
				if (request.status == 2) {
					throw new RuntimeException("Error opening file");
				}
				FileHandle file = (FileHandle) request.result;
				if (file.getFile((byte) 26).exists()) {
					Buffer buffer = new Buffer(50);
					try {
						file.read(buffer.data, 0, -20626, 50);
					} catch (IOException e) {}
				}
				// Errors while closing the file are ignored.
				try {
					file.close((byte) 106);
					return;
				} catch (Exception e) {
					return;
				}
			}
			if (opcode == 5623) {
				if (ClientCache.handle != null) {
					intStack[intStackPointer++] = 1;
					return;
				}
				intStack[intStackPointer++] = 0;
				return;
			}
			if (opcode == 5624) {
				intStack[intStackPointer++] = (int) (ClientInfo.uid >> 32);
				// The second value keeps only the low 16 bits of the uid.
				intStack[intStackPointer++] = (int) (ClientInfo.uid & 0xffffL);
				return;
			}
		} else if (opcode < 6100) {
			if (opcode == 6001) {
				// Brightness is clamped to 1 through 4. Like the other setters in this range, it
				// saves preferences and clears GameConfig.modified.
				int brightness = intStack[--intStackPointer];
				if (brightness < 1) {
					brightness = 1;
				}
				if (brightness > 4) {
					brightness = 4;
				}
				Preferences.instance.brightness = brightness;
				SceneRebuild.request(11);
				Preferences.instance.save(0, Platform.instance);
				GameConfig.modified = false;
				return;
			}
			if (opcode == 6002) {
				Preferences.instance.setRemoveRoofs(intStack[--intStackPointer] == 1, (byte) 89);
				SceneRebuild.request(11);
				SceneUpdate.apply((byte) -124);
				Preferences.instance.save(0, Platform.instance);
				GameConfig.modified = false;
				return;
			}
			if (opcode == 6003) {
				Preferences.instance.groundDecoration = intStack[--intStackPointer] == 1;
				SceneUpdate.apply((byte) -124);
				Preferences.instance.save(0, Platform.instance);
				GameConfig.modified = false;
				return;
			}
			if (opcode == 6005) {
				Preferences.instance.detailedTextures = intStack[--intStackPointer] == 1;
				SceneRebuild.request(11);
				Preferences.instance.save(0, Platform.instance);
				GameConfig.modified = false;
				return;
			}
			if (opcode == 6006) {
				Preferences.instance.idleAnimations = intStack[--intStackPointer] == 1;
				LocationSpawn.activeRenderer.setEnabled(!Preferences.instance.idleAnimations);
				Preferences.instance.save(0, Platform.instance);
				GameConfig.modified = false;
				return;
			}
			if (opcode == 6007) {
				Preferences.instance.particleSetting = intStack[--intStackPointer];
				Preferences.instance.save(0, Platform.instance);
				GameConfig.modified = false;
				return;
			}
			if (opcode == 6008) {
				Preferences.instance.flickeringLights = intStack[--intStackPointer] == 1;
				Preferences.instance.save(0, Platform.instance);
				GameConfig.modified = false;
				return;
			}
			if (opcode == 6009) {
				Preferences.instance.fog = intStack[--intStackPointer] == 1;
				SceneRebuild.request(11);
				Preferences.instance.save(0, Platform.instance);
				GameConfig.modified = false;
				return;
			}
			if (opcode == 6010) {
				Preferences.instance.characterShadows = intStack[--intStackPointer] == 1;
				Preferences.instance.save(0, Platform.instance);
				GameConfig.modified = false;
				return;
			}
			if (opcode == 6011) {
				int level = intStack[--intStackPointer];
				// Values outside 0 to 2 fall back to 0, not to the nearest bound.
				if (level < 0 || level > 2) {
					level = 0;
				}
				Preferences.instance.setAntiAliasing(Toolkits.current, (byte) -100, level);
				SceneRebuild.request(11);
				Preferences.instance.save(0, Platform.instance);
				GameConfig.modified = false;
				return;
			}
			if (opcode == 6012) {
				Preferences.instance.setStereo((byte) -88, intStack[--intStackPointer] == 1, Toolkits.current);
				Audio.restart(123);
				AudioOutput.reset((byte) 88);
				Preferences.instance.save(0, Platform.instance);
				GameConfig.modified = false;
				return;
			}
			if (opcode == 6014) {
				Preferences.instance.sceneryShadows = intStack[--intStackPointer] == 1;
				SceneRebuild.request(11);
				Preferences.instance.save(0, Platform.instance);
				GameConfig.modified = false;
				return;
			}
			if (opcode == 6015) {
				Preferences.instance.groundBlending = intStack[--intStackPointer] == 1;
				SceneRebuild.request(11);
				Preferences.instance.save(0, Platform.instance);
				GameConfig.modified = false;
				return;
			}
			if (opcode == 6016) {
				int level = intStack[--intStackPointer];
				if (level < 0 || level > 2) {
					level = 0;
				}
				Preferences.instance.waterDetail = level;
				RenderOptions.applySetting(Toolkits.current, (byte) 38);
				Preferences.instance.save(0, Platform.instance);
				return;
			}
			if (opcode == 6017) {
				Preferences.instance.lightingDetail = intStack[--intStackPointer] == 1;
				LightingUpdate.apply((byte) -127);
				Preferences.instance.save(0, Platform.instance);
				GameConfig.modified = false;
				return;
			}
			if (opcode == 6018) {
				int volume = intStack[--intStackPointer];
				if (volume < 0) {
					volume = 0;
				}
				if (volume > 127) {
					volume = 127;
				}
				Preferences.instance.soundEffectVolume = volume;
				Preferences.instance.save(0, Platform.instance);
				GameConfig.modified = false;
				return;
			}
			if (opcode == 6019) {
				int volume = intStack[--intStackPointer];
				if (volume < 0) {
					volume = 0;
				}
				if (volume > 255) {
					volume = 255;
				}
				// Music volume changes: rising from 0 restarts the current track, dropping to 0
				// stops it, and any other change adjusts the level. Nothing happens when the value
				// is unchanged.
				if (volume != Preferences.instance.musicVolume) {
					if (Preferences.instance.musicVolume == 0 && Music.currentTrack != -1) {
						ClientActions.playMusic(Resources.musicArchive, volume, 0, Music.currentTrack, false, 8956);
						MusicFade.fading = false;
					} else if (volume == 0) {
						MusicState.stop(-115);
						MusicFade.fading = false;
					} else {
						MusicPlayer.setVolume(volume, -1);
					}
					Preferences.instance.musicVolume = volume;
				}
				Preferences.instance.save(0, Platform.instance);
				GameConfig.modified = false;
				return;
			}
			if (opcode == 6020) {
				int volume = intStack[--intStackPointer];
				if (volume < 0) {
					volume = 0;
				}
				if (volume > 127) {
					volume = 127;
				}
				Preferences.instance.areaSoundVolume = volume;
				Preferences.instance.save(0, Platform.instance);
				GameConfig.modified = false;
				return;
			}
			if (opcode == 6021) {
				Preferences.instance.mapSceneryDetail = intStack[--intStackPointer] == 1;
				SceneUpdate.apply((byte) -124);
				return;
			}
			if (opcode == 6023) {
				int quality = intStack[--intStackPointer];
				int forced = 0;
				if (quality < 0) {
					quality = 0;
				}
				if (quality > 2) {
					quality = 2;
				}
				// Below 96 of reported memory, texture quality is forced to 0. The result pushed
				// is then 0, otherwise 1.
				if (Platform.maxMemory < 96) {
					quality = 0;
					forced = 1;
				}
				TextureQuality.set(quality, true);
				Preferences.instance.save(0, Platform.instance);
				GameConfig.modified = false;
				intStack[intStackPointer++] = forced != 0 ? 0 : 1;
				return;
			}
			if (opcode == 6024) {
				int level = intStack[--intStackPointer];
				if (level < 0 || level > 2) {
					level = 0;
				}
				Preferences.instance.performanceLevel = level;
				Preferences.instance.save(0, Platform.instance);
				return;
			}
			if (opcode == 6025) {
				int level = intStack[--intStackPointer];
				// The upper bound comes from the memory-dependent sample limit that 6134 reports.
				if (level < 0 || level > GraphicsLimits.maxSamples(Platform.maxMemory, -32769)) {
					level = 0;
				}
				Preferences.instance.sampleLevel = level;
				Preferences.instance.save(0, Platform.instance);
				GameConfig.modified = false;
				return;
			}
			if (opcode == 6027) {
				int enabled = intStack[--intStackPointer];
				if (enabled < 0 || enabled > 1) {
					enabled = 0;
				}
				SafeMode.set(enabled == 1, (byte) -92);
				return;
			}
			if (opcode == 6028) {
				Preferences.instance.chatEffects = intStack[--intStackPointer] != 0;
				Preferences.instance.save(0, Platform.instance);
				return;
			}
			if (opcode == 6029) {
				Preferences.instance.particleSetting = intStack[--intStackPointer];
				Preferences.instance.save(0, Platform.instance);
				return;
			}
			if (opcode == 6030) {
				Preferences.instance.hdTextures = intStack[--intStackPointer] != 0;
				Preferences.instance.save(0, Platform.instance);
				SceneRebuild.request(11);
				return;
			}
			if (opcode == 6031) {
				int level = intStack[--intStackPointer];
				// Invalid levels here fall back to 2. 6032 and 6033 do the same.
				if (level < 0 || level > 5) {
					level = 2;
				}
				RenderOptions.applySetting(level, (byte) 29);
				return;
			}
			if (opcode == 6032) {
				int level = intStack[--intStackPointer];
				if (level < 0 || level > 5) {
					level = 2;
				}
				Preferences.instance.skyboxDetail = level;
				Preferences.instance.save(0, Platform.instance);
				GameConfig.modified = false;
				return;
			}
			if (opcode == 6033) {
				int level = intStack[--intStackPointer];
				if (level < 0 || level > 4) {
					level = 2;
				}
				Preferences.instance.drawDistance = level;
				Preferences.instance.save(0, Platform.instance);
				return;
			}
			if (opcode == 6034) {
				Preferences.instance.ambientSounds = intStack[--intStackPointer] == 1;
				Preferences.instance.save(0, Platform.instance);
				Audio.restart(126);
				GameConfig.modified = false;
				return;
			}
			if (opcode == 6035) {
				Preferences.instance.terrainBlending = intStack[--intStackPointer] == 1;
				SceneRebuild.request(11);
				SceneUpdate.apply((byte) -124);
				return;
			}
			if (opcode == 6036) {
				int level = intStack[--intStackPointer];
				if (level < 0 || level > 2) {
					level = 0;
				}
				Preferences.instance.setBuildArea(false, level);
				Preferences.instance.save(0, Platform.instance);
				return;
			}
			if (opcode == 6037) {
				int volume = intStack[--intStackPointer];
				if (volume < 0) {
					volume = 0;
				}
				if (volume > 127) {
					volume = 127;
				}
				Preferences.instance.voiceVolume = volume;
				Preferences.instance.save(0, Platform.instance);
				GameConfig.modified = false;
				return;
			}
			if (opcode == 6038) {
				int volume = intStack[--intStackPointer];
				if (volume < 0) {
					volume = 0;
				}
				if (volume > 255) {
					volume = 255;
				}
				// The player is touched only while the theme track is playing. The new volume is
				// stored either way.
				if (volume != Preferences.instance.soundtrackVolume && Music.currentTrack == MusicTracks.themeTrack) {
					if (Preferences.instance.soundtrackVolume == 0) {
						ClientActions.playMusic(Resources.musicArchive, volume, 0, Music.currentTrack, false, 8956);
						MusicFade.fading = false;
					} else if (volume == 0) {
						MusicState.stop(-103);
						MusicFade.fading = false;
					} else {
						MusicPlayer.setVolume(volume, -1);
					}
				}
				Preferences.instance.soundtrackVolume = volume;
				Preferences.instance.save(0, Platform.instance);
				GameConfig.modified = false;
				return;
			}
			if (opcode == 6039) {
				int volume = intStack[--intStackPointer];
				// Out-of-range volume becomes 0 instead of being clamped. Preferences are saved
				// only when the value changes.
				if (volume > 255 || volume < 0) {
					volume = 0;
				}
				if (volume != Preferences.instance.interfaceVolume) {
					Preferences.instance.interfaceVolume = volume;
					Preferences.instance.save(0, Platform.instance);
					GameConfig.modified = false;
				}
				return;
			}
		} else if (opcode < 6200) {
			if (opcode == 6101) {
				intStack[intStackPointer++] = Preferences.instance.brightness;
				return;
			}
			if (opcode == 6102) {
				intStack[intStackPointer++] = Preferences.instance.isRemoveRoofs(Toolkits.current, true) ? 1 : 0;
				return;
			}
			if (opcode == 6103) {
				intStack[intStackPointer++] = Preferences.instance.groundDecoration ? 1 : 0;
				return;
			}
			if (opcode == 6105) {
				intStack[intStackPointer++] = Preferences.instance.detailedTextures ? 1 : 0;
				return;
			}
			if (opcode == 6106) {
				intStack[intStackPointer++] = Preferences.instance.idleAnimations ? 1 : 0;
				return;
			}
			if (opcode == 6107) {
				intStack[intStackPointer++] = Preferences.instance.particleSetting;
				return;
			}
			if (opcode == 6108) {
				intStack[intStackPointer++] = Preferences.instance.flickeringLights ? 1 : 0;
				return;
			}
			if (opcode == 6109) {
				intStack[intStackPointer++] = Preferences.instance.fog ? 1 : 0;
				return;
			}
			if (opcode == 6110) {
				intStack[intStackPointer++] = Preferences.instance.characterShadows ? 1 : 0;
				return;
			}
			if (opcode == 6111) {
				intStack[intStackPointer++] = Preferences.instance.getAntiAliasing(Toolkits.current, (byte) 91);
				return;
			}
			if (opcode == 6112) {
				intStack[intStackPointer++] = Preferences.instance.isStereo(false, Toolkits.current) ? 1 : 0;
				return;
			}
			if (opcode == 6114) {
				intStack[intStackPointer++] = Preferences.instance.sceneryShadows ? 1 : 0;
				return;
			}
			if (opcode == 6115) {
				intStack[intStackPointer++] = Preferences.instance.groundBlending ? 1 : 0;
				return;
			}
			if (opcode == 6116) {
				intStack[intStackPointer++] = Preferences.instance.waterDetail;
				return;
			}
			if (opcode == 6117) {
				intStack[intStackPointer++] = Preferences.instance.lightingDetail ? 1 : 0;
				return;
			}
			if (opcode == 6118) {
				intStack[intStackPointer++] = Preferences.instance.soundEffectVolume;
				return;
			}
			if (opcode == 6119) {
				intStack[intStackPointer++] = Preferences.instance.musicVolume;
				return;
			}
			if (opcode == 6120) {
				intStack[intStackPointer++] = Preferences.instance.areaSoundVolume;
				return;
			}
			if (opcode == 6121) {
				intStack[intStackPointer++] = LocationSpawn.activeRenderer.isHardware() ? 1 : 0;
				return;
			}
			if (opcode == 6123) {
				intStack[intStackPointer++] = HardwareInfo.getLevel(-1);
				return;
			}
			if (opcode == 6124) {
				intStack[intStackPointer++] = Preferences.instance.performanceLevel;
				return;
			}
			if (opcode == 6125) {
				intStack[intStackPointer++] = Preferences.instance.sampleLevel;
				return;
			}
			if (opcode == 6126) {
				intStack[intStackPointer++] = LocationSpawn.activeRenderer.supportsShadows() ? 1 : 0;
				return;
			}
			if (opcode == 6127) {
				intStack[intStackPointer++] = Preferences.instance.loadingScreen ? 1 : 0;
				return;
			}
			if (opcode == 6128) {
				intStack[intStackPointer++] = Preferences.instance.chatEffects ? 1 : 0;
				return;
			}
			if (opcode == 6129) {
				intStack[intStackPointer++] = Preferences.instance.particleSetting;
				return;
			}
			if (opcode == 6130) {
				intStack[intStackPointer++] = Preferences.instance.hdTextures ? 1 : 0;
				return;
			}
			if (opcode == 6131) {
				intStack[intStackPointer++] = Toolkits.current;
				return;
			}
			if (opcode == 6132) {
				intStack[intStackPointer++] = Preferences.instance.skyboxDetail;
				return;
			}
			if (opcode == 6133) {
				intStack[intStackPointer++] = Platform.instance.standalone && !Platform.instance.embedded ? 1 : 0;
				return;
			}
			if (opcode == 6134) {
				intStack[intStackPointer++] = GraphicsLimits.maxSamples(Platform.maxMemory, -32769);
				return;
			}
			if (opcode == 6135) {
				intStack[intStackPointer++] = Preferences.instance.drawDistance;
				return;
			}
			if (opcode == 6136) {
				intStack[intStackPointer++] = Preferences.instance.ambientSounds ? 1 : 0;
				return;
			}
			if (opcode == 6137) {
				// 1 when more than 256 MB of physical memory is reported (or it cannot be queried).
				int enoughMemory = 1;
				try {
					enoughMemory = jagmisc.getTotalPhysicalMemory() <= 268435456L ? 0 : 1;
				} catch (Throwable e) {}
				intStack[intStackPointer++] = enoughMemory != 0 ? 1 : 0;
				return;
			}
			if (opcode == 6138) {
				intStack[intStackPointer++] = Clock.benchmark(Toolkits.current, -21664, 200);
				return;
			}
			if (opcode == 6139) {
				intStack[intStackPointer++] = Preferences.instance.getToolkitLevel(Toolkits.current, true);
				return;
			}
			if (opcode == 6140) {
				int result = 0;
				if (ToolkitSupport.isSupported(Toolkits.current, -5) && Platform.maxMemory < 96) {
					result = 1;
				}
				intStack[intStackPointer++] = result;
				return;
			}
			if (opcode == 6141) {
				if (Platform.maxMemory < 96) {
					intStack[intStackPointer++] = 0;
					return;
				}
				intStack[intStackPointer++] = 2;
				return;
			}
			if (opcode == 6142) {
				intStack[intStackPointer++] = Preferences.instance.voiceVolume;
				return;
			}
			if (opcode == 6143) {
				intStack[intStackPointer++] = Preferences.instance.soundtrackVolume;
				return;
			}
			if (opcode == 6144) {
				intStack[intStackPointer++] = ClientFlags.lowMemory ? 1 : 0;
				return;
			}
			if (opcode == 6145) {
				intStack[intStackPointer++] = Preferences.instance.interfaceVolume;
				return;
			}
		} else if (opcode < 6300) {
			if (opcode == 6200) {
				intStackPointer -= 2;
				// The values are narrowed to short, so large inputs wrap. For example, 70000
				// becomes 4464. Non-positive results get the defaults.
				ZoomSettings.fixedNear = (short) intStack[intStackPointer];
				if (ZoomSettings.fixedNear <= 0) {
					ZoomSettings.fixedNear = 256;
				}
				ZoomDefaults.fixedFar = (short) intStack[intStackPointer + 1];
				if (ZoomDefaults.fixedFar <= 0) {
					ZoomDefaults.fixedFar = 205;
				}
				return;
			}
			if (opcode == 6201) {
				intStackPointer -= 2;
				ZoomLimits.resizableNear = (short) intStack[intStackPointer];
				if (ZoomLimits.resizableNear <= 0) {
					ZoomLimits.resizableNear = 256;
				}
				ZoomBounds.resizableFar = (short) intStack[intStackPointer + 1];
				if (ZoomBounds.resizableFar <= 0) {
					ZoomBounds.resizableFar = 320;
				}
				return;
			}
			if (opcode == 6202) {
				intStackPointer -= 4;
				ViewportSize.minWidth = (short) intStack[intStackPointer];
				if (ViewportSize.minWidth <= 0) {
					ViewportSize.minWidth = 1;
				}
				Viewport.maxWidth = (short) intStack[intStackPointer + 1];
				if (Viewport.maxWidth <= 0) {
					// 0 or a negative value means no limit (32767, the largest short). A maximum
					// below the minimum is raised to it.
					Viewport.maxWidth = 32767;
				} else if (Viewport.maxWidth < ViewportSize.minWidth) {
					Viewport.maxWidth = ViewportSize.minWidth;
				}
				ViewportHeight.minHeight = (short) intStack[intStackPointer + 2];
				if (ViewportHeight.minHeight <= 0) {
					ViewportHeight.minHeight = 1;
				}
				ViewportLimits.maxHeight = (short) intStack[intStackPointer + 3];
				if (ViewportLimits.maxHeight <= 0) {
					ViewportLimits.maxHeight = 32767;
					return;
				}
				if (ViewportLimits.maxHeight < ViewportHeight.minHeight) {
					ViewportLimits.maxHeight = ViewportHeight.minHeight;
				}
				return;
			}
			if (opcode == 6203) {
				ViewportLayout.compute(false, 0, 0, GameFrame.instance.width, (byte) -112, GameFrame.instance.height);
				intStack[intStackPointer++] = LayoutResult.width;
				intStack[intStackPointer++] = LayoutSize.height;
				return;
			}
			if (opcode == 6204) {
				intStack[intStackPointer++] = ZoomLimits.resizableNear;
				intStack[intStackPointer++] = ZoomBounds.resizableFar;
				return;
			}
			if (opcode == 6205) {
				intStack[intStackPointer++] = ZoomSettings.fixedNear;
				intStack[intStackPointer++] = ZoomDefaults.fixedFar;
				return;
			}
		} else if (opcode < 6400) {
			if (opcode == 6300) {
				// Whole minutes since the epoch. The current count fits in an int.
				intStack[intStackPointer++] = (int) (Clock.currentTimeMillis(0) / 60000L);
				return;
			}
			if (opcode == 6301) {
				// Whole days since the epoch minus a fixed offset. 6302 subtracts the same offset,
				// so the two results compare directly.
				intStack[intStackPointer++] = (int) (Clock.currentTimeMillis(0) / 86400000L) - 11745;
				return;
			}
			// Converts a day, a month and a year into the same day count that 6301 returns. The
			// month goes straight to Calendar.set, so it is zero-based there.
			if (opcode == 6302) {
				intStackPointer -= 3;
				int day = intStack[intStackPointer];
				int month = intStack[intStackPointer + 1];
				int year = intStack[intStackPointer + 2];
				calendar.clear();
				// Calendar field 11 is HOUR_OF_DAY. Setting local noon keeps the instant at least
				// 12 hours from midnight, so the timezone offset cannot move it into a
				// neighbouring day.
				calendar.set(11, 12);
				calendar.set(year, month, day);
				int days = (int) (calendar.getTime().getTime() / 86400000L) - 11745;
				// Before 1970 the millisecond value is negative, and Java division rounds toward
				// zero rather than down. The decrement restores the floor. For example, noon on 31
				// Dec 1969 UTC is -43,200,000 ms, which divides to 0, and the decrement gives -1
				// before the offset is applied.
				if (year < 1970) {
					days--;
				}
				intStack[intStackPointer++] = days;
				return;
			}
			if (opcode == 6303) {
				calendar.clear();
				calendar.setTime(new Date(Clock.currentTimeMillis(0)));
				intStack[intStackPointer++] = calendar.get(1);
				return;
			}
			// Leap-year test. Years before 1582 use the every-fourth-year rule. Later years also
			// drop centuries not divisible by 400, so 1900 gives 0 and 2000 gives 1. Negative
			// years are shifted by one, so -1 counts as leap.
			if (opcode == 6304) {
				int year = intStack[--intStackPointer];
				int leap = 1;
				if (year < 0) {
					// Java's % keeps the sign of the dividend. (year + 1) % 4 is still 0 for
					// multiples such as -5 + 1 = -4.
					leap = (year + 1) % 4 != 0 ? 0 : 1;
				} else if (year < 1582) {
					leap = year % 4 != 0 ? 0 : 1;
				} else if (year % 4 != 0) {
					leap = 0;
				} else if (year % 100 != 0) {
					leap = 1;
				} else if (year % 400 != 0) {
					leap = 0;
				}
				intStack[intStackPointer++] = leap != 0 ? 1 : 0;
				return;
			}
		} else if (opcode < 6500) {
			if (opcode == 6405) {
				intStack[intStackPointer++] = CameraSplines.isActive((byte) 41) ? 1 : 0;
				return;
			}
			if (opcode == 6406) {
				intStack[intStackPointer++] = LightingUpdate.isEnabled(-1707434588) ? 1 : 0;
				return;
			}
		} else if (opcode < 6600) {
			if (opcode == 6500) {
				if (GameState.current == 7 && ScriptedCamera.loginStage == 0 && Reconnect.stage == 0) {
					if (LobbyState.requested) {
						intStack[intStackPointer++] = 0;
						return;
					}
					// Returns 1 when a request was sent within the last second. Otherwise it sends
					// one and returns 0. It also returns 0 while a request is already pending.
					if (NameCodec.lastRequestTime > Clock.currentTimeMillis(0) - 1000L) {
						intStack[intStackPointer++] = 1;
						return;
					}
					LobbyState.requested = true;
					ItemSlotRenderer.showMessage((byte) 118, Clock.lobbyPacket);
					Output.stream.writeInt(-1, PrivateMessagePackets.requestCode);
					intStack[intStackPointer++] = 0;
					return;
				}
				intStack[intStackPointer++] = 1;
				return;
			}
			if (opcode == 6501) {
				// Pushes a fixed shape of 5 ints and 3 strings, with defaults when the list is
				// empty. An index of -1 marks the end.
				WorldEntry world = WorldList.first(65536);
				if (world != null) {
					intStack[intStackPointer++] = world.index;
					intStack[intStackPointer++] = world.id;
					stringStack[stringStackPointer++] = world.activity;
					Country country = world.getLocation(1);
					intStack[intStackPointer++] = country.flag;
					stringStack[stringStackPointer++] = country.name;
					intStack[intStackPointer++] = world.population;
					intStack[intStackPointer++] = world.flags;
					stringStack[stringStackPointer++] = world.host;
					return;
				}
				intStack[intStackPointer++] = -1;
				intStack[intStackPointer++] = 0;
				stringStack[stringStackPointer++] = "";
				intStack[intStackPointer++] = 0;
				stringStack[stringStackPointer++] = "";
				intStack[intStackPointer++] = 0;
				intStack[intStackPointer++] = 0;
				stringStack[stringStackPointer++] = "";
				return;
			}
			if (opcode == 6502) {
				WorldEntry world = WorldIterator.next(10);
				if (world != null) {
					intStack[intStackPointer++] = world.index;
					intStack[intStackPointer++] = world.id;
					stringStack[stringStackPointer++] = world.activity;
					Country country = world.getLocation(1);
					intStack[intStackPointer++] = country.flag;
					stringStack[stringStackPointer++] = country.name;
					intStack[intStackPointer++] = world.population;
					intStack[intStackPointer++] = world.flags;
					stringStack[stringStackPointer++] = world.host;
					return;
				}
				intStack[intStackPointer++] = -1;
				intStack[intStackPointer++] = 0;
				stringStack[stringStackPointer++] = "";
				intStack[intStackPointer++] = 0;
				stringStack[stringStackPointer++] = "";
				intStack[intStackPointer++] = 0;
				intStack[intStackPointer++] = 0;
				stringStack[stringStackPointer++] = "";
				return;
			}
			if (opcode == 6503) {
				int worldId = intStack[--intStackPointer];
				String text = stringStack[--stringStackPointer];
				// World switching is attempted only in GameState 7 with no login or reconnect
				// stage running. Otherwise 0 is pushed.
				if (GameState.current == 7 && ScriptedCamera.loginStage == 0 && Reconnect.stage == 0) {
					intStack[intStackPointer++] = WorldSwitch.request(40000, worldId, text) ? 1 : 0;
					return;
				}
				intStack[intStackPointer++] = 0;
				return;
			}
			if (opcode == 6504) {
				Preferences.instance.favouriteWorld = intStack[--intStackPointer];
				Preferences.instance.save(0, Platform.instance);
				return;
			}
			if (opcode == 6505) {
				intStack[intStackPointer++] = Preferences.instance.favouriteWorld;
				return;
			}
			if (opcode == 6506) {
				// Same shape as 6501 but without the index: 4 ints and 3 strings.
				WorldEntry world = TradeChatSettings.findWorld(intStack[--intStackPointer], (byte) 67);
				if (world != null) {
					intStack[intStackPointer++] = world.id;
					stringStack[stringStackPointer++] = world.activity;
					Country country = world.getLocation(1);
					intStack[intStackPointer++] = country.flag;
					stringStack[stringStackPointer++] = country.name;
					intStack[intStackPointer++] = world.population;
					intStack[intStackPointer++] = world.flags;
					stringStack[stringStackPointer++] = world.host;
					return;
				}
				intStack[intStackPointer++] = -1;
				stringStack[stringStackPointer++] = "";
				intStack[intStackPointer++] = 0;
				stringStack[stringStackPointer++] = "";
				intStack[intStackPointer++] = 0;
				intStack[intStackPointer++] = 0;
				stringStack[stringStackPointer++] = "";
				return;
			}
			if (opcode == 6507) {
				intStackPointer -= 4;
				int target = intStack[intStackPointer];
				boolean primary = intStack[intStackPointer + 1] == 1;
				LobbyRequests.send(intStack[intStackPointer + 2], target, intStack[intStackPointer + 3] == 1, primary, -116);
				return;
			}
			if (opcode == 6508) {
				LobbyActions.refresh(-108);
				return;
			}
			if (opcode == 6509) {
				if (GameState.current != 7) {
					return;
				}
				LobbyFlags.autoRefresh = intStack[--intStackPointer] == 1;
				return;
			}
			if (opcode == 6510) {
				intStack[intStackPointer++] = MusicState.count;
				return;
			}
		} else if (opcode < 6700) {
			if (opcode == 6600) {
				Preferences.instance.lobbyMusic = intStack[--intStackPointer] == 1;
				Preferences.instance.save(0, Platform.instance);
				return;
			}
			if (opcode == 6601) {
				intStack[intStackPointer++] = Preferences.instance.lobbyMusic ? 1 : 0;
				return;
			}
		} else if (opcode < 6800 && InterfaceMode.current == InterfaceModes.standard) {
			if (opcode == 6700) {
				int count = OpenInterfaces.list.size(-5643);
				// An open modal counts as one extra interface and is reported at index 0 by 6701.
				if (Viewport.modalInterface != -1) {
					count++;
				}
				intStack[intStackPointer++] = count;
				return;
			}
			if (opcode == 6701) {
				int index = intStack[--intStackPointer];
				if (Viewport.modalInterface != -1) {
					if (index == 0) {
						intStack[intStackPointer++] = Viewport.modalInterface;
						return;
					}
					index--;
				}
				SubInterface entry = (SubInterface) OpenInterfaces.list.first(-44);
				// Walks the open-interface list index times. The index must be below the count
				// from 6700.
				while (index-- > 0) {
					entry = (SubInterface) OpenInterfaces.list.next(0);
				}
				intStack[intStackPointer++] = entry.id;
				return;
			}
			if (opcode == 6702) {
				int interfaceId = intStack[--intStackPointer];
				if (Resources.interfaces[interfaceId] == null) {
					stringStack[stringStackPointer++] = "";
					return;
				}
				String verb = Resources.interfaces[interfaceId][0].targetVerb;
				if (verb == null) {
					stringStack[stringStackPointer++] = "";
					return;
				}
				// Returns the verb up to the first ':' (char 58). The verb must contain one,
				// because indexOf returns -1 otherwise.
				stringStack[stringStackPointer++] = verb.substring(0, verb.indexOf(58));
				return;
			}
			if (opcode == 6703) {
				int interfaceId = intStack[--intStackPointer];
				if (Resources.interfaces[interfaceId] == null) {
					intStack[intStackPointer++] = 0;
					return;
				}
				intStack[intStackPointer++] = Resources.interfaces[interfaceId].length;
				return;
			}
			if (opcode == 6704) {
				intStackPointer -= 2;
				int interfaceId = intStack[intStackPointer];
				int componentIndex = intStack[intStackPointer + 1];
				if (Resources.interfaces[interfaceId] == null) {
					stringStack[stringStackPointer++] = "";
					return;
				}
				String verb = Resources.interfaces[interfaceId][componentIndex].targetVerb;
				if (verb == null) {
					stringStack[stringStackPointer++] = "";
					return;
				}
				stringStack[stringStackPointer++] = verb;
				return;
			}
			if (opcode == 6705) {
				intStackPointer -= 2;
				int interfaceId = intStack[intStackPointer];
				int componentIndex = intStack[intStackPointer + 1];
				if (Resources.interfaces[interfaceId] == null) {
					intStack[intStackPointer++] = 0;
					return;
				}
				intStack[intStackPointer++] = Resources.interfaces[interfaceId][componentIndex].actionMask;
				return;
			}
			if (opcode == 6706) {
				return;
			}
			// Opcodes 6707 to 6716 invoke component actions 1 to 10.
			if (opcode == 6707) {
				intStackPointer -= 3;
				int interfaceId = intStack[intStackPointer];
				int componentIndex = intStack[intStackPointer + 1];
				// The component id packs the interface in the high 16 bits and the component index
				// in the low 16 bits.
				ComponentActions.invoke(1, 2, intStack[intStackPointer + 2], "", interfaceId << 16 | componentIndex);
				return;
			}
			if (opcode == 6708) {
				intStackPointer -= 3;
				int interfaceId = intStack[intStackPointer];
				int componentIndex = intStack[intStackPointer + 1];
				ComponentActions.invoke(2, 2, intStack[intStackPointer + 2], "", interfaceId << 16 | componentIndex);
				return;
			}
			if (opcode == 6709) {
				intStackPointer -= 3;
				int interfaceId = intStack[intStackPointer];
				int componentIndex = intStack[intStackPointer + 1];
				ComponentActions.invoke(3, 2, intStack[intStackPointer + 2], "", interfaceId << 16 | componentIndex);
				return;
			}
			if (opcode == 6710) {
				intStackPointer -= 3;
				int interfaceId = intStack[intStackPointer];
				int componentIndex = intStack[intStackPointer + 1];
				ComponentActions.invoke(4, 2, intStack[intStackPointer + 2], "", interfaceId << 16 | componentIndex);
				return;
			}
			if (opcode == 6711) {
				intStackPointer -= 3;
				int interfaceId = intStack[intStackPointer];
				int componentIndex = intStack[intStackPointer + 1];
				ComponentActions.invoke(5, 2, intStack[intStackPointer + 2], "", interfaceId << 16 | componentIndex);
				return;
			}
			if (opcode == 6712) {
				intStackPointer -= 3;
				int interfaceId = intStack[intStackPointer];
				int componentIndex = intStack[intStackPointer + 1];
				ComponentActions.invoke(6, 2, intStack[intStackPointer + 2], "", interfaceId << 16 | componentIndex);
				return;
			}
			if (opcode == 6713) {
				intStackPointer -= 3;
				int interfaceId = intStack[intStackPointer];
				int componentIndex = intStack[intStackPointer + 1];
				ComponentActions.invoke(7, 2, intStack[intStackPointer + 2], "", interfaceId << 16 | componentIndex);
				return;
			}
			if (opcode == 6714) {
				intStackPointer -= 3;
				int interfaceId = intStack[intStackPointer];
				int componentIndex = intStack[intStackPointer + 1];
				ComponentActions.invoke(8, 2, intStack[intStackPointer + 2], "", interfaceId << 16 | componentIndex);
				return;
			}
			if (opcode == 6715) {
				intStackPointer -= 3;
				int interfaceId = intStack[intStackPointer];
				int componentIndex = intStack[intStackPointer + 1];
				ComponentActions.invoke(9, 2, intStack[intStackPointer + 2], "", interfaceId << 16 | componentIndex);
				return;
			}
			if (opcode == 6716) {
				intStackPointer -= 3;
				int interfaceId = intStack[intStackPointer];
				int componentIndex = intStack[intStackPointer + 1];
				ComponentActions.invoke(10, 2, intStack[intStackPointer + 2], "", interfaceId << 16 | componentIndex);
				return;
			}
			if (opcode == 6717) {
				intStackPointer -= 3;
				// Finds the component by packed id and slot, then fires its events with the target
				// mask and ops from its settings.
				Component component = Components.find(intStack[intStackPointer] << 16 | intStack[intStackPointer + 1], -1, intStack[intStackPointer + 2]);
				ChannelMember.resetState((byte) -62);
				ComponentSettings settings = client.getComponentSettings(component);
				ComponentEvents.trigger(component, settings.targetMask, (byte) 94, settings.getOps(false));
				return;
			}
		} else if (opcode < 6900) {
			if (opcode == 6800) {
				int structId = intStack[--intStackPointer];
				Struct struct = GameConfig.structs.get(structId, (byte) 13);
				if (struct.name == null) {
					stringStack[stringStackPointer++] = "";
					return;
				}
				stringStack[stringStackPointer++] = struct.name;
				return;
			}
			if (opcode == 6801) {
				int structId = intStack[--intStackPointer];
				Struct struct = GameConfig.structs.get(structId, (byte) 13);
				intStack[intStackPointer++] = struct.category;
				return;
			}
			if (opcode == 6802) {
				int structId = intStack[--intStackPointer];
				Struct struct = GameConfig.structs.get(structId, (byte) 13);
				intStack[intStackPointer++] = struct.value;
				return;
			}
			if (opcode == 6803) {
				int structId = intStack[--intStackPointer];
				Struct struct = GameConfig.structs.get(structId, (byte) 13);
				intStack[intStackPointer++] = struct.flags;
				return;
			}
			if (opcode == 6804) {
				intStackPointer -= 2;
				int structId = intStack[intStackPointer];
				int paramId = intStack[intStackPointer + 1];
				ParamDef param = ParamDefs.loader.get(paramId, -3934);
				// The parameter's type decides which stack gets the value, and its default is used
				// when the struct lacks the parameter.
				if (param.isString(-120)) {
					stringStack[stringStackPointer++] = GameConfig.structs.get(structId, (byte) 13).getString(param.defaultString, (byte) 125, paramId);
					return;
				}
				intStack[intStackPointer++] = GameConfig.structs.get(structId, (byte) 13).getInt(param.defaultInt, paramId, (byte) 72);
				return;
			}
		} else if (opcode < 7000) {
			if (opcode == 6900) {
				intStack[intStackPointer++] = ChatRestrictions.restricted && !ChatRestrictionOverride.lifted ? 1 : 0;
				return;
			}
			if (opcode == 6901) {
				intStack[intStackPointer++] = AccountInfo.memberDays;
				return;
			}
			if (opcode == 6902) {
				intStack[intStackPointer++] = AccountStatus.recoveryDays;
				return;
			}
			if (opcode == 6903) {
				intStack[intStackPointer++] = AccountMessages.unreadCount;
				return;
			}
			if (opcode == 6904) {
				intStack[intStackPointer++] = AccountFlags.lastLoginDays;
				return;
			}
			if (opcode == 6905) {
				String name = "";
				if (Account.current != null) {
					if (Account.current.displayName != null) {
						name = (String) Account.current.displayName;
					} else {
						name = NameCodec.decodeName(Account.current.nameHash, (byte) 7);
					}
				}
				stringStack[stringStackPointer++] = name;
				return;
			}
			if (opcode == 6906) {
				intStack[intStackPointer++] = QuickChatPackets.lastStatus;
				return;
			}
			if (opcode == 6907) {
				intStack[intStackPointer++] = CameraState.accountValue;
				return;
			}
			if (opcode == 6908) {
				intStack[intStackPointer++] = AccountBilling.creditDays;
				return;
			}
			if (opcode == 6909) {
				intStack[intStackPointer++] = AccountOptions.emailRegistered ? 1 : 0;
				return;
			}
			if (opcode == 6910) {
				intStack[intStackPointer++] = FileHandle.statusCode;
				return;
			}
			if (opcode == 6911) {
				intStack[intStackPointer++] = AccountNotices.value;
				return;
			}
			if (opcode == 6912) {
				intStack[intStackPointer++] = Camera.statusValue;
				return;
			}
		} else if (opcode < 7100) {
			if (opcode == 7000) {
				int level = Preferences.instance.getPresetLevel(2);
				// Records the current toolkit as the saved one and pushes it, followed by the
				// preset level read beforehand.
				intStack[intStackPointer++] = Preferences.instance.savedToolkit = Toolkits.current;
				intStack[intStackPointer++] = level;
				SceneRebuild.request(11);
				Preferences.instance.save(0, Platform.instance);
				GameConfig.modified = false;
				return;
			}
			if (opcode == 7001) {
				Preferences.instance.applyMinimumPreset(18493);
				SceneRebuild.request(11);
				Preferences.instance.save(0, Platform.instance);
				GameConfig.modified = false;
				return;
			}
			if (opcode == 7002) {
				Preferences.instance.applyLowPreset(false);
				SceneRebuild.request(11);
				Preferences.instance.save(0, Platform.instance);
				GameConfig.modified = false;
				return;
			}
			if (opcode == 7003) {
				Preferences.instance.applyMediumPreset(-12451);
				SceneRebuild.request(11);
				Preferences.instance.save(0, Platform.instance);
				GameConfig.modified = false;
				return;
			}
			if (opcode == 7004) {
				Preferences.instance.applyHighPreset(1);
				SceneRebuild.request(11);
				Preferences.instance.save(0, Platform.instance);
				GameConfig.modified = false;
				return;
			}
			if (opcode == 7005) {
				Preferences.instance.presetState = 0;
				Preferences.instance.save(0, Platform.instance);
				GameConfig.modified = false;
				return;
			}
			if (opcode == 7006) {
				// Flags only the saved toolkit, and only for toolkits 1 to 3.
				if (Preferences.instance.savedToolkit == 2) {
					Preferences.instance.toolkitTwoFlagged = true;
					return;
				}
				if (Preferences.instance.savedToolkit == 1) {
					Preferences.instance.toolkitOneFlagged = true;
					return;
				}
				if (Preferences.instance.savedToolkit == 3) {
					Preferences.instance.toolkitThreeFlagged = true;
				}
				return;
			}
			if (opcode == 7007) {
				intStack[intStackPointer++] = Preferences.instance.presetState;
				return;
			}
			if (opcode == 7008) {
				// Toolkit 0 with less than 96 of memory reports 2. Every other case reports 4.
				if (Toolkits.current == 0 && Platform.maxMemory < 96) {
					intStack[intStackPointer++] = 2;
					return;
				}
				intStack[intStackPointer++] = 4;
				return;
			}
		}
		// Reached for opcodes with no branch. It is also reached for 6700 to 6799 when the
		// interface mode is not standard. The exception message is the opcode number.
		throw new IllegalStateException(String.valueOf(opcode));
	}

	// Moves the component to the end of its interface's draw order.
	private static final void moveComponentToTop(int componentId) {
		Component component = ComponentLookup.find(componentId, (byte) 71);
		if (component != null) {
			// The interface id is the high 16 bits of the component id, using an unsigned shift.
			int interfaceId = componentId >>> 16;
			Component[] order = ComponentOrder.orders[interfaceId];
			// On first use the order is copied from the interface's own component array, so the
			// original array is not reordered.
			if (order == null) {
				Component[] components = Resources.interfaces[interfaceId];
				int length = components.length;
				order = ComponentOrder.orders[interfaceId] = new Component[length];
				ArrayUtil.copy(components, 0, order, 0, components.length);
			}
			int index;
			for (index = 0; index < order.length && order[index] != component; index++) {}
			// Returns without change when the component is not in the order array.
			if (index >= order.length) {
				return;
			}
			// Shifts later entries left by one and puts the component last. For example, [A, B, C,
			// D] with B moved gives [A, C, D, B].
			ArrayUtil.copy(order, index + 1, order, index, order.length - index - 1);
			order[order.length - 1] = component;
			return;
		}
	}
}
