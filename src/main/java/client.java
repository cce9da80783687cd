import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.util.Properties;

/**
 * The client: the applet that starts it (in a browser, or in a frame of its own through main),
 * its loop and its shared static state. Each tick runs the loading sequence until it ends, the
 * input, the logins, the cache download and, once in game, the game tick; each frame draws the
 * loading screen, or the scene, the interfaces and the menu. finishScene and resolveDefinition
 * are left to the interface part.
 */
public class client extends GameShell {
	/**
	 * Called by SceneRenderer3 when the scene of a frame is drawn. The first commit shows only this
	 * call, so what it does is not recovered; it does nothing: the scene and what is drawn over it
	 * are whole without it.
	 */
	static final void finishScene() {
	}

	/**
	 * What a page hands the applet, as main takes it from its arguments: host, port, port2, lang,
	 * game and world. Null when a browser runs the applet.
	 */
	private static Properties settings;
	/** The first byte of the cache connection's request (the stand-in server reads the same). */
	static LoginPackets cacheRequest = new LoginPackets(15);
	static LocalizedText cacheError = new LocalizedText("Can't reach the server - retrying");
	// The cache connection being made: 0 none, 1 waiting for the socket, 2 waiting for the reply.
	private static int cacheStage;
	private static Connection cacheSocket;
	private static NetworkStream cacheStream;
	private static long cacheTime;
	private static int lastState = -1;
	/** The lobby's news (NewsFetcher.getEntry), fetched from the server once the lobby opens. */
	static NewsFetcher news;
	// The plain loading screen, drawn while no stage of the cache's has finished.
	private static OverlayHandler plainLoading;

	// Flow flags read by the decompiled loops. All stay 0, which is the normal path.
	static int controlFlag;
	static int flowFlag;
	static int branchFlag;
	static int flowGuard;
	static int flowControl;
	static int fastPath;
	static int debugFlag;
	static int debugMode;
	static int debug_mode;
	static int clientFlag;
	static int loopFlag;
	static int drawRectCalls;
	static int Eb;

	static int safeMode;
	// Camera catch-up rate in thousandths of the gap per update; 100 or more snaps.
	static int cameraRate;

	// Server packet types 54 and 96 (TextureLoader lists them among the others).
	static IntCache intCache = new IntCache(54, -2);
	static IntCache altIntCache = new IntCache(96, -2);
	// Reports the loaded region (StaticElementLoader, with a Telemetry session), empty; no file gives its opcode, so it has a free one.
	static TypeFactory regionLoadedEvent = new TypeFactory(40, 0);

	// Counters set to 0 by SpriteTile.resetWorldState.
	static int rb_2;
	static int mb_2;
	static int ob_2;
	static int kb;
	static int wb_2;
	static int jb_2;
	static int zb;
	static int pb_2;
	static int vb_2;
	static int sb_2;
	static int tb_2;
	static int lb_2;
	static int qb;
	static int ub;
	static int Bb;

	/**
	 * The settings a component was decoded with (its options, use and examine flags).
	 */
	static final SpriteLoader2 getComponentSettings(ObjectDefinition component) {
		return component.model3d;
	}

	/** Hidden by its decoder's flag, the server (clip change 7) or a script (1003). */
	static final boolean isHidden(ObjectDefinition component) {
		return component.castsShadow;
	}

