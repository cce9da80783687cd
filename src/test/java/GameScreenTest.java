import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Canvas;
import org.junit.Test;

/** The game screen that the stand-in opens after a game login: its inventory, options and preferences. */
public class GameScreenTest {
	private static final int ROOT = 548;

	/** In the game, with the screen's interfaces, scripts, items and models from the server. */
	static void enterGame() throws Exception {
		ActionController.initAssets((byte) 52, null, null, TestServer.archive(3, ROOT), null);
		for (int script = 2400; script <= 2413; script++) {
			Archive12Ref.archive12 = TestServer.archive(12, script);
		}
		KeyTable.keyOwner = new ModelCache(null, 0, true, null, TestServer.archive(19, 0), TestServer.archive(7, 910));
		FractalRenderer.palette = new int[16];
		Archives.mapArchive = TestServer.archive(5, -1);
		// the NPCs that come in the same updates
		SpotRefs.spotTypes = new SpotTypeLoader(null, 0, true, TestServer.archive(18, 0), TestServer.archive(7, -1));
		SoundState.bufferPool = new NodeCache(64);
		// the audio, into which the screen starts its song as it opens (3201)
		CaptureMixer.startAudio();
		TestServer.login(6);
		// the canvas of the fixed window, at whose size the screen is laid out as it opens
		TileRenderer3.cullMode = 765;
		CanvasHeight.height = 503;
		SphereMapEffect.pendingState = 10;
		ProgramUtil.activeGroupId = -1;
		for (int tick = 0; (ProgramUtil.activeGroupId != ROOT || DefinitionStore.lookup(93, false, 27628) == null) && tick < 300; tick++) {
			while (MemoryCleaner.poll(-38)) {
			}
			Thread.sleep(10);
		}
	}

	/** Runs the script events queued so far. */
	private static void runEvents() {
		for (ActionEvent2 event = (ActionEvent2) WidgetEventQueue.events.poll(0); event != null; event = (ActionEvent2) WidgetEventQueue.events.poll(0)) {
				ScriptInterpreter.loadScript(event);
		}
	}

	@Test
	public void anItemDroppedOnAnotherSlotComesBackThere() throws Exception {
		enterGame();
		DefinitionStore.transmit();
		runEvents();
		// the inventory listener put the stand-in's items in the slot components, with their options
		ObjectDefinition first = ComponentLookup.find(ROOT << 16 | 7, (byte) 71);
		ObjectDefinition fourth = ComponentLookup.find(ROOT << 16 | 10, (byte) 71);
		assertEquals(10, first.varbitIndex);
		assertEquals(-1, fourth.varbitIndex);
		assertEquals("Red block", first.description);
		assertEquals("Hold", first.actions[0]);

		// the drag code's drop of the first slot on the fourth: the stand-in sends the inventory back
		Keyboard.instance = new Keyboard(new Canvas());
		Transform.drop(first, fourth, (byte) 70);
		TestServer.poll(() -> DefinitionStore.lookup(93, false, 27628).frameIds[3] == 10);
		DefinitionStore.transmit();
		runEvents();
		assertEquals(-1, first.varbitIndex);
		assertEquals(10, fourth.varbitIndex);
		assertEquals("Red block", fourth.description);
	}

	@Test
	public void anOptionIsSavedAndRestoredAtTheNextStart() throws Exception {
		enterGame();
		// the option "Select" of the button "Bright 3" runs its script: op 6001 with 3
		CacheUtil.handleMenuAction(1, 2, -1, "", ROOT << 16 | 29);
		assertEquals(3, Preferences.instance.brightness);
		Preferences.load(Platform.instance);
		assertEquals(3, Preferences.instance.brightness);
	}

