/*
 * Keeps an int pixel array sized to a Canvas and serves it to AWT as an ImageProducer, so the
 * array can be drawn as an Image. paintCanvas must run first: it records the canvas, sizes the
 * array from it, builds the colour model and creates the image that pulls from this producer.
 * addConsumer or startProduction then registers the single consumer. sendFrame or pushPixels copy
 * all or part of the array to that consumer before drawLabel or drawEntry draw the image onto a
 * Graphics. Static helpers run widget scripts, encode text to single bytes and place map
 * locations, and most methods bump a per-method call counter.
 */
import java.awt.Canvas;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.image.ColorModel;
import java.awt.image.DirectColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;

final class ProducingGraphicsBuffer extends OverlayPanel implements ImageProducer {

	/**
	 * Each static counter is only incremented inside this class, once per call of a single method;
	 * rebuildCount counts sendFrame calls, including those that find no consumer.
	 */
	static int rebuildCount;
	/**
	 * The one registered consumer; a later addConsumer replaces it, and every push is skipped
	 * while it is null.
	 */
	private ImageConsumer consumer;
	static SpriteCache spriteCache;
	static float[] scratchFloats = new float[4];
	static int pixelPushCount;
	private Canvas canvas;
	static int encodeCount;
	private ColorModel colorModel;
	static int entityPassCount;
	static int topDownCount;
	static int addCount;
	static int spriteDrawCount;
	static int startCount;
	private Image image;
	static int removeCount;
	static int consumerCheckCount;
	static int attachCount;
	static int clipPaintCount;
	static int paintCount;

	static {
		scratchFloats[1] = -1.0F;
	}

	final void drawLabel(byte check, int y, Graphics graphics, int x) {
		// Pushes the whole pixel array first so the drawn image is current; a check other than 83
		// clears image before it is drawn.
		sendFrame(true);
		if (check != 83) {
			image = null;
		}
		paintCount++;
		graphics.drawImage(image, x, y, canvas);
		// the window system may hold the drawing back until its buffer is flushed (X11 does)
		Toolkit.getDefaultToolkit().sync();
	}

	static final void processEntities(int mode, ObjectDefinition widgets[], boolean skip) {
		int dbg = client.debug_mode;
		if (skip) {
			return;
		}
		// a non-zero debug_mode handles the first entry before any bounds check
		boolean checkBounds = dbg == 0;
		for (int j = 0; !checkBounds || j < widgets.length; j++) {
			checkBounds = true;
			ObjectDefinition widget = widgets[j];
			if (widget != null) {
				if (widget.flags == 0) {
					// Children are visited before this widget's own Helper lookup and scripts, so
					// for flags 0 the nested scripts run before the parent's.
					if (widget.childDefs != null) {
						processEntities(mode, widget.childDefs, false);
					}
					// A Helper cached under key 27 and the widget's modelKey names an overlay that
					// is shown with the same mode.
					Helper helper = (Helper) MidiSynth.voiceCache
							.get(27, widget.modelKey);
					if (helper != null) {
						OverlayManager.showOverlay(mode, 2, helper.linkedId);
					}
				}
				// mode 0 runs the models script and mode 1 the unloadListener script, each through
				// a fresh ActionEvent2 whose source is the widget.
				if (mode == 0 && widget.models != null) {
					ActionEvent2 event = new ActionEvent2();
					event.arguments = widget.models;
					event.source = widget;
					ScriptInterpreter.loadScript(event);
				}
				if (mode == 1 && widget.unloadListener != null) {
					if (widget.heightClass >= 0) {
						// heightClass is used as this widget's index in the childDefs of the
						// component found by modelKey. In the test below && binds tighter than ||,
						// so dbg == 0 only qualifies the last comparison: a non-zero debug_mode
						// skips only for a missing parent, child list or slot.
						ObjectDefinition parent = ComponentLookup.find(
								widget.modelKey, (byte) 71);
						// skip children that are no longer attached to their parent
						if (parent == null || parent.childDefs == null
								|| parent.childDefs.length <= widget.heightClass
								|| parent.childDefs[widget.heightClass] != widget && dbg == 0) {
							continue;
						}
					}
					ActionEvent2 unloadEvent = new ActionEvent2();
					unloadEvent.source = widget;
					unloadEvent.arguments = widget.unloadListener;
					ScriptInterpreter.loadScript(unloadEvent);
				}
			}
		}
		// Not reached when skip is true.
		entityPassCount++;
	}

