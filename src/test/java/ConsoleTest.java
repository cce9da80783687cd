import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Canvas;
import java.awt.HeadlessException;
import java.awt.event.KeyEvent;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.PrintStream;
import org.junit.Test;

/** The console, opened by its key, with a command to the server, and the error report. */
public class ConsoleTest {
	private static final Canvas CANVAS = new Canvas();

	/** The console's key and then the given keys, pressed in one frame and handed to the console as a tick does. */
	private static void press(int... keys) {
		Keyboard.instance = new Keyboard(CANVAS);
		for (int key : keys) {
			char ch = key == KeyEvent.VK_ENTER ? KeyEvent.CHAR_UNDEFINED : key == KeyEvent.VK_BACK_QUOTE ? '`' : Character.toLowerCase((char) key);
			Keyboard.instance.keyPressed(new KeyEvent(CANVAS, KeyEvent.KEY_PRESSED, 0L, 0, key, ch));
		}
		Keyboard.instance.swapInputQueues(0);
		ChatLog.update();
	}

	/** Opens the console, with the font metrics that loading would have set. */
	private static void openConsole() {
		byte[] metrics = new byte[258];
		java.util.Arrays.fill(metrics, (byte) 6);
		metrics[256] = 11;
		metrics[257] = 3;
		StreamBuffer2.sharedHandle = SizedHolder.sharedHandle = new LoginFlags(metrics);
		BufferState.loaded = false;
		CacheEntry.lines = null;
		press(KeyEvent.VK_BACK_QUOTE);
		assertTrue(BufferState.loaded);
	}

	@Test
	public void aCommandTypedInTheConsoleIsAnsweredByTheServer() throws Exception {
		TestServer.login(5);
		openConsole();
		press(KeyEvent.VK_H, KeyEvent.VK_I, KeyEvent.VK_ENTER);
		// the keys went to the console, not to the game's key packet
		assertEquals(0, FlagCheckB.entryCount);
		assertEquals("--> hi", CacheEntry.lines[0]);
		TestServer.poll(() -> !CacheEntry.lines[1].isEmpty());
		assertEquals("Unknown command: hi", CacheEntry.lines[0]);
		assertEquals("--> hi", CacheEntry.lines[1]);
		// the key closes it again
		press(KeyEvent.VK_BACK_QUOTE);
		assertEquals(false, BufferState.loaded);
	}

	@Test
	public void aScriptErrorShowsInTheConsoleAndIsReportedToTheServer() throws Exception {
		TestServer.useServer();
		openConsole();
		// the start's settings, as main takes them (its frame can't open headless), and the client
		// made without its applet's constructor, which refuses to run headless
		try {
			client.main(new String[] {"127.0.0.1"});
		} catch (HeadlessException e) {
		}
		GameShell.instance = TestServer.client();
		// script 99, named "fails": its one op, 10000, is past every command
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeBytes("fails\0");
		out.writeShort(10000);
		out.writeByte(0);
		out.writeInt(1);
		out.write(new byte[9]);
		out.writeShort(1);
		ModelLoader5.modelCache.put(99, TerrainLighter.decodeModel(bytes.toByteArray(), false), (byte) 111);
		ActionEvent2 event = new ActionEvent2();
		event.arguments = new Object[] {99};
		PrintStream console = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			ScriptInterpreter.loadScript(event);
		} finally {
			System.setOut(console);
		}
		assertEquals("Clientscript error in: fails", CacheEntry.lines[2]);
		assertEquals("Op: 10000", CacheEntry.lines[1]);
		assertTrue(printed.toString(), printed.toString().contains("e=java.lang.IllegalStateException: Command: 10000 | "));
		assertTrue(printed.toString(), printed.toString().contains("Clientscript error in: fails\nOp: 10000\n"));
	}
}