	/**
	 * Draws the components of a list whose parent is parentId, clipped to x1, y1 to x2, y2.
	 * offsetX and offsetY are where the parent's content starts on screen, its scroll taken off.
	 * A layer (type 0) draws its children, then its created children, inside itself; a rectangle
	 * (type 3) is filled or outlined in its colour and transparency; a line (type 9) runs corner to
	 * corner, mirrored when fixedRotation is set; text (type 4) and a sprite (type 5) are drawn
	 * from their fonts and sprites by id.
	 */
	static final void drawInterface(ObjectDefinition[] components, int parentId, int x1, int y1, int x2, int y2, int offsetX, int offsetY, int mouseX, int mouseY) {
		Canvas3 toolkit = LocationSpawn.activeRenderer;
		toolkit.setClip(x1, y1, x2, y2);
		for (int index = 0; index < components.length; index++) {
			ObjectDefinition component = components[index];
			if (component == null || component.mapFunction != parentId || isHidden(component)) {
				continue;
			}
			int x = offsetX + component.previewIndex;
			int y = offsetY + component.lightLevel;
			int width = component.ruleIndex;
			int height = component.brightness;
			// the scene (content type 1337), the minimap (1338), the compass (1339), the world map's overview (1401) and main view (1400)
			if (component.sceneDepth == MenuWidget.baseSeed && SphereMapEffect.pendingState == 10) {
				SceneRenderer3.renderScene(height, x, width, y, false, (byte) 0);
				toolkit.setClip(x1, y1, x2, y2);
			} else if (component.sceneDepth == ParticleEmitter2.seedBase) {
				MinimapRenderer.drawMinimap(component, toolkit, 4, y, x);
				toolkit.setClip(x1, y1, x2, y2);
			} else if (component.sceneDepth == GameUtil.seed && SphereMapEffect.pendingState == 10) {
				// the compass (1339), turned with the camera
				AppearanceSpec.drawSprite(component, false, x, y);
				toolkit.setClip(x1, y1, x2, y2);
			} else if (component.sceneDepth == LocationSpawn.seedValue) {
				GradientPalette.drawOverlay(127, height, width, y, x, toolkit);
				toolkit.setClip(x1, y1, x2, y2);
			} else if (component.sceneDepth == DialogManager.defaultWidth) {
				// the world map's main view (1400)
				GradientPalette.drawView(height, width, y, x, toolkit);
				toolkit.setClip(x1, y1, x2, y2);
			}
			if (component.flags == 0) {
				int left = x > x1 ? x : x1;
				int top = y > y1 ? y : y1;
				int right = x + width < x2 ? x + width : x2;
				int bottom = y + height < y2 ? y + height : y2;
				if (left < right && top < bottom) {
					drawInterface(components, component.modelKey, left, top, right, bottom, x - component.rotationValue, y - component.tagCount, mouseX, mouseY);
					if (component.childDefs != null) {
						drawInterface(component.childDefs, component.modelKey, left, top, right, bottom, x - component.rotationValue, y - component.tagCount, mouseX, mouseY);
					}
					toolkit.setClip(x1, y1, x2, y2);
				}
			} else if (component.flags == 3) {
				int argb = 255 - (component.spawnLevel & 0xff) << 24 | component.animationKey & 0xffffff;
				if (component.animated) {
					toolkit.fillRectBlend(x, y, width, height, argb, 1);
				} else {
					toolkit.drawRect(x, y, width, height, argb, 1);
				}
			} else if (component.flags == 4) {
				// text: the font by id (cacheKey), aligned in the box by wallWidth and contrast,
				// lines ambientValue apart, shadowed when occluding; skipped while the font loads
				BaseRenderer font = component.buildAnimatedModel(toolkit, -4616);
				if (font != null) {
					font.drawText(null, component.occluding ? 0 : -1, height, width, component.title, (byte) 0, 0, component.wallWidth, 0, null, null, x, component.ambientValue, component.contrast, component.animationKey, y);
				}
			} else if (component.flags == 5 && component.varbitIndex != -1) {
				// an item (script ops 1200..1213): its icon, the item's model drawn at 36 by 32
				ColorTexture icon = KeyTable.keyOwner.loadModel(null, null, toolkit, toolkit, component.varbitIndex, false, 0, false, false, 0x302020, component.animFlags, 0);
				if (icon != null) {
					icon.draw(x, y);
				}
			} else if (component.flags == 5) {
				// a sprite by id (modelId), flipped, outlined and shadowed as buildLitModel makes it;
				// turned by clipType about the box's centre, else tiled (lit) or stretched over the
				// box, tinted by its colour and faded by its transparency; skipped while it loads
				ColorTexture sprite = component.buildLitModel((byte) 118, toolkit);
				if (sprite != null) {
					int argb = 255 - (component.spawnLevel & 0xff) << 24 | (component.animationKey == 0 ? 0xffffff : component.animationKey & 0xffffff);
					if (component.clipType != 0) {
						sprite.drawRotated(x + width / 2.0F, y + height / 2.0F, 4096, component.clipType);
					} else if (component.lit) {
						if (argb == 0xffffffff) {
							sprite.drawArea(x, y, width, height);
						} else {
							sprite.drawTiled(x, y, width, height, 0, argb, 1);
						}
					} else if (argb == 0xffffffff) {
						sprite.draw(x, y, width, height);
					} else {
						sprite.drawTinted(x, y, width, height, 0, argb, 1);
					}
				}
			} else if (component.flags == 9) {
				int argb = 0xff000000 | component.animationKey;
				if (component.fixedRotation) {
					toolkit.drawLine(x, y + height, x + width, y, argb, 1);
				} else {
					toolkit.drawLine(x, y, x + width, y + height, argb, 1);
				}
			}
		}
	}

