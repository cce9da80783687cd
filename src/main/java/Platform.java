import java.applet.Applet;
import java.awt.DisplayMode;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;

/**
 * The client's access to the machine: files, URLs, threads, reflection and full-screen modes.
 * Requests are queued and carried out by one daemon worker thread; each returns a Connection
 * whose status leaves 0 when it is done.
 */
final class Platform implements Runnable {
	static Platform instance;
	static String osName;
	static String osArch;
	static String osVersion;
	static String javaVendor;
	static String javaVersion;
	/** Heap limit in megabytes. */
	static int maxMemory = 64;
	static String homeDir;
	static File cacheDir;

	Applet applet;
	boolean standalone;
	boolean embedded;
	boolean microsoftJvm;
	boolean browserControl;
	/** Whether native libraries may be unpacked and loaded. */
	boolean enabled;
	EventQueue eventQueue;
	int gameId;
	private Connection head;
	private Connection tail;
	private boolean stopped;
	private Thread worker;

	private Object output;

	/** The DirectSound device that ConnectionSlot plays through; only the Microsoft JVM has one. */
	final Object getOutput(int check) {
		if (output == null && microsoftJvm) {
			try {
				output = new DirectSoundOutput();
			} catch (Throwable t) {
			}
		}
		return output;
	}

