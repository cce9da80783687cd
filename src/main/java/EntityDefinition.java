/**
 * Decodes an opcode-driven definition into a category char, label, value and visible flag, and
 * draws a shape's filled outline, sprite marker and text label onto a canvas. readProperties feeds
 * each opcode to decodeProperty until a zero terminator, and isString tests the decoded category.
 * The static caches are released through clearCaches.
 */
final class EntityDefinition {
	/** The camera of the scene being drawn (SceneRenderer2.renderScene), which TileGrid2 projects tile depths with. */
	static Canvas4 projector;

	static int renderCount;
	static int resetCount;
	static int readCount;
	String label;
	static Canvas4 defaultModel;
	private char category;
	static int loopCount;
	static SizedHolder nodeCache = new SizedHolder(10, 6);
	boolean visible;
	static int propertyCount;
	static IntCache modelCache = new IntCache(16, 6);
	int value;
	
	/**
	 * Draws only when mode is 2 and the definition for definitionId is loaded, ready and matches
	 * ParticleEmitter2.lastEffect: first a filled and outlined polygon, then an optional sprite
	 * marker, then an optional text label.
	 */
	static final void renderEntityOutline(int localY, int mode, ClipShape clip, ObjectDefinition shape, Canvas3 target, int definitionId, int localX,
			int screenX, int screenY) {
		int flag = client.controlFlag;
		renderCount++;
		if (mode == 2) {
			CharTable definition = Projectile2.sharedCache.load(definitionId, (byte) 13);
			if (definition != null && definition.ready && definition.matches((byte) 122, ParticleEmitter2.lastEffect)) {
				if (definition.polygon != null) {
					// polygon holds interleaved x,y pairs, and points receives each pair after it
					// is scaled by 4, offset by localX/localY and rotated.
					int[] points = new int[definition.polygon.length];
					// a non-zero control flag runs each loop body once before the first bound check
					for (int point = 0; flag != 0 && point == 0 || point < points.length / 2; point++) {
						int angle;
						// The angle is masked to 0..16383 to index the trig tables. With
						// iterationCount other than 4 and no control flag, BaseTexture.drift is
						// added before masking, so fade 16380 with drift 10 wraps to 16390 & 16383
						// = 6.
						if (~FrameTransform.iterationCount != -5) {
							angle = 16383 & (int) RenderCacheEntry.fade + BaseTexture.drift;
							if (flag != 0) {
								angle = (int) RenderCacheEntry.fade & 16383;
							}
						} else {
							angle = (int) RenderCacheEntry.fade & 16383;
						}
						int sin = TrigTables.sinTable[angle];
						int cos = TrigTables.cosTable[angle];
						if (~FrameTransform.iterationCount != -5) {
							// A larger ResourceCache3.drift shrinks the shape. At 0 the value is unchanged;
							// at 256 it is halved.
							sin = sin * 256 / (256 + ResourceCache3.drift);
							cos = cos * 256 / (ResourceCache3.drift + 256);
						}
						// Both shift counts reduce to 14 in Java, so x = screenX + ruleIndex/2 +
						// ((sin*py + cos*px) >> 14) and y = screenY + brightness/2 - ((cos*py -
						// sin*px) >> 14), where px = 4*polygon[2i] + localX and py =
						// 4*polygon[2i+1] + localY.
						points[point * 2] = screenX
								- (-(shape.ruleIndex / 2)
										- (sin * (definition.polygon[1 + point * 2] * 4 + localY) + cos * (4 * definition.polygon[2 * point] + localX)
												>> 848688910));
						points[1 + 2 * point] = shape.brightness / 2
								+ (screenY - ((localY + 4 * definition.polygon[1 + 2 * point]) * cos
										+ -((4 * definition.polygon[2 * point] + localX) * sin) >> -576565906));
					}
					ScanlineRasterizer.rasterizeWithMasks(target, points, definition.fillColor, shape.rotationSrc, shape.modelMasks);
					// Each edge joins two consecutive points; the call after the loop closes the
					// shape from the last point back to the first.
					for (int segment = 0; flag != 0 && segment == 0 || segment < points.length / 2 - 1; segment++) {
						target.drawLine(points[segment * 2], points[1 + segment * 2], points[2 + segment * 2], points[2 * segment + 1 + 2], definition.lineColor,
								1, clip, screenX, screenY);
					}
					target.drawLine(points[points.length - 2], points[points.length - 1], points[0], points[1], definition.lineColor, 1, clip, screenX, screenY);
				}
				ColorTexture sprite = null;
				// A spriteId of -1 means there is no sprite, and the label then gets a sprite size
				// of 0.
				if (~definition.spriteId != 0) {
					sprite = definition.getSprite(target, false, (byte) -102);
					if (sprite != null) {
						SceneBase.drawMarker(localY, localX, screenX, screenY, clip, shape, sprite, 60);
					}
				}
				if (definition.text != null) {
					int spriteSize = 0;
					if (sprite != null) {
						spriteSize = sprite.getSize();
					}
					BaseRenderer font = SmoothFilter.source;
					LoginFlags metrics = RenderContext.spriteSet;
					// fontType 1 and fontType 2 each select another font and metrics pair; any
					// other value keeps the defaults.
					if (~definition.fontType == -2) {
						metrics = StreamBuffer2.sharedHandle;
						font = IconHolder.sprite;
					}
					if (-3 == ~definition.fontType) {
						font = SpriteHolder.spriteCache;
						metrics = SizedHolder.sharedHandle;
					}
					NodeCache2.drawLabel((byte) -110, localX, font, shape, definition.textColor, metrics, definition.text, screenY, spriteSize, clip, localY,
							screenX);
				}
			}
		}
	}

	
	
