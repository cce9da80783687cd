import static org.junit.Assert.assertEquals;

import java.awt.Canvas;
import java.awt.event.KeyEvent;
import org.junit.Test;
import server.LoginScreenData;

/**
 * The login screen of the stand-in's data as a user works it: the frame's key presses reach the
 * screen's typed-text script, which fills the name and the (masked) password; Enter logs in
 * (script op 5600), and the screen's timer script says the server's reply.
 */
public class LoginScreenTest {
	private static final Canvas canvas = new Canvas();

	@Test
	public void typedTextFillsTheFieldsAndAnEmptyPasswordIsRefused() throws Exception {
		open();
		type("ab", 0);
		assertEquals("ab", text(LoginScreenData.NAME));
		type("", KeyEvent.VK_BACK_SPACE);
		type("", KeyEvent.VK_TAB);
		assertEquals("a", text(LoginScreenData.NAME));
		assertEquals(-2, LoginResponse.code);
		type("", KeyEvent.VK_ENTER);
		assertEquals(6, LoginScreen.step);
		finishLogin();
		assertEquals(server.StandInServer.INVALID_CREDENTIALS, LoginResponse.code);
		assertEquals("Invalid name or password.", text(LoginScreenData.MESSAGE));
	}

	@Test
	public void aGoodLoginIsSaidAndGoesOn() throws Exception {
		open();
		type("tester", 0);
		type("", KeyEvent.VK_TAB);
		type("secret", 0);
		assertEquals("secret", text(LoginScreenData.PASSWORD));
		assertEquals("******", text(LoginScreenData.MASKED));
		type("", KeyEvent.VK_ENTER);
		finishLogin();
		assertEquals(2, LoginResponse.code);
		assertEquals("Logged in.", text(LoginScreenData.MESSAGE));
	}

	@Test
	public void theLobbyShowsTheWorldListAndEntersAWorld() throws Exception {
		TestServer.login(5);
		open(LoginScreenData.LOBBY_GROUP, 7);
		WorldList.worlds = new WorldEntry[0];
		NameCodec.lastRequestTime = 0;
		type("", 0);
		TestServer.poll(() -> WorldList.worlds.length != 0);
		// the lobby's tick pings the worlds (client.doLogic)
		if (KeyTable.resolver == null) {
			KeyTable.resolver = new PingWorker();
		}
		for (int tick = 0; tick < 300 && WorldList.worlds[0].index == -1; tick++) {
			GlVertexBuffer.resolveEntries(-98);
			Thread.sleep(10);
		}
		type("", 0);
		assertEquals("World " + TestServer.WORLD + " - 127.0.0.1 - " + WorldList.worlds[0].index + " ms", ComponentLookup.find(LoginScreenData.LOBBY_GROUP << 16 | LoginScreenData.ROWS + 1, (byte) 71).title);
		// the first row's "Play", as the menu runs it (FrameRenderer.runEntry)
		CacheUtil.handleMenuAction(1, 0, -1, "Play", LoginScreenData.LOBBY_GROUP << 16 | LoginScreenData.ROWS);
		assertEquals(9, LoginScreen.step);
		finishLogin();
		assertEquals(2, LoginResponse.code);
	}

	@Test
	public void theLobbyShowsTheNews() throws Exception {
		TestServer.useServer();
		SpriteTile.cachedHandler = ImageCache.mainGame;
		client.news = new NewsFetcher();
		for (int tick = 0; !client.news.tryStart((byte) 79) && tick < 300; tick++) {
			Thread.sleep(10);
		}
		open(LoginScreenData.LOBBY_GROUP, 7);
		type("", 0);
		// the lobby's tick asked for the world list too: no server reads it here
		Output.stream.position = 0;
		LobbyState.requested = false;
		assertEquals("News: The tests' news", ComponentLookup.find(LoginScreenData.LOBBY_GROUP << 16 | LoginScreenData.NEWS, (byte) 71).title);
		assertEquals(": ", ComponentLookup.find(LoginScreenData.LOBBY_GROUP << 16 | LoginScreenData.NEWS + 1, (byte) 71).title);
	}