	/** The layer that holds a component, or null for the root of an interface. */
	static final ObjectDefinition findContainer(ObjectDefinition component) {
		if (component.mapFunction == -1) {
			return null;
		}
		return ComponentLookup.find(component.mapFunction, (byte) 71);
	}

	/**
	 * Runs the client in a frame of its own: [host [port [language [game id [world id]]]]]. The
	 * host defaults to this machine; the ports to 40000 and 50000 plus the world id.
	 */
	public static void main(String[] args) {
		settings = new Properties();
		settings.setProperty("host", args.length > 0 ? args[0] : "127.0.0.1");
		int world = args.length > 4 ? Integer.parseInt(args[4]) : 1;
		settings.setProperty("world", String.valueOf(world));
		settings.setProperty("port", args.length > 1 ? args[1] : String.valueOf(40000 + world));
		settings.setProperty("port2", args.length > 1 ? args[1] : String.valueOf(50000 + world));
		settings.setProperty("lang", args.length > 2 ? args[2] : "0");
		settings.setProperty("game", args.length > 3 ? args[3] : "0");
		client shell = new client();
		shell.startFrame("Game client", 765, 503, 613, 1, Integer.parseInt(settings.getProperty("game")), "gameclient");
	}

	public final void init() {
		startApplet(613, 1, Integer.parseInt(getParameter("game")), "gameclient");
	}

	public final String getParameter(String name) {
		return settings == null ? super.getParameter(name) : settings.getProperty(name);
	}

	/** The page's host, on port 80 or the port of the property codebase.port (the stand-in sets its own). */
	public final URL getCodeBase() {
		if (settings == null) {
			return super.getCodeBase();
		}
		try {
			return new URL("http", settings.getProperty("host"), Integer.getInteger("codebase.port", 80), "/");
		} catch (MalformedURLException e) {
			return null;
		}
	}

	public final URL getDocumentBase() {
		return settings == null ? super.getDocumentBase() : getCodeBase();
	}

	final void startUp() {
		Flags server = new Flags();
		server.host = getParameter("host");
		server.worldId = Integer.parseInt(getParameter("world"));
		server.primaryPort = Integer.parseInt(getParameter("port"));
		server.secondaryPort = Integer.parseInt(getParameter("port2"));
		ConfigStore.store = server;
		// the environment the client runs in: LIVE (the others are RC, GlTexture.resourceTag, and WIP, FrameSet2.fallbackState)
		WindowLocator.frameState = CubeMapTexture2.liveState;
		DialogManager.dialogId = Integer.parseInt(getParameter("lang"));
		// Game 0 is the only one the files define.
		SpriteTile.cachedHandler = HandlerHolder.cachedHandler = ImageCache.mainGame;
		Preferences.load(Platform.instance);
		KeyTable.resolver = new PingWorker();
		Keyboard.instance = new Keyboard(AbstractWidget.canvas);
		SceneLoc.resetState = new MouseHandler(AbstractWidget.canvas, true);
		try {
			ArchiveFactory.openFiles(Platform.cacheDir);
		} catch (IOException e) {
			// Without the disk cache every archive comes from the server.
			ArchiveDownloader.loader = null;
		}
		try {
			// the 24 bytes that the login header carries
			ConnectionState.dataFile = new CacheFile(new FileHandle(new File(Platform.cacheDir, "uid.dat"), "rw", 25L), 24, 0);
		} catch (IOException e) {
		}
		AbstractWidget.lastMenu = new ResourceLoader2(Platform.instance);
		SpriteLoader.currentSprite = new ServerConnection();
		// A server of this machine (the stand-in) gives its own key; it signs the master index and reads the login.
		if (System.getProperty("rsa.modulus") != null) {
			RsaKeyHolder.modulus = new BigInteger(System.getProperty("rsa.modulus"), 16);
			RsaKeys.publicExponent = new BigInteger(System.getProperty("rsa.exponent", "10001"), 16);
		}
		// The key that signs the master index is the one the login encrypts with.
		LoaderHolder.loader = RsaKeys.publicExponent;
		RenderState.renderContext = RsaKeyHolder.modulus;
		SceneHelper2.initRenderer(-12087, 0, false);
	}