	/**
	 * Opcode 1 reads a char into category, 2 reads an int into value, 4 clears visible and 5 reads
	 * a string into label; any other opcode reads nothing from the stream.
	 */
	private final void decodeProperty(byte check, int opcode, ByteStream stream) {
		int flag = client.controlFlag;
		decode: {
			if (opcode == 1) {
				category = CharTable.decodeChar(stream.readSignedByte(false), -161);
				if (flag == 0) {
					break decode;
				}
			}
			if (opcode != 2) {
				if (opcode != 4) {
					if (~opcode != -6) {
						break decode;
					}
					label = stream.readString(false);
					if (flag == 0) {
						break decode;
					}
				}
				visible = false;
				if (flag != 0) {
					value = stream.readInt(-92);
				}
			} else {
				value = stream.readInt(-92);
			}
		}
		if (check != 93) {
			readProperties(-105, null);
		}
		propertyCount++;
	}
	
	/**
	 * nodeCache is nulled on every call; defaultModel and modelCache are nulled only when check is
	 * below -56.
	 */
	public static void clearCaches(byte check) {
		nodeCache = null;
		if (check >= -56) {
			return;
		}
		defaultModel = null;
		modelCache = null;
	}
	
	/**
	 * Decodes opcodes until a 0 byte. A check of 105 or less then calls clearCaches(-11), which
	 * nulls only nodeCache.
	 */
	final void readProperties(int check, ByteStream stream) {
		int flag = client.controlFlag;
		loopCount++;
		for (;;) {
			int opcode = stream.readUnsignedByte((byte) -126);
			if (opcode == 0) {
				break;
			}
			decodeProperty((byte) 93, opcode, stream);
			if (flag != 0) {
				break;
			}
		}
		if (check <= 105) {
			clearCaches((byte) -11);
		}	
		
	}
	
	final boolean isString(int check) {
		readCount++;
		if (check >= -109) {
			decodeProperty((byte) 27, 98, null);
		}
		// Returns true only when the decoded category is 's' (115).
		if (~category != -116) {
			return false;
		}
		return true;
	}
	
	public EntityDefinition() {
		visible = true;
	}
}