	@Test
	public void theBrightnessButtonsLightTheSceneDifferently() throws Exception {
		enterGame();
		Canvas canvas = new Canvas();
		canvas.setSize(64, 48);
		LocationSpawn.activeRenderer = ToolkitFactory.create((byte) 61, 0, canvas, 0, CacheHolder2.cachedData, ShaderSources.loader);
		int[][] lit = new int[5][];
		for (int level = 1; level <= 4; level += 3) {
			// "Bright 1", then "Bright 4": op 6001, then a frame's scene light and the tree's model lit by it
			CacheUtil.handleMenuAction(1, 2, -1, "", ROOT << 16 | 26 + level);
			BaseState.prepareScene((byte) 96);
			Model4 tree = (Model4) LocationSpawn.activeRenderer.createModel(ModelLoader4.load(TestServer.archive(7, 101), 101, 0, 0), 0x10000, 0, 64, 768);
			tree.setFogDepth(0);
			lit[level] = tree.faceColorA;
		}
		assertFalse(java.util.Arrays.equals(lit[1], lit[4]));
	}

	@Test
	public void theOpenGlButtonFallsBackToThePureJavaToolkit() throws Exception {
		enterGame();
		Canvas canvas = new Canvas();
		canvas.setSize(64, 48);
		AbstractWidget.canvas = canvas;
		// op 6031 with 1 (OpenGL), then 7000 keeps the toolkit that runs
		CacheUtil.handleMenuAction(1, 2, -1, "", ROOT << 16 | 21);
		assertEquals(0, RendererInfo.type);
		assertTrue(LocationSpawn.activeRenderer instanceof PixelRenderer);
		assertEquals(0, Preferences.instance.savedToolkit);
	}

	@Test
	public void theWindowButtonsShowTheModeInUseAndFullScreenWithoutItsSizeLeavesTheWindow() throws Exception {
		enterGame();
		FixedWidth.width = 765;
		FixedHeight.height = 503;
		java.awt.Panel window = new java.awt.Panel();
		window.setSize(765, 503);
		Canvas canvas = new Canvas();
		window.add(canvas);
		GameShell.container = window;
		AbstractWidget.canvas = canvas;
		LocationSpawn.activeRenderer = ToolkitFactory.create((byte) 61, 0, canvas, 0, CacheHolder2.cachedData, ShaderSources.loader);
		ObjectDefinition status = ComponentLookup.find(ROOT << 16 | 20, (byte) 71);
		// "Fixed", then "Resizable" in a window of the fixed size: the status line's 5306
		CacheUtil.handleMenuAction(1, 2, -1, "", ROOT << 16 | 24);
		assertTrue(status.title, status.title.contains("window 1,"));
		CacheUtil.handleMenuAction(1, 2, -1, "", ROOT << 16 | 25);
		assertTrue(status.title, status.title.contains("window 2,"));
		// "Full screen" on a screen without a mode of 1024 x 768 (none here): the window as it was
		CacheUtil.handleMenuAction(1, 2, -1, "", ROOT << 16 | 26);
		assertTrue(status.title, status.title.contains("window 2,"));
		assertEquals(window, canvas.getParent());
		assertEquals(765, canvas.getWidth());
		// "Resizable" in a window made 1000 x 700: the screen is laid out again at that size, the
		// scene taking what the side panel (at the right edge) and the chat panel leave
		window.setSize(1000, 700);
		CacheUtil.handleMenuAction(1, 2, -1, "", ROOT << 16 | 25);
		ObjectDefinition scene = ComponentLookup.find(ROOT << 16 | 1, (byte) 71);
		assertEquals(1000 - 253, scene.ruleIndex);
		assertEquals(700 - 169, scene.brightness);
		assertEquals(1000 - 253, ComponentLookup.find(ROOT << 16 | 4, (byte) 71).previewIndex);
		// "Fixed": the screen as it was
		CacheUtil.handleMenuAction(1, 2, -1, "", ROOT << 16 | 24);
		assertEquals(512, scene.ruleIndex);
	}