	final void doLogic() {
		GameClock.cycle++;
		// a resizable window whose frame was resized: the canvas is laid out again to fill it, and the open interface with it (WindowLayout)
		if (ResizableMode.enabled && GameShell.frame != null && TileDefinition.frame == null) {
			java.awt.Insets insets = GameShell.frame.getInsets();
			if (GameShell.frame.getWidth() - insets.left - insets.right != TileRenderer3.cullMode || GameShell.frame.getHeight() - insets.top - insets.bottom != CanvasHeight.height) {
				PathFinder.tryPath(-1, 3954, -1, Preferences.instance.displayMode, false);
			}
		}
		Keyboard.instance.swapInputQueues(0);
		SceneLoc.resetState.swapInputQueues(-125);
		if (!SpriteLoader.currentSprite.processIncoming(-10)) {
			connectCache();
		}
		if (SocketConnector.cache != null) {
			SocketConnector.cache.unloadModels(0);
		}
		if (SceneRenderer2.sceneCache != LoadStage.lastStage) {
			TileDefinition.updateLoadingStatus(-5823);
			return;
		}
		// the console, open or opened, takes the frame's key presses before the screens do
		ChatLog.update();
		int state = SphereMapEffect.pendingState;
		boolean building = state == 4 || state == 8 || state == 11;
		AsyncOutputBuffer.routeTitle(state, false);
		if (state != lastState && !building) {
			// The login and lobby screens are the root interfaces of their states.
			if (state == 3 || state == 7) {
				InterfaceRoot.groupId = state == 3 ? ScreenRefs.loginScreen : LobbyRefs.lobbyScreen;
				WaterProgram.reloadPrograms(true, (byte) 93);
			}
			lastState = state;
		}
		boolean loggingIn = LoginScreen.stage != 0;
		LoginScreen.poll(0);
		if (loggingIn && LoginScreen.stage == 0 && LoginResponse.code == 2) {
			if (LoginScreen.step == 5) {
				StateSwitch.setState(-22149, 7);
			} else {
				// a fresh world; the first region packet brings the local player
				LinkedNode2.resetState(115);
				// the game begins: the login screen's theme fades out
				AsyncOutputBuffer.routeTitle(10, true);
			}
		}
		// a game connection lost in the game logs in again (ObjectPool.dropConnection)
		ObjectPool.retry(0);
		// the music fades and starts queued tracks each tick (ModelBuilder2.updateState)
		RsaKeyHolder.resetState(8);
		TerrainRegion.pollNetwork((byte) 25);
		if (LoginScreen.stage == 0 && ConnectionState.connection != null) {
			GlVertexBuffer.processFrame(22190);
			if (state == 7) {
				writeLobbyPackets();
			}
		}
		// in the game the typed-text and tick listeners run after the tick's script events, as processInterface runs them on the login and lobby screens
		if (state == 10) {
			FrameRenderer.runKeyAndTimerListeners();
		}
		// The login and lobby screens are interfaces: they take input and run their script events as the game tick does.
		if (state == 3 || state == 7) {
			FrameRenderer.processInterface();
		}
		// the worlds of the lobby's list are pinged one at a time, once the list came (WorldList.decode)
		GlVertexBuffer.resolveEntries(-98);
		if (state == 7) {
			if (news == null) {
				news = new NewsFetcher();
			}
			news.tryStart((byte) 79);
		}
		// 4, 8 and 11 are the login screen, lobby and game while a new region builds.
		if (building) {
			StaticElementLoader.loadStatics(21236);
		}
	}

	final void draw() {
		if (SceneRenderer2.sceneCache != LoadStage.lastStage) {
			// the stage that finished last draws itself; before the first, the plain screen
			LoadingStage stage = ChatPlayerFlags.registered;
			if (stage == null) {
				if (plainLoading == null) {
					plainLoading = new OverlayHandler();
				}
				plainLoading.update(true, 7571);
			} else {
				stage.update(true, 7571);
				LocationSpawn.activeRenderer.flip(false);
			}
			drawCacheError();
			return;
		}
		Canvas3 toolkit = LocationSpawn.activeRenderer;
		// the canvas's size as the window mode laid it out (WindowLayout.updateLayout), the fixed size before
		int width = TileRenderer3.cullMode > 0 ? TileRenderer3.cullMode : FixedWidth.width;
		int height = CanvasHeight.height > 0 ? CanvasHeight.height : FixedHeight.height;
		int mouseX = SceneLoc.resetState.getSavedFlags((byte) -90);
		int mouseY = SceneLoc.resetState.getFlags((byte) -25);
		toolkit.clear(0xff000000);
		if (SphereMapEffect.pendingState == 10) {
			// the camera's focus eases toward the local player by the time the ticks since the last frame took (20 ms each)
			CameraScroller.updateCamera((byte) 7, 20L * FrameTimer.elapsedTicks);
			// renderScene takes height, x, width, y (the order its setClip and AssetCache.drawPanel read them in);
			// with the game screen open, its viewport (content type 1337) holds the scene
			if (ProgramUtil.activeGroupId == -1) {
				SceneRenderer3.renderScene(height, 0, width, 0, false, (byte) 0);
			}
		}
		if (MapLoading.stage < 100) {
			// a world map that a script opened (WorldMapFocus) loads a stage a frame; none open returns at once
			LoadingScreen.advanceLoadingState((byte) -103, toolkit, CacheHolder2.cachedData);
		}
		if (ProgramUtil.activeGroupId != -1) {
			Projectile2.drawInterface(0, ProgramUtil.activeGroupId, mouseY, 0, height, 0, width, (byte) 50, 0, mouseX);
		}
		// the open menu and the mouse-over text (the label of the entry that a left click runs)
		RenderState.renderFrame(2048, toolkit);
		// the console over all else; its input line's shadow is opaque black, as its output lines' are
		if (BufferState.loaded) {
			ModelRenderer.drawHud(toolkit, 0xff000000);
		}
		toolkit.flip(false);
	}