	Platform(Applet applet, int gameId, String cacheName) {
		this.applet = applet;
		this.gameId = gameId;
		this.standalone = applet == null;
		javaVendor = System.getProperty("java.vendor", "Unknown");
		javaVersion = System.getProperty("java.version", "1.1");
		microsoftJvm = javaVendor.toLowerCase().indexOf("microsoft") != -1;
		osName = System.getProperty("os.name", "Unknown").toLowerCase();
		osArch = System.getProperty("os.arch", "").toLowerCase();
		osVersion = System.getProperty("os.version", "").toLowerCase();
		homeDir = System.getProperty("user.home", ".");
		maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1048576L) + 1;
		enabled = true;
		browserControl = !standalone;
		cacheDir = new File(System.getProperty("client.cachedir", homeDir + File.separator + "." + cacheName + "_cache"));
		cacheDir.mkdirs();
		try {
			eventQueue = Toolkit.getDefaultToolkit().getSystemEventQueue();
		} catch (Throwable ignored) {
		}
		worker = new Thread(this);
		worker.setPriority(10);
		worker.setDaemon(true);
		worker.start();
	}

	/** The file of the given name in the cache folder. */
	static final File getFile(int check, String name) {
		return new File(cacheDir, name);
	}

	private final Connection queue(int type, int intArg, Object objectArg, Object extraArg, long longArg) {
		Connection request = new Connection();
		request.type = type;
		request.intArg = intArg;
		request.objectArg = objectArg;
		request.extraArg = extraArg;
		request.longArg = longArg;
		synchronized (this) {
			if (tail == null) {
				head = tail = request;
			} else {
				tail.next = request;
				tail = request;
			}
			notify();
		}
		return request;
	}

	final Connection startThread(int priority, Runnable task, byte check) {
		return queue(2, priority, task, null, 0L);
	}

	/** Opens a TCP socket to host and port; the result is the connected Socket. */
	final Connection openSocket(int check, String host, int port) {
		return queue(1, port, host, null, 0L);
	}

	final Connection openUrl(byte check, URL url) {
		return queue(4, 0, url, null, 0L);
	}

	/** Opens a file of the cache folder, e.g. the preference files "2" and "3". */
	final Connection openCacheFile(boolean readOnly, int check, String name) {
		return queue(readOnly ? 12 : 3, 0, name, null, 0L);
	}

	final Connection getField(Class owner, byte check, String name) {
		return queue(9, 0, new Object[] {owner, name}, null, 0L);
	}

	final Connection getMethod(String name, Class[] params, Class owner, byte check) {
		return queue(8, 0, new Object[] {owner, name, params}, null, 0L);
	}

	/** Whether full-screen display modes can be used. */
	final boolean isAvailable(int check) {
		try {
			return !GraphicsEnvironment.isHeadless() && screen().isFullScreenSupported();
		} catch (Throwable t) {
			return false;
		}
	}

	/** The display modes, four ints each: width, height, bit depth, refresh rate. */
	final Connection request(int check) {
		return queue(6, 0, null, null, 0L);
	}

	final Connection requestFrame(int height, byte check, int refreshRate, int bitDepth, int width) {
		return queue(7, 0, new int[] {width, height, bitDepth, refreshRate}, null, 0L);
	}

	final Connection exitFullscreen(Frame frame) {
		return queue(10, 0, frame, null, 0L);
	}

	final void writeFile(byte[] data, File file, int check) throws IOException {
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(data, 0, data.length);
		} finally {
			out.close();
		}
	}

	final void stop() {
		synchronized (this) {
			stopped = true;
			notifyAll();
		}
		try {
			worker.join();
		} catch (InterruptedException ignored) {
		}
	}

	private static GraphicsDevice screen() {
		return GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
	}

	public final void run() {
		while (true) {
			Connection request;
			synchronized (this) {
				while (!stopped && head == null) {
					try {
						wait();
					} catch (InterruptedException ignored) {
					}
				}
				if (stopped) {
					return;
				}
				request = head;
				head = head.next;
				if (head == null) {
					tail = null;
				}
				request.next = null;
			}
			try {
				handle(request);
				request.status = 1;
			} catch (ThreadDeath death) {
				throw death;
			} catch (Throwable t) {
				request.status = 2;
			}
		}
	}

	private final void handle(Connection request) throws Exception {
		int type = request.type;
		if (type == 1) {
			request.result = new java.net.Socket(java.net.InetAddress.getByName((String) request.objectArg), request.intArg);
		} else if (type == 2) {
			Thread thread = new Thread((Runnable) request.objectArg);
			thread.setDaemon(true);
			thread.start();
			thread.setPriority(request.intArg);
			request.result = thread;
		} else if (type == 3 || type == 12) {
			File file = getFile(0, (String) request.objectArg);
			if (type == 12 && !file.exists()) {
				throw new IOException("no file");
			}
			request.result = new FileHandle(file, "rw", 10000L);
		} else if (type == 4) {
			request.result = new DataInputStream(((URL) request.objectArg).openStream());
		} else if (type == 8) {
			Object[] args = (Object[]) request.objectArg;
			request.result = ((Class) args[0]).getDeclaredMethod((String) args[1], (Class[]) args[2]);
		} else if (type == 9) {
			Object[] args = (Object[]) request.objectArg;
			request.result = ((Class) args[0]).getDeclaredField((String) args[1]);
		} else if (type == 6) {
			DisplayMode[] modes = screen().getDisplayModes();
			int[] values = new int[modes.length << 2];
			for (int i = 0; i < modes.length; i++) {
				values[i << 2] = modes[i].getWidth();
				values[(i << 2) + 1] = modes[i].getHeight();
				values[(i << 2) + 2] = modes[i].getBitDepth();
				values[(i << 2) + 3] = modes[i].getRefreshRate();
			}
			request.result = values;
		} else if (type == 7) {
			int[] mode = (int[]) request.objectArg;
			Frame frame = new Frame();
			frame.setResizable(false);
			frame.setUndecorated(true);
			GraphicsDevice device = screen();
			request.result = frame;
			device.setFullScreenWindow(frame);
			// the device's listed mode of that size and refresh rate; a bit depth of 0 takes any depth
			DisplayMode wanted = null;
			DisplayMode[] modes = device.getDisplayModes();
			for (int i = 0; i < modes.length; i++) {
				if (modes[i].getWidth() == mode[0] && modes[i].getHeight() == mode[1]
						&& (mode[2] == 0 || modes[i].getBitDepth() == mode[2]) && modes[i].getRefreshRate() == mode[3]) {
					wanted = modes[i];
				}
			}
			if (wanted == null) {
				throw new IllegalArgumentException("no mode " + mode[0] + "x" + mode[1]);
			}
			if (device.isDisplayChangeSupported()) {
				device.setDisplayMode(wanted);
			}
		} else if (type == 10) {
			GraphicsDevice device = screen();
			if (device.getFullScreenWindow() == request.objectArg) {
				device.setFullScreenWindow(null);
			}
		} else {
			throw new IllegalArgumentException("type " + type);
		}
	}
}
