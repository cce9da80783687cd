import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Canvas;
import java.awt.event.KeyEvent;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import server.ChatData;

/**
 * The chat box of the stand-in's game screen as a user works it: typed text and Enter, its buttons'
 * options, and the server's answers read by the client's dispatcher into the chat history, the
 * friends list and the player's overhead text, which the box's tick script shows.
 */
public class ChatTest {
	private static final int ROOT = 548;
	private static final Canvas canvas = new Canvas();

	/** In the game with the local player, the game screen's and the chat's interfaces and scripts loaded. */
	private static void enterGame() throws Exception {
		for (int script = ChatData.KEY_SCRIPT; script <= ChatData.LIST_LINE_SCRIPT; script++) {
			Archive12Ref.archive12 = TestServer.archive(12, script);
		}
		QuickChatMessages.loader = new QuickChatMessages(0, TestServer.archive(24, 1), null, null);
		// the chat text's code, as the loading builds it from the stand-in's table
		HuffmanHolder.set(new Huffman(TestServer.archive(10, -1).getFile("huffman", "", 63)), -12392);
		ChannelMembers.count = 0;
		GameScreenTest.enterGame();
		Keyboard.instance = new Keyboard(canvas);
		poll(() -> MipmapGenerator.lastTexture != null && ChannelMembers.count > 0);
	}

	/** TestServer.poll, then the frame's listeners. */
	private static void poll(BooleanSupplier done) throws Exception {
		TestServer.poll(done);
		type("", 0);
	}

	/** Presses the characters of text, or the key keyCode, and runs the frame's listeners. */
	private static void type(String text, int keyCode) {
		if (keyCode != 0) {
			Keyboard.instance.keyPressed(new KeyEvent(canvas, KeyEvent.KEY_PRESSED, 0, 0, keyCode, '\n'));
		}
		for (char ch : text.toCharArray()) {
			Keyboard.instance.keyPressed(new KeyEvent(canvas, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.getExtendedKeyCodeForChar(ch), ch));
		}
		Keyboard.instance.swapInputQueues(0);
		FrameRenderer.runKeyAndTimerListeners();
	}

	/** The option of a chat box button, as the menu runs it. */
	private static void select(int component) {
		CacheUtil.handleMenuAction(1, 2, -1, "", ROOT << 16 | component);
	}

	private static String text(int component) {
		return ComponentLookup.find(ROOT << 16 | component, (byte) 71).title;
	}

	/** The newest line of the chat box. */
	private static String lastLine() {
		return text(ChatData.FIRST_LINE + ChatData.LINES - 1);
	}

	@Test
	public void aPublicLineIsSentAndShownOverTheHeadAndInTheChatBox() throws Exception {
		enterGame();
		assertEquals("Welcome to the game.", lastLine());
		type("hello there", 0);
		assertEquals("tester: hello there*", text(ChatData.INPUT));
		type("", KeyEvent.VK_ENTER);
		assertEquals("tester: *", text(ChatData.INPUT));
		poll(() -> "hello there".equals(MipmapGenerator.lastTexture.chatText));
		assertEquals("hello there", MipmapGenerator.lastTexture.chatText);
		assertEquals("<col=ffffff>tester: hello there", lastLine());
	}

	@Test
	public void aFriendIsAddedAndAPrivateMessageGoesBothWays() throws Exception {
		enterGame();
		// a name longer than 12 is refused by the client's name check: nothing is sent
		type("averylongname", 0);
		select(ChatData.FIRST_BUTTON);
		assertEquals(0, Output.stream.position);
		type("Friend", 0);
		select(ChatData.FIRST_BUTTON);
		poll(() -> TileDrawer.resetTimer == 1);
		assertEquals("Friend - Offline", text(ChatData.FIRST_LIST_LINE + 1));
		// a message to his own name: sent to it, and from it, as the stand-in delivers it
		type("tester", 0);
		select(ChatData.FIRST_BUTTON + 4);
		type("hi", 0);
		assertEquals("To tester: hi*", text(ChatData.INPUT));
		type("", KeyEvent.VK_ENTER);
		poll(() -> ChannelMembers.count >= 3);
		assertEquals("<col=00ffff>To tester: hi", text(ChatData.FIRST_LINE + ChatData.LINES - 2));
		assertEquals("<col=00ffff>From tester: hi", lastLine());
	}

	@Test
	public void aQuickChatPhraseIsSentAndShown() throws Exception {
		enterGame();
		select(ChatData.QUICK_CHAT);
		poll(() -> ChannelMembers.count >= 2);
		assertEquals(ChatData.PHRASE_TEXT, MipmapGenerator.lastTexture.chatText);
		assertTrue(lastLine().endsWith("tester: " + ChatData.PHRASE_TEXT));
	}

	@Test
	public void aLineOfAnIgnoredNameIsLeftOutOfTheChatBox() throws Exception {
		enterGame();
		type("Pest", 0);
		select(ChatData.FIRST_BUTTON + 2);
		poll(() -> ChannelList.count == 1);
		assertEquals("Pest", text(ChatData.FIRST_LIST_LINE + 2));
		// a public line of the ignored name comes to the history: the box leaves it out
		ObjectDefinition2.addEntry("pest", 2, "pest", "buy my stuff", 0, -64, "");
		type("", 0);
		assertEquals("Welcome to the game.", lastLine());
		type("pest", 0);
		select(ChatData.FIRST_BUTTON + 3);
		poll(() -> ChannelList.count == 0);
		assertEquals("<col=ffffff>pest: buy my stuff", lastLine());
	}
}