	final void shutDown() {
		Preferences.shutdown(0);
		ObjectPool.dropConnection((byte) 0);
		if (SpriteLoader.currentSprite != null) {
			SpriteLoader.currentSprite.closeWithCode(0);
		}
	}

	/**
	 * Makes the cache connection that ServerConnection lost or never had: a request of the build,
	 * answered by 0. A failure counts as the connection's error, tries the other port, and the next
	 * attempt waits a little longer each time.
	 */
	private static final void connectCache() {
		long now = FrameRenderer.getCurrentTime(0);
		try {
			if (cacheStage == 0) {
				if (now < cacheTime) {
					return;
				}
				cacheSocket = ConfigStore.store.openSocket(-92, Platform.instance);
				cacheStage = 1;
			}
			if (cacheStage == 1) {
				if (cacheSocket.status == 2) {
					throw new IOException();
				}
				if (cacheSocket.status != 1) {
					return;
				}
				cacheStream = StringUtils.openSocketStream((Socket) cacheSocket.result, -2593, 5000);
				cacheSocket = null;
				ByteStream request = new ByteStream(5);
				request.writeByte((byte) -82, cacheRequest.id);
				request.writeInt(-1, GameShell.majorVersion);
				cacheStream.write(request.data, 0, -11679, request.position);
				cacheTime = now + 30000L;
				cacheStage = 2;
			}
			if (cacheStage == 2) {
				if (!cacheStream.isAvailable((byte) 110, 1)) {
					if (now > cacheTime) {
						throw new IOException();
					}
					return;
				}
				byte[] reply = new byte[1];
				cacheStream.read(reply, 1, 65, 0);
				if (reply[0] != 0) {
					throw new IOException();
				}
				SpriteLoader.currentSprite.attachConnection(ConnectionState.connection != null, cacheStream, -6849);
				cacheStream = null;
				cacheStage = 0;
			}
		} catch (IOException e) {
			if (cacheStream != null) {
				cacheStream.close(3289650);
				cacheStream = null;
			}
			cacheSocket = null;
			cacheStage = 0;
			ServerConnection connection = SpriteLoader.currentSprite;
			connection.errorCount++;
			connection.connectionState = -2;
			ConfigStore.store.reset(-95);
			cacheTime = now + 1000L * Math.min(connection.errorCount, 30);
		}
	}

	/**
	 * The lobby's packets (its world-list request, script 6500): the game's frame writes its own at
	 * its end (GlVertexBuffer.processFrame), which it leaves early outside the game.
	 */
	private static final void writeLobbyPackets() {
		try {
			if (Output.stream.position > 0) {
				ConnectionState.connection.write(Output.stream.data, 0, -11679, Output.stream.position);
				Output.stream.position = 0;
			}
		} catch (IOException e) {
			ObjectPool.dropConnection((byte) 102);
		}
	}

	/** Over the loading screen, a line that says so while the server can't be reached. */
	private static final void drawCacheError() {
		if (SpriteLoader.currentSprite.errorCount <= 0) {
			return;
		}
		Graphics graphics = AbstractWidget.canvas.getGraphics();
		if (graphics == null) {
			return;
		}
		graphics.setColor(Color.white);
		graphics.setFont(new Font("Dialog", Font.BOLD, 13));
		FontMetrics metrics = graphics.getFontMetrics();
		String error = cacheError.getText(DialogManager.dialogId, (byte) 126);
		graphics.drawString(error, (FixedWidth.width - metrics.stringWidth(error)) / 2, FixedHeight.height / 2 + 42);
		graphics.dispose();
	}
}