	@Test
	public void anAccountIsMadeAndItsNameIsThenTaken() throws Exception {
		open();
		// the buttons "Create account" (after "Lobby"), and "Check" and "Create" of its part
		click(LoginScreenData.ACCOUNT - 2, "Create account");
		type("maker", 0);
		assertEquals("maker", text(LoginScreenData.NEW_NAME));
		click(LoginScreenData.NEW_PASSWORD_MARKER + 1, "Check");
		assertEquals("The name is free.", text(LoginScreenData.ACCOUNT_MESSAGE));
		type("", KeyEvent.VK_TAB);
		type("secret", 0);
		assertEquals("******", text(LoginScreenData.NEW_MASKED));
		click(LoginScreenData.NEW_PASSWORD_MARKER + 3, "Create");
		assertEquals("Account created: log in with it.", text(LoginScreenData.ACCOUNT_MESSAGE));
		click(LoginScreenData.NEW_PASSWORD_MARKER + 1, "Check");
		assertEquals("The name is taken; free: Maker1 Maker2 Maker3  ", text(LoginScreenData.ACCOUNT_MESSAGE));
	}

	/** A button's option chosen (FrameRenderer.runEntry), its account request polled to the reply, which the screen then says. */
	private static void click(int component, String option) throws Exception {
		CacheUtil.handleMenuAction(1, 0, -1, option, LoginScreenData.LOGIN_GROUP << 16 | component);
		for (int tick = 0; WorldListFetch.stage != 0 && tick < 1000; tick++) {
			TerrainRegion.pollNetwork((byte) 25);
			Thread.sleep(10);
		}
		type("", 0);
	}

	/** The login screen open, its fields empty, in the login state (3) that op 5600 wants. */
	private static void open() throws Exception {
		TestServer.useServer();
		open(LoginScreenData.LOGIN_GROUP, 3);
	}

	/** The interface group open as the root of the given state, the screens' scripts loaded. */
	private static void open(int group, int state) throws Exception {
		for (int script = LoginScreenData.KEY_SCRIPT; script <= LoginScreenData.ACCOUNT_REPLY_SCRIPT; script++) {
			Archive12Ref.archive12 = TestServer.archive(12, script);
		}
		ActionController.initAssets((byte) 52, null, null, TestServer.archive(3, group), null);
		ModelBuilder.modelData[group] = null;
		RenderNode.loadedGroups[group] = false;
		FrameTransform.isVisible(group, 0);
		ProgramUtil.activeGroupId = group;
		SphereMapEffect.pendingState = state;
		LoginResponse.code = -2;
		if (Keyboard.instance == null) {
			Keyboard.instance = new Keyboard(canvas);
		}
	}

	/** Presses the characters of text, or the key keyCode, and runs the frame's listeners. */
	private static void type(String text, int keyCode) {
		if (keyCode != 0) {
			Keyboard.instance.keyPressed(new KeyEvent(canvas, KeyEvent.KEY_PRESSED, 0, 0, keyCode, keyCode == KeyEvent.VK_ENTER ? '\n' : KeyEvent.CHAR_UNDEFINED));
		}
		for (char ch : text.toCharArray()) {
			Keyboard.instance.keyPressed(new KeyEvent(canvas, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.getExtendedKeyCodeForChar(ch), ch));
		}
		Keyboard.instance.swapInputQueues(0);
		FrameRenderer.runKeyAndTimerListeners();
	}

	/** Polls the login to its end, as the client's tick does, then runs the screen's listeners. */
	private static void finishLogin() throws Exception {
		for (int tick = 0; LoginScreen.stage != 0 && tick < 1000; tick++) {
			LoginScreen.poll(0);
			Thread.sleep(10);
		}
		type("", 0);
	}

	private static String text(int component) {
		return ComponentLookup.find(LoginScreenData.LOGIN_GROUP << 16 | component, (byte) 71).title;
	}
}
