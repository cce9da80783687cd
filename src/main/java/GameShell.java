import java.applet.Applet;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

/**
 * The applet and frame shell that the client extends. It runs either inside a browser (startApplet)
 * or in a window of its own (startFrame), holds the canvas in AbstractWidget.canvas, tracks focus
 * and runs the fixed-step loop: startUp once, then doLogic every 20 ms and draw once a frame, then
 * shutDown.
 */
abstract class GameShell extends Applet implements Runnable, FocusListener, WindowListener {
	/** The host applet when running in a browser, else null. */
	static Applet applet;
	/** The window of the standalone client, else null. */
	static Frame frame;
	/** The component that holds the canvas when there is no frame. */
	static Container container;
	static GameShell instance;
	static final DisplayLock displayLock = new DisplayLock();
	static volatile boolean hasFocus = true;
	static int majorVersion;
	static int minorVersion;
	/** Time of each of the last 32 frames in milliseconds, newest at frameIndex. */
	static long[] frameTimes = new long[32];
	static int frameIndex;
	static int fps;
	static volatile boolean stopped;
	private static long stopTime;
	private boolean started;

	abstract void startUp();

	abstract void doLogic();

	abstract void draw();

	abstract void shutDown();

	final void startApplet(int major, int minor, int gameId, String cacheName) {
		if (instance != null) {
			return;
		}
		instance = this;
		applet = this;
		container = this;
		majorVersion = major;
		minorVersion = minor;
		FixedWidth.width = getSize().width;
		FixedHeight.height = getSize().height;
		Platform.instance = GouraudParams.lastBuffer = new Platform(this, gameId, cacheName);
		startThread();
	}

	final void startFrame(String title, int width, int height, int major, int minor, int gameId, String cacheName) {
		instance = this;
		container = this;
		majorVersion = major;
		minorVersion = minor;
		FixedWidth.width = width;
		FixedHeight.height = height;
		frame = new Frame(title);
		frame.setResizable(true);
		frame.addWindowListener(this);
		// Sized before it is shown: shown first, the window system's late report of its first
		// (1 by 1) size could overwrite this one while the canvas and toolkit surface are made.
		frame.addNotify();
		Insets insets = frame.getInsets();
		frame.setSize(width + insets.left + insets.right, height + insets.top + insets.bottom);
		frame.setVisible(true);
		frame.toFront();
		Platform.instance = GouraudParams.lastBuffer = new Platform(null, gameId, cacheName);
		startThread();
	}

	private final void startThread() {
		Thread thread = new Thread(this, "shell");
		thread.setDaemon(false);
		thread.start();
	}

	/** Makes a new canvas on the frame or applet; a renderer change calls it again. */
	final void addCanvas() {
		Container host = frame != null ? (Container) frame : (Container) this;
		if (AbstractWidget.canvas != null) {
			AbstractWidget.canvas.removeFocusListener(this);
			host.remove(AbstractWidget.canvas);
		}
		host.setLayout(null);
		// The client draws each frame itself; a repaint, which each frame of the toolkit's image
		// asks for (ProducingGraphicsBuffer draws it with the canvas as observer), must not fill it
		// with the background, as a plain canvas's update and paint do.
		AbstractWidget.canvas = new Canvas() {
			public void update(Graphics graphics) {
			}

			public void paint(Graphics graphics) {
			}
		};
		AbstractWidget.canvas.setBackground(Color.black);
		host.add(AbstractWidget.canvas);
		AbstractWidget.canvas.setSize(host.getSize().width, host.getSize().height);
		AbstractWidget.canvas.setVisible(true);
		if (frame == host) {
			Insets insets = frame.getInsets();
			AbstractWidget.canvas.setLocation(insets.left, insets.top);
		} else {
			AbstractWidget.canvas.setLocation(0, 0);
		}
		AbstractWidget.canvas.addFocusListener(this);
		AbstractWidget.canvas.requestFocus();
	}

	public final void run() {
		try {
			addCanvas();
			startUp();
			LoginSession.currentStream = new FrameTimer();
			while (!stopped) {
				// a browser that left the page for over four seconds ends the client
				if (stopTime != 0L && System.currentTimeMillis() > stopTime) {
					break;
				}
				long sleep = LoginSession.currentStream.remainingMillis(true);
				if (sleep > 0L) {
					try {
						Thread.sleep(sleep);
					} catch (InterruptedException ignored) {
					}
				}
				int steps = LoginSession.currentStream.catchUpSteps(-65536, 20000000L);
				for (int step = 0; step < steps; step++) {
					doLogic();
				}
				FrameTimer.elapsedTicks = steps;
				long now = System.currentTimeMillis();
				frameIndex = (frameIndex + 1) & 31;
				long oldest = frameTimes[frameIndex];
				frameTimes[frameIndex] = now;
				if (oldest != 0L && now > oldest) {
					fps = (int) (32000L / (now - oldest));
				}
				draw();
			}
		} catch (Exception exception) {
			ErrorReporter.reportError(null, (byte) 47, exception);
		}
		quit();
	}

	private final void quit() {
		stopped = true;
		try {
			shutDown();
		} catch (Exception ignored) {
		}
		if (Platform.instance != null) {
			Platform.instance.stop();
		}
		if (frame != null) {
			frame.dispose();
			System.exit(0);
		}
	}

	public final void start() {
		if (this == instance && !stopped) {
			stopTime = 0L;
		}
	}

	public final void stop() {
		if (this == instance && !stopped) {
			stopTime = System.currentTimeMillis() + 4000L;
		}
	}

	public final void destroy() {
		if (this == instance && !stopped) {
			stopped = true;
		}
	}

	public final void update(Graphics graphics) {
		paint(graphics);
	}

	public final void paint(Graphics graphics) {
	}

	public final void focusGained(FocusEvent event) {
		hasFocus = true;
	}

	public final void focusLost(FocusEvent event) {
		hasFocus = false;
	}

	public final void windowClosing(WindowEvent event) {
		destroy();
	}

	public final void windowActivated(WindowEvent event) {
	}

	public final void windowClosed(WindowEvent event) {
	}

	public final void windowDeactivated(WindowEvent event) {
	}

	public final void windowDeiconified(WindowEvent event) {
	}

	public final void windowIconified(WindowEvent event) {
	}

	public final void windowOpened(WindowEvent event) {
	}
}