	public final synchronized void addConsumer(ImageConsumer imageconsumer) {
		addCount++;
		// Only one consumer is kept; registering replaces any previous one without notifying it.
		consumer = imageconsumer;
		imageconsumer.setDimensions(layoutWidth, layoutHeight);
		imageconsumer.setProperties(null);
		imageconsumer.setColorModel(colorModel);
		// 14 is TOPDOWNLEFTRIGHT | COMPLETESCANLINES | SINGLEPASS (2 + 4 + 8): pixels arrive in
		// order, as whole rows, once per frame.
		imageconsumer.setHints(14);
	}

	private final synchronized void pushPixels(int height, int width, int x, int y,
			int check) {
		int guard = -114;
		// (-63 - check) / 49 is zero for check from -111 to -15, and dividing by it throws
		// ArithmeticException; the shown caller passes -6, giving -1.
		guard /= (-63 - check) / 49;
		pixelPushCount++;
		if (consumer == null) {
			return;
		}
		// The offset x + y * layoutWidth with scan size layoutWidth picks the rectangle out of the
		// full-width array; for x = 10, y = 5 and a width of 765 it starts at index 3835.
		consumer.setPixels(x, y, width, height, colorModel, widthCache, x + y
				* layoutWidth, layoutWidth);
		// 2 is SINGLEFRAMEDONE: the frame is finished but more may follow, which keeps the image
		// live for later pushes.
		consumer.imageComplete(2);
	}

	final void drawEntry(Graphics g, int x, int c, int droppedHeight, int h,
			int flycamBaseX) {
		clipPaintCount++;
		// Nothing happens unless c is below -11. droppedHeight is the rectangle's width and h its
		// height; the region is pushed, then the whole image is drawn at 0,0 with the clip
		// narrowed to it, so only that rectangle changes, and the old clip is restored.
		if (c < -11) {
			pushPixels(h, droppedHeight, x, flycamBaseX, -6);
			Shape shape = g.getClip();
			g.clipRect(x, flycamBaseX, droppedHeight, h);
			g.drawImage(image, 0, 0, canvas);
			g.setClip(shape);
			Toolkit.getDefaultToolkit().sync();
		}
	}

	public final void requestTopDownLeftRightResend(ImageConsumer imageconsumer) {
		// Only counts the request; no pixels are resent.
		topDownCount++;
	}

