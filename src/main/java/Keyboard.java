import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

/**
 * The keyboard: listens on the canvas, keeps which keys are held and queues the presses under the
 * instance lock. swapInputQueues hands the queued presses to the frame: the console reads
 * SpriteCache.objectPool (ViewCell.eventCount of them) and the key packet sends ModelData.cache8
 * (FlagCheckB.entryCount of them).
 */
final class Keyboard implements KeyListener, FocusListener {
	static Keyboard instance;
	private Component component;
	private final boolean[] held = new boolean[128];
	private final KeyPress[] queue = new KeyPress[128];
	private int queued;

	Keyboard(Component component) {
		this.component = component;
		component.addKeyListener(this);
		component.addFocusListener(this);
		// Tab comes to keyPressed as a key, not taken by AWT as a focus move.
		component.setFocusTraversalKeysEnabled(false);
	}

	/**
	 * The client's code for a key: 84 enter, 80 tab, 85 backspace, 101 delete, 96 left, 97 right,
	 * 102 home, 103 end, 104 up, 105 down, 81 shift, 82 ctrl, 86 alt, 66 C, 67 V; 0 for keys that
	 * only type a character.
	 */
	static final int clientCode(int keyCode) {
		switch (keyCode) {
		case KeyEvent.VK_ENTER:
			return 84;
		case KeyEvent.VK_TAB:
			return 80;
		case KeyEvent.VK_BACK_SPACE:
			return 85;
		case KeyEvent.VK_DELETE:
			return 101;
		case KeyEvent.VK_LEFT:
			return 96;
		case KeyEvent.VK_RIGHT:
			return 97;
		case KeyEvent.VK_HOME:
			return 102;
		case KeyEvent.VK_END:
			return 103;
		case KeyEvent.VK_UP:
			return 104;
		case KeyEvent.VK_DOWN:
			return 105;
		case KeyEvent.VK_SHIFT:
			return 81;
		case KeyEvent.VK_CONTROL:
			return 82;
		case KeyEvent.VK_ALT:
			return 86;
		case KeyEvent.VK_C:
			return 66;
		case KeyEvent.VK_V:
			return 67;
		default:
			return 0;
		}
	}

	final boolean isKeyDown(int code, int check) {
		return code >= 0 && code < held.length && held[code];
	}

	public final synchronized void keyPressed(KeyEvent event) {
		int code = clientCode(event.getKeyCode());
		held[code] = code != 0;
		char ch = event.getKeyChar();
		if (ch == KeyEvent.CHAR_UNDEFINED || ch < ' ') {
			ch = 0;
		}
		int modifiers = (event.isShiftDown() ? 1 : 0) | (event.isAltDown() ? 2 : 0) | (event.isControlDown() ? 4 : 0);
		if ((code != 0 || ch != 0) && queued < queue.length) {
			queue[queued++] = new KeyPress(code, ch, modifiers, event.getWhen());
		}
		// Tab is a key of the console and the login screen, not a focus move.
		if (code == 80) {
			event.consume();
		}
	}

	public final synchronized void keyReleased(KeyEvent event) {
		held[clientCode(event.getKeyCode())] = false;
	}

	public final void keyTyped(KeyEvent event) {
	}

	public final void focusGained(FocusEvent event) {
	}

	public final synchronized void focusLost(FocusEvent event) {
		for (int code = 0; code < held.length; code++) {
			held[code] = false;
		}
	}

	/** Hands the presses queued since the last call to the frame. */
	final synchronized void swapInputQueues(int check) {
		ViewCell.eventCount = 0;
		FlagCheckB.entryCount = 0;
		for (int index = 0; index < queued; index++) {
			KeyPress press = queue[index];
			SpriteCache.objectPool[ViewCell.eventCount++] = press;
			int code = press.getKeyCode(false);
			if (code != 0 && FlagCheckB.entryCount < ModelData.cache8.length) {
				ModelData.cache8[FlagCheckB.entryCount++] = new KeyRecord(code, press.time);
			}
			queue[index] = null;
		}
		queued = 0;
	}

	final void detach(int check) {
		if (component != null) {
			component.removeKeyListener(this);
			component.removeFocusListener(this);
			component = null;
		}
	}
}