	@Test
	public void theWorldMapOpensDrawsItsAreaAndCloses() throws Exception {
		Canvas canvas = new Canvas();
		canvas.setSize(765, 503);
		SoftwareRenderer2 toolkit = (SoftwareRenderer2) ToolkitFactory.create((byte) 0, 0, canvas, 0, null, null);
		LocationSpawn.activeRenderer = toolkit;
		GroupCache config = TestServer.archive(2, -1);
		SceneRenderer2.cachedSource = config;
		UnderlayRefs.underlayTypes = new AssetCache(null, 0, config);
		CacheEntry2.sharedBuffer = new ClanSettings(null, 0, config);
		NpcRefs.npcTypes = new NpcTypeLoader(null, 0, true, TestServer.archive(16, -1), TestServer.archive(7, -1));
		WorldMap.init(TestServer.archive(23, 0), CacheEntry2.sharedBuffer, UnderlayRefs.underlayTypes, NpcRefs.npcTypes, new ResourceCache5(null, 0, config, null), new ResourceCache4(null, 0, config, null), new VarState());
		// the frame timer that the map's load resets between its stages, as the shell makes it
		LoginSession.currentStream = new FrameTimer();
		// the colours of the HSL the map's floors are smoothed in, as the client's start builds them
		HsvPalette.buildPalette(120);
		Archives.spriteArchive = TestServer.archive(8, -1);
		Archives.fontMetrics = TestServer.archive(13, -1);
		enterGame();
		// the world-map button's option: op 5205 opens the area, its layer shows
		CacheUtil.handleMenuAction(1, 2, -1, "", ROOT << 16 | 35);
		ObjectDefinition layer = ComponentLookup.find(ROOT << 16 | 37, (byte) 71);
		assertFalse(client.isHidden(layer));
		for (int tick = 0; MapLoading.stage < 100 && tick < 2000; tick++) {
			LoadingScreen.advanceLoadingState((byte) -103, toolkit, null);
			TestServer.pump();
		}
		assertEquals(100, MapLoading.stage);
		// the map's main view (content type 1400) in the layer at 16, 16: its grass, where before it was black
		client.drawInterface(ModelBuilder.modelData[ROOT], layer.modelKey, 0, 0, 765, 503, 16, 16, 0, 0);
		int grass = toolkit.pixels[(16 + 140) * 765 + 16 + 240] & 0xffffff;
		assertTrue((grass >> 8 & 0xff) > (grass >> 16 & 0xff) && (grass >> 8 & 0xff) > (grass & 0xff));
		// a left click on its close button runs Close: the layer takes the pointer from the scene
		// under it, which is not picked for a walk (MenuManager.addMenuEntries)
		Keyboard.instance = new Keyboard(canvas);
		SphereMapEffect.pendingState = 10;
		int picks = MenuManager.drawCount;
		point(40, 305, false);
		assertEquals(picks, MenuManager.drawCount);
		DefinitionCache.click(305, (byte) 0, 40);
		assertTrue(client.isHidden(layer));
	}

	@Test
	public void anItemsMenuListsItsFirstOptionOnTopAndItsDropTakesItOut() throws Exception {
		enterGame();
		DefinitionStore.transmit();
		runEvents();
		Keyboard.instance = new Keyboard(new Canvas());
		SphereMapEffect.pendingState = 10;
		// the first slot's menu, open under the pointer: its top row is Hold, the item's first option
		menu(560, 180);
		point(560, 175, true);
		TestServer.poll(() -> ChannelMembers.get(0, 0) != null && "Hold: Red block.".equals(ChannelMembers.get(0, 0).name));
		assertEquals("Hold: Red block.", ChannelMembers.get(0, 0).name);
		// the row under it, Drop: the stand-in takes the item out of the inventory
		menu(560, 180);
		point(560, 191, true);
		TestServer.poll(() -> DefinitionStore.lookup(93, false, 27628).frameIds[0] == -1);
		assertEquals(-1, DefinitionStore.lookup(93, false, 27628).frameIds[0]);
	}