	static final byte[] encodeText(String s, int check) {
		int dbg = client.debug_mode;
		encodeCount++;
		int length = s.length();
		byte bytes[] = new byte[length];
		// check must be -111 or lower, or null is returned after the array is allocated.
		if (check >= -110) {
			return null;
		}
		// a non-zero debug_mode handles the first character before any bounds check
		boolean checkBounds = dbg == 0;
		for (int k = 0; !checkBounds || k < length; k++) {
			checkBounds = true;
			char c = s.charAt(k);
			// Chars 1 to 127 and 160 to 255 keep their code as one signed byte, so é (233) becomes
			// -23; char 0 and all others go to the else branch.
			if (c > 0 && c < '\200' || c >= '\240' && c <= '\377') {
				bytes[k] = (byte) c;
			} else {
				// Windows-1252 extras; anything else becomes '?'
				if (c == 8364) {
					bytes[k] = -128;
					if (dbg == 0) {
						continue;
					}
				}
				if (c == 8218) {
					bytes[k] = -126;
					if (dbg == 0) {
						continue;
					}
				}
				if (c == 402) {
					bytes[k] = -125;
					if (dbg == 0) {
						continue;
					}
				}
				if (c == 8222) {
					bytes[k] = -124;
					if (dbg == 0) {
						continue;
					}
				}
				if (c == 8230) {
					bytes[k] = -123;
					if (dbg == 0) {
						continue;
					}
				}
				if (c == 8224) {
					bytes[k] = -122;
					if (dbg == 0) {
						continue;
					}
				}
				if (c == 8225) {
					bytes[k] = -121;
					if (dbg == 0) {
						continue;
					}
				}
				if (c == 710) {
					bytes[k] = -120;
					if (dbg == 0) {
						continue;
					}
				}
				if (c == '\u2030') {
					bytes[k] = -119;
					if (dbg == 0) {
						continue;
					}
				}
				if (c == '\u0160') {
					bytes[k] = -118;
					if (dbg == 0) {
						continue;
					}
				}
				if (c == 8249) {
					bytes[k] = -117;
					if (dbg == 0) {
						continue;
					}
				}
				if (c == '\u0152') {
					bytes[k] = -116;
					if (dbg == 0) {
						continue;
					}
				}
				if (c == 381) {
					bytes[k] = -114;
					if (dbg == 0) {
						continue;
					}
				}
				if (c == 8216) {
					bytes[k] = -111;
					if (dbg == 0) {
						continue;
					}
				}
				if (c == 8217) {
					bytes[k] = -110;
					if (dbg == 0) {
						continue;
					}
				}
				if (c == 8220) {
					bytes[k] = -109;
					if (dbg == 0) {
						continue;
					}
				}
				if (c == 8221) {
					bytes[k] = -108;
					if (dbg == 0) {
						continue;
					}
				}
				if (c == 8226) {
					bytes[k] = -107;
					if (dbg == 0) {
						continue;
					}
				}
				if (c == 8211) {
					bytes[k] = -106;
					if (dbg == 0) {
						continue;
					}
				}
				if (c == 8212) {
					bytes[k] = -105;
					if (dbg == 0) {
						continue;
					}
				}
				if (c == 732) {
					bytes[k] = -104;
					if (dbg == 0) {
						continue;
					}
				}
				if (c == 8482) {
					bytes[k] = -103;
					if (dbg == 0) {
						continue;
					}
				}
				if (c == 353) {
					bytes[k] = -102;
					if (dbg == 0) {
						continue;
					}
				}
				if (c == 8250) {
					bytes[k] = -101;
					if (dbg == 0) {
						continue;
					}
				}
				if (c == '\u0153') {
					bytes[k] = -100;
					if (dbg == 0) {
						continue;
					}
				}
				if (c == 382) {
					bytes[k] = -98;
					if (dbg == 0) {
						continue;
					}
				}
				if (c == '\u0178') {
					bytes[k] = -97;
					if (dbg == 0) {
						continue;
					}
				}
				// With debug_mode 0 every unmapped char becomes 63, the '?' byte. With a non-zero
				// debug_mode no continue is taken, so every char reaching the else branch, mapped
				// or not, ends up as its low eight bits.
				bytes[k] = 63;
				if (dbg != 0) {
					bytes[k] = (byte) c;
				}
			}
		}

		return bytes;
	}

	public final synchronized boolean isConsumer(ImageConsumer imageconsumer) {
		consumerCheckCount++;
		// Identity comparison, matching only the consumer currently registered.
		return imageconsumer == consumer;
	}

	public final void startProduction(ImageConsumer imageconsumer) {
		startCount++;
		// Starting production only registers the consumer; pixels reach it on the next sendFrame
		// or pushPixels.
		addConsumer(imageconsumer);
	}

