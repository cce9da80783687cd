import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Canvas;
import org.junit.Test;

/** The game screen that the stand-in opens after a game login: its inventory, options and preferences. */
public class GameScreenTest {
	private static final int ROOT = 548;

	/** In the game, with the screen's interfaces, scripts, items and models from the server. */
	private static void enterGame() throws Exception {
		ActionController.initAssets((byte) 52, null, null, TestServer.archive(3, ROOT), null);
		for (int script = 2400; script <= 2409; script++) {
			Archive12Ref.archive12 = TestServer.archive(12, script);
		}
		KeyTable.keyOwner = new ModelCache(null, 0, true, null, TestServer.archive(19, -1), TestServer.archive(7, 910));
		FractalRenderer.palette = new int[16];
		Archives.mapArchive = TestServer.archive(5, -1);
		TestServer.login(6);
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
		ConnectionState.connection.write(Output.stream.data, 0, -11679, Output.stream.position);
		Output.stream.position = 0;
		for (int tick = 0; DefinitionStore.lookup(93, false, 27628).frameIds[3] != 10 && tick < 300; tick++) {
			while (MemoryCleaner.poll(-38)) {
			}
			Thread.sleep(10);
		}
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
}