	@Test
	public void aFrameOfTheGameScreenShowsTheEntryThatALeftClickRuns() throws Exception {
		enterGame();
		Canvas canvas = new Canvas();
		canvas.setSize(765, 503);
		LocationSpawn.activeRenderer = ToolkitFactory.create((byte) 0, 0, canvas, 0, null, null);
		Keyboard.instance = new Keyboard(canvas);
		SphereMapEffect.pendingState = 10;
		MenuFlags.menuOpen = false;
		// the pointer on the button "Fixed": the menu being built holds its option
		point(536, 326, false);
		assertTrue(MenuCounters.seedCount > 0);
		// the text font, recording what it writes at the top
		StringBuilder written = new StringBuilder();
		SpriteHolder.spriteCache = new BaseRenderer(LocationSpawn.activeRenderer, new LoginFlags(new byte[258])) {
			void drawGlyph(char ch, int x, int y, int color, boolean shadow) {
				if (!shadow) {
					written.append(y < 20 ? ch : ' ');
				}
			}

			void drawGlyph(char ch, int x, int y, int color, boolean shadow, ClipShape clip, int clipX, int clipY) {
				drawGlyph(ch, x, y, color, shadow);
			}
		};
		// the frame, its interface and scene left out (their sprites and region aren't loaded here)
		SceneRenderer2.sceneCache = LoadStage.lastStage;
		ProgramUtil.activeGroupId = -1;
		SphereMapEffect.pendingState = 0;
		TestServer.client().draw();
		assertEquals("Select - Fixed", written.toString());
	}

	/** The menu of what is at x, y, open from 540, 150 (its rows from the top at 181 and 197). */
	private static void menu(int x, int y) {
		point(x, y, false);
		MenuFlags.menuX = 540;
		MenuFlags.menuY = 150;
		MenuFlags.menuWidth = 80;
		MenuFlags.menuHeight = 60;
		MenuFlags.menuOpen = true;
	}

	/** The pointer moved to x, y (and pressed there), and the frame's pass over the fixed window. */
	private static void point(int x, int y, boolean press) {
		FixedWidth.width = 765;
		FixedHeight.height = 503;
		MouseHandler mouse = new MouseHandler(new Canvas(), false);
		SceneLoc.resetState = mouse;
		mouse.mouseMoved(new java.awt.event.MouseEvent(new Canvas(), 0, 0, 0, x, y, 0, false));
		if (press) {
			mouse.mousePressed(new java.awt.event.MouseEvent(new Canvas(), java.awt.event.MouseEvent.MOUSE_PRESSED, 0, java.awt.event.InputEvent.BUTTON1_MASK, x, y, 1, false, java.awt.event.MouseEvent.BUTTON1));
		}
		mouse.swapInputQueues(0);
		MotionQueue.collect(mouse);
		FrameRenderer.update(-29745);
	}

	@Test
	public void anOpenMenuClosesOnceThePointerLeavesIt() {
		MouseHandler mouse = new MouseHandler(new Canvas(), false);
		SceneLoc.resetState = mouse;
		MenuFlags.menuX = 100;
		MenuFlags.menuY = 100;
		MenuFlags.menuWidth = 80;
		MenuFlags.menuHeight = 40;
		MenuFlags.menuOpen = true;
		// a pointer near its edge keeps it open, one further off closes it
		mouse.mouseMoved(new java.awt.event.MouseEvent(new Canvas(), 0, 0, 0, 185, 120, 0, false));
		mouse.swapInputQueues(0);
		FrameRenderer.update(-29745);
		assertTrue(MenuFlags.menuOpen);
		mouse.mouseMoved(new java.awt.event.MouseEvent(new Canvas(), 0, 0, 0, 300, 120, 0, false));
		mouse.swapInputQueues(0);
		FrameRenderer.update(-29745);
		assertFalse(MenuFlags.menuOpen);
	}
}