	final void paintCanvas(Canvas canvas, int check) {
		this.canvas = canvas;
		attachCount++;
		if (check != 22509) {
			drawLabel((byte) -42, 101, null, -96);
		}
		// The size is read once here, so the pixel array matches the canvas at attach time; a
		// later resize needs another paintCanvas call.
		layoutWidth = this.canvas.getSize().width;
		layoutHeight = this.canvas.getSize().height;
		// One int per pixel, row by row, at index x + y * layoutWidth.
		widthCache = new int[layoutHeight * layoutWidth];
		// 32-bit pixels with red, green and blue masks 0xff0000, 0x00ff00 (65280) and 0x0000ff and
		// no alpha, so each int reads as 0xRRGGBB.
		colorModel = new DirectColorModel(32, 0xff0000, 65280, 255);
		// The image pulls from this producer and registers through addConsumer or startProduction;
		// until then consumer is null and sendFrame pushes nothing.
		image = this.canvas.createImage(this);
		sendFrame(true);
		this.canvas.prepareImage(image, this.canvas);
		sendFrame(true);
		this.canvas.prepareImage(image, this.canvas);
		sendFrame(true);
		this.canvas.prepareImage(image, this.canvas);
	}

	public final synchronized void removeConsumer(ImageConsumer imageconsumer) {
		// Removing a consumer that is not the current one is ignored.
		if (consumer == imageconsumer) {
			consumer = null;
		}
		removeCount++;
	}

	public static void releaseResources(int check) {
		if (check > -80) {
			encodeText((String) null, 112);
		}
		spriteCache = null;
		scratchFloats = null;
	}

	/**
	 * Draws nothing for i outside 1..areaWidth-2 or planeKey outside 1..areaLength-2, so the
	 * outermost rows and columns are skipped.
	 */
	static final void drawSprite(int i, int j, int k, int planeKey, byte b,
			int l, int i1, int j1, int plane) {
		spriteDrawCount++;
		if (b > -17) {
			spriteCache = null;
		}
		if (i < 1) {
			return;
		}
		if (planeKey < 1) {
			return;
		}
		if (-2 + MapSize.areaWidth < i) {
			return;
		}
		if (planeKey > -2 + SpriteData.areaLength) {
			return;
		}
		int renderPlane = plane;
		// A tile where hasFlag2 holds is rendered one plane higher, at most plane 3.
		if (renderPlane < 3 && StringUtils.hasFlag2(planeKey, 3550, i)) {
			renderPlane++;
		}
		// no plane filter (-1) shows every plane, as the scene's build takes it (LandscapeGrid)
		if (Preferences.instance.isEnabled(RendererInfo.type, 38) || PlaneFilter.visiblePlane == -1 ||
		 (ConfigRecord.isVisibleAt(renderPlane, i, planeKey, PlaneFilter.visiblePlane, -16623))) {
			// Without level data nothing is applied.
			if (ValueResolver.levelData == null) {
				return;
			}
			Scenes.main.applyLocationAction(plane, SceneData.collisionMaps[plane], planeKey,
					LocationSpawn.activeRenderer, i, j, 1);
			// A negative l skips placement. forced is set to true only around the placeLocation
			// call and then restored to its old value.
			if (l >= 0) {
				boolean forced = Preferences.instance.forced;
				Preferences.instance.forced = true;
				Scenes.main.placeLocation(l, SceneData.collisionMaps[plane], false,
						planeKey, renderPlane, k, LocationSpawn.activeRenderer, i, plane, i1,
						j1);
				Preferences.instance.forced = forced;
			}
		}
	}

	private final synchronized void sendFrame(boolean complete) {
		rebuildCount++;
		if (consumer == null) {
			return;
		}
		// Sends the whole array from offset 0 with scan size layoutWidth; complete = false
		// delivers pixels without ending the frame.
		consumer.setPixels(0, 0, layoutWidth, layoutHeight, colorModel,
				widthCache, 0, layoutWidth);
		if (!complete) {
			return;
		} else {
			consumer.imageComplete(2);
			return;
		}
	}
}
