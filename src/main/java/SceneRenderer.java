/**
 * Base class for model renderers: subclasses supply the abstract drawing, transform and state
 * operations, and the final methods turn animation frame data into calls to them. renderModelPart,
 * renderAnimatedModelPart and the two-animation applyAnimation look up a FaceGroup for a frame,
 * keep a next frame only when it shares the same SequenceConfig, and hand both to renderFaceList.
 * renderFaceList blends each part's values and sends them to rotateOrientation, which remaps the
 * offsets by mode and orientation before calling drawPolygons or drawPolygonsMasked. Each of these
 * paths does nothing when the frame is -1 or isReady() is false, and calls finishUpdate() after
 * rendering. computeRotation derives tilt angles and a vertical offset from four grid samples, and
 * static counters and scratch fields are shared by all instances.
 */
abstract class SceneRenderer {

	abstract void queueVertex(int i, int j, int k, int l);

	abstract void setModel(Canvas4 canvas, CapsuleRegion region, int i);

	abstract int getViewMode();

	abstract void rotateView(int i, int j, int k);

	abstract int getZoom();

	abstract void setZoom(int i);

	abstract void drawTile(int i, int j, int k, int l);

	abstract void drawPolygons(int orientation, int values[], int dx, int dy, int dz, int mode, boolean mirror);

	/**
	 * Renders one frame, blended toward nextFrame by progress/duration, using the caller's mask
	 * and colors; a mask of 65535 makes rotateOrientation take the unmasked drawPolygons path.
	 */
	final void renderModelPart(int mode, int nextFrame, int frame, int colors[], CharPredicate nextFrames, boolean mirror, int progress, int duration, 
			int mask, CharPredicate frames, byte check) {
		// Any check other than 9 returns before renderCount is incremented.
		if (check != 9) {
			return;
		}
		renderCount++;
		if (frame == -1) {
			return;
		}
		if (!isReady()) {
			return;
		}
		FaceGroup group = frames.groups[frame];
		SequenceConfig config = group.config;
		FaceGroup nextGroup = null;
		// A next frame built on a different SequenceConfig is dropped, so renderFaceList renders
		// the source frame alone instead of blending part ids that do not line up.
		if (nextFrames != null) {
			nextGroup = nextFrames.groups[nextFrame];
			if (nextGroup.config != config) {
				nextGroup = null;
			}
		}
		renderFaceList(mirror, duration, progress, true, group, mask, colors, mode, null, config, false, nextGroup);
		finishUpdate();
	}

	abstract void setOffset(short first, short second);

	abstract PathNode[] getSprites();

	abstract void resetState();

	abstract int getFlags();

	abstract void setAlpha(int i);

	abstract int getSceneHeight();

	abstract void setLayer(int i);

	abstract int getCycle();

	abstract void setBrightness(int i);

	abstract void setScale(short first, short second);

	abstract int getDepth();

	abstract void copyFrom(SceneRenderer other, int i, int j, int k, boolean flag);

	abstract void projectLine(int i, int j, TileGrid2 grid, TileGrid2 otherGrid, int k, int l, int m);

	abstract void setFogDepth(int i);

	/**
	 * Walks the parts of src (and dst when blending) and issues one rotateOrientation per part,
	 * preceded by one for its linked part when it has one. partMask with maskValue picks which
	 * parts are skipped; parts whose config type is 0 are never skipped.
	 */
	private final void renderFaceList(boolean mirror, int duration, int progress, boolean keepScratch, FaceGroup src, 
			int mask, int colors[], int mode, boolean partMask[], SequenceConfig config, boolean maskValue, FaceGroup dst) {
		int guard = client.flowGuard;
		layerCount++;
		if (dst == null || progress == 0) {
			// No dst to blend with: render the src frame only.
			// A nonzero guard skips the first bounds check.
			for (int index = 0; (guard != 0 && index == 0) || index < src.count; index++) {
				short part = src.indices[index];
				// A part is rendered when no mask is given, when partMask[part] equals maskValue,
				// or when its type is 0; the blending branch below skips exactly the opposite set.
				if (partMask == null || partMask[part] != !maskValue || config.types[part] == 0) {
					short linked = src.linkedIndices[index];
					if (~linked != 0) {
						// A linked part is drawn first with zero offsets and type 0, using that
						// part's own values and sub-values.
						rotateOrientation(config.subValues[linked], config.values[linked] & mask, (byte) -45, 0, 0, 0, colors, 0, mode, mirror);
					}
					rotateOrientation(config.subValues[part], config.values[part] & mask, (byte) -24, src.zValues[index], config.types[part], src.yValues[index], colors, src.xValues[index], mode, mirror);
				}
			}
			return;
		}
		// dst merged with src: interpolate the values and render the result.
		int dstIndex = 0;
		int srcIndex = 0;
		int part = 0;
		boolean check = true;
		if (!keepScratch) {
			scratchShorts = null;
			// A nonzero guard skips the first bounds check.
			check = guard == 0;
		}
		// Visits every part id from 0 to config.count - 1 and merges the two groups' index lists
		// against it. An index is consumed only when it equals the current part, so each group's
		// indices must be ascending or later entries are never reached.
		for (; !check || part < config.count; part++) {
			check = true;

			boolean inSrc = false;
			// Comparing complements reverses the order, so this reads srcIndex < src.count, and
			// the second test is plain equality of part and the next src index.
			if (~src.count < ~srcIndex
					&& ~part == ~src.indices[srcIndex]) {
				inSrc = true;
			}
			boolean inDst = false;
			if (dstIndex < dst.count
					&& ~part == ~dst.indices[dstIndex]) {
				inDst = true;
			}
			if (inSrc || inDst) {
				// Masked-out parts still advance both cursors, so the two index lists stay aligned
				// with the part walk.
				if (partMask != null
						&& maskValue == !partMask[part]
						&& config.types[part] != 0) {
					if (inDst) {
						dstIndex++;
					}
					if (!inSrc) {
						continue;
					}
					srcIndex++;
					// A nonzero guard renders the masked part anyway.
					if (guard == 0) {
						continue;
					}
				}
				int base = 0;
				int type = config.types[part];
				// The complement tests match types 3 and 10, whose missing side defaults to 128
				// rather than 0.
				if (~type == -4 || ~type == -11) {
					base = 128;
				}
				short srcLinked = -1;
				short srcY = (short) base;
				short srcX = (short) base;
				short srcZ = (short) base;
				byte srcFlags = 0;
				if (inSrc || guard != 0) {
					srcZ = src.zValues[srcIndex];
					srcFlags = src.flags[srcIndex];
					srcX = src.xValues[srcIndex];
					srcLinked = src.linkedIndices[srcIndex];
					srcY = src.yValues[srcIndex];
					srcIndex++;
				}
				short dstLinked = -1;
				short dstY = (short) base;
				short dstX = (short) base;
				short dstZ = (short) base;
				byte dstFlags = 0;
				if (inDst) {
					dstY = dst.yValues[dstIndex];
					dstLinked = dst.linkedIndices[dstIndex];
					dstZ = dst.zValues[dstIndex];
					dstX = dst.xValues[dstIndex];
					dstFlags = dst.flags[dstIndex];
					dstIndex++;
					if (guard != 0) {
						// A nonzero guard drops the dst values again.
						dstLinked = -1;
						dstFlags = 0;
						dstZ = (short) base;
						dstY = (short) base;
						dstX = (short) base;
					}
				}
				int z;
				int x;
				int y;
				// Src flag bit 2 or dst flag bit 1 turns blending off, and the src values are used
				// unchanged.
				if ((2 & srcFlags) == 0
						&& (1 & dstFlags) == 0) {
					// Type 2 blends on a 0..16383 circle by the shortest way: with srcX 16000,
					// dstX 100 and progress/duration 1/2, deltaX is (100 - 16000) & 0x3fff = 484,
					// which is below 8192 and so stays positive, and x = 16000 + 242 = 16242.
					if (type == 2) {
						int deltaX = 0x3fff & -srcX + dstX;
						int deltaY = 0x3fff & -srcY + dstY;
						int deltaZ = 0x3fff & dstZ + -srcZ;
						if (deltaX >= 8192) {
							deltaX -= 16384;
						}
						if (deltaY >= 8192) {
							deltaY -= 16384;
						}
						if (deltaZ >= 8192) {
							deltaZ -= 16384;
						}
						x = progress * deltaX / duration + srcX & 0x3fff;
						y = 0x3fff & progress * deltaY / duration + srcY;
						z = deltaZ * progress / duration + srcZ & 0x3fff;
					} else if (type == 9) {
						// Type 9 blends only X on the same circle, and Y and Z are forced to 0.
						int deltaX = 0x3fff & dstX - srcX;
						if (deltaX >= 8192) {
							deltaX -= 16384;
						}
						z = 0;
						y = 0;
						x = 0x3fff & progress * deltaX / duration + srcX;
					} else if (~type == -8) {
						// Type 7 wraps X on a 0..63 circle: srcX 60 and dstX 2 give deltaX 6, so
						// halfway gives (60 + 3) & 0x3f = 63. Y and Z are blended linearly.
						int deltaX = 0x3f & dstX - srcX;
						if (deltaX >= 32) {
							deltaX -= 64;
						}
						z = srcZ + (dstZ - srcZ) * progress / duration;
						x = progress * deltaX / duration + srcX & 0x3f;
						y = (-srcY + dstY) * progress / duration + srcY;
					} else {
						// Every other type is blended linearly on all three axes without wrapping;
						// the double negation just adds.
						z = progress * (dstZ + -srcZ) / duration + srcZ;
						x = srcX - -(progress * (-srcX + dstX) / duration);
						y = progress * (-srcY + dstY) / duration + srcY;
					}
					if (guard != 0) {
						// A nonzero guard falls through every case and keeps the src values.
						y = srcY;
						x = srcX;
						z = srcZ;
					}
				} else {
					// Reached when a flag turns blending off.
					y = srcY;
					x = srcX;
					z = srcZ;
				}
				// Linked parts are drawn with zero offsets before the blended part itself.
				if (srcLinked != -1) {
					rotateOrientation(config.subValues[srcLinked], config.values[srcLinked] & mask, (byte) -102, 0, 0, 0, colors, 0, mode, mirror);
				}
				// The dst link is used when the src has none, or always with a nonzero guard.
				if ((srcLinked == -1 || guard != 0) && dstLinked != -1) {
					rotateOrientation(config.subValues[dstLinked], mask & config.values[dstLinked], (byte) -44, 0, 0, 0, colors, 0, mode, mirror);
				}
				rotateOrientation(config.subValues[part], config.values[part] & mask, (byte) -80, z, type, y, colors, x, mode, mirror);
			}
		}
	}

	abstract int getRotation();

	final void applyAnimation(CharPredicate frames, boolean clearPoint, int frame) {
		int guard = client.flowGuard;
		applyCount++;
		if (~frame == 0) {
			return;
		}
		if (clearPoint) {
			lastPoint = null;
		}
		if (!isReady()) {
			return;
		}
		FaceGroup group = frames.groups[frame];
		SequenceConfig config = group.config;
		// A nonzero guard skips the first bounds check.
		for (int index = 0; (guard != 0 && index == 0) || ~index > ~group.count; index++) {
			short part = group.indices[index];
			if (config.flags[part]) {
				if (group.linkedIndices[index] != -1) {
					queueVertex(0, 0, 0, 0);
				}
				queueVertex(config.types[part],
						group.xValues[index],
						group.yValues[index],
						group.zValues[index]);
			}
		}
		finishUpdate();
	}

	abstract void setYaw(int i);

	/**
	 * Samples grid heights at the four corners of a width-by-length footprint centred on (x, z),
	 * then sets a yaw from the front/back difference, an alpha from the left/right difference, and
	 * a vertical offset from the corner heights.
	 */
	final void computeRotation(int width, int alphaLimit, int length, byte check, int x, int yawLimit, int height, int z, TileGrid2 grid) {
		int guard = client.flowGuard;
		angleCount++;
		int sum = 0;
		// The double negation subtracts, so the front corners sit at z - length/2 and the back
		// corners at z + length/2.
		int frontLeft = grid.sampleAt(-width / 2 + x, z - -(-length / 2));
		int frontRight = grid.sampleAt(width / 2 + x, z - -(-length / 2));
		int backLeft = grid.sampleAt(x + -width / 2, length / 2 + z);
		int backRight = grid.sampleAt(x - -(width / 2), z - -(length / 2));
		// Comparing complements flips the test, so this, like the three below, keeps the smaller
		// of two corner heights.
		int frontLow = ~frontRight < ~frontLeft ? frontLeft : frontRight;
		if (check >= -24) {
			getSprites();
		}
		int backLow = backLeft < backRight ? backLeft : backRight;
		int rightLow = frontRight < backRight ? frontRight : backRight;
		int leftLow = ~frontLeft > ~backLeft ? frontLeft : backLeft;
		if (~length != -1) {
			// The angle is masked into 0..16383, and values above 8192 are handled as the negative
			// half.
			int yaw = 0x3fff & (int) (2607.5945876176133D * Math.atan2(frontLow + -backLow, length));
			if (yaw != 0) {
				if (yawLimit != 0) {
					// Clamps the angle to within yawLimit of zero either way: with yawLimit 512, a
					// yaw of 15000 becomes 16384 - 512 = 15872, and a yaw of 900 becomes 512.
					if (yaw > 8192) {
						int lowest = 16384 + -yawLimit;
						if (~yaw > ~lowest) {
							yaw = lowest;
						}
					} else if (yaw > yawLimit) {
						yaw = yawLimit;
						// A nonzero guard applies the upper-half clamp as well.
						if (guard != 0 && ~yaw > ~(16384 + -yawLimit)) {
							yaw = 16384 + -yawLimit;
						}
					}
				}
				setYaw(yaw);
			}
		}
		if (~width != -1) {
			// Uses the same angle scaling and masking as the yaw, across the width between the
			// lower right and lower left heights.
			int alpha = 0x3fff & (int) (2607.5945876176133D * Math.atan2(-rightLow + leftLow, width));
			if (alpha != 0) {
				if (alphaLimit != 0) {
					if (alpha > 8192) {
						int lowest = -alphaLimit + 16384;
						if (~alpha > ~lowest) {
							alpha = lowest;
							// A nonzero guard applies the lower-half clamp as well.
							if (guard != 0 && ~alphaLimit > ~alpha) {
								alpha = alphaLimit;
							}
						}
					} else if (~alphaLimit > ~alpha) {
						alpha = alphaLimit;
					}
				}
				setAlpha(alpha);
			}
		}
		// Keeps the smaller of the two diagonal height sums.
		sum = frontLeft - -backRight;
		if (sum > frontRight - -backLeft) {
			sum = frontRight - -backLeft;
		}
		// Java uses only the low five bits of a shift count, which here come to 1, so the chosen
		// sum is halved before height is subtracted. Sums 40 and 36 with height 10 give 36 >> 1 =
		// 18, and an offset of 8.
		int offset = -height + (sum >> -562866495);
		if (offset != 0) {
			rotateView(0, offset, 0);
		}
	}

	abstract void setTranslation(int i, int j, int k);

	/**
	 * Plays two animations on one model at once: parts whose partMask entry is false follow the
	 * first, the others follow the second, and parts of type 0 are rendered by both passes.
	 * Without a mask or a second frame, only the first animation is rendered.
	 */
	final void applyAnimation(CharPredicate secondFrames, int secondProgress, boolean partMask[], int check, int frame, CharPredicate secondNextFrames, int secondNextFrame, CharPredicate frames, int secondFrame, int nextFrame, int duration, int secondDuration, int progress, CharPredicate nextFrames, boolean mirror) {
		animCount++;
		if (frame == -1) {
			return;
		}
		if (partMask != null && secondFrame != -1) {
			if (!isReady()) {
				return;
			}
			FaceGroup group = frames.groups[frame];
			SequenceConfig config = group.config;
			FaceGroup nextGroup = null;
			// Any check above -35 returns after the lookups and before anything is rendered.
			if (check > -35) {
				return;
			}
			if (nextFrames != null) {
				nextGroup = nextFrames.groups[nextFrame];
				if (nextGroup.config != config) {
					nextGroup = null;
				}
			}
			// The first pass passes maskValue false, and the second passes true, so each pass
			// renders the parts the other skips.
			renderFaceList(mirror, duration, progress, true, group, 65535, null, 0, partMask, config, false, nextGroup);
			FaceGroup secondGroup = secondFrames.groups[secondFrame];
			FaceGroup secondNextGroup = null;
			if (secondNextFrames != null) {
				secondNextGroup = secondNextFrames.groups[secondNextFrame];
				if (secondNextGroup.config != config) {
					secondNextGroup = null;
				}
			}
			// An empty value array is drawn between the two passes at orientation 0 and zero
			// offsets.
			int noValues[] = new int[0];
			drawPolygons(0, noValues, 0, 0, 0, 0, mirror);
			// The second pass runs against the second frame's own config, while its next frame was
			// kept only if it matched the first frame's config.
			renderFaceList(mirror, secondDuration, secondProgress, true, secondGroup, 65535, null, 0, partMask, secondGroup.config, true, secondNextGroup);
			finishUpdate();
		} else {
			// Render the first animation only.
			renderAnimatedModelPart(0, nextFrame, false, duration, progress, frames, nextFrames, mirror, frame);
		}
	}

	abstract boolean containsPoint(int i, int j, Canvas4 canvas, boolean flag);

	abstract void rotateBy(int i);

	abstract SceneRenderer createCopy(byte check, int i, boolean flag);

	abstract RenderNode createRenderNode(RenderNode node);

	/**
	 * Renders one frame blended toward nextFrame with mask 65535, so every part reaches
	 * drawPolygons instead of the masked path.
	 */
	final void renderAnimatedModelPart(int mode, int nextFrame, boolean maskValue, int duration, int progress, 
			CharPredicate frames, CharPredicate nextFrames, boolean mirror, int frame) {
		animatedRenderCount++;
		if (frame == -1) {
			return;
		}
		if (!isReady()) {
			return;
		}
		FaceGroup group = frames.groups[frame];
		SequenceConfig config = group.config;
		FaceGroup nextGroup = null;
		if (nextFrames != null) {
			nextGroup = nextFrames.groups[nextFrame];
			if (config != nextGroup.config) {
				nextGroup = null;
			}
		}
		renderFaceList(mirror, duration, progress, true, group, 65535, null, mode, null, config, maskValue, nextGroup);
		finishUpdate();
	}

	abstract void setRenderTarget(Canvas4 canvas);

	abstract void setModelAt(Canvas4 canvas, CapsuleRegion region, int i, int j);

	/**
	 * Returns true only for 3 and 4; a second argument of 59 or less also sets lastMode to 116.
	 */
	static final boolean isValidMode(int i, int j) {
		hitCount++;
		if (j <= 59) {
			lastMode = 116;
		}
		return i == 3 || i == 4;
	}

	abstract int getMode();

	/**
	 * Leaves lastPoint, flagBuffer and scratchShorts null for every flag value.
	 */
	public static void reset(boolean flag) {
		lastPoint = null;
		if (!flag) {
			scratchShorts = null;
		}
		flagBuffer = null;
		scratchShorts = null;
	}

	/**
	 * Remaps the dx/dz offsets by mode and orientation, then draws. Mode 1 turns (dx, dz) into
	 * (dz, -dx) for orientations 0 and 1, swaps them for 3, and for 2 gives (-dz, dx) masked to
	 * 0..16383.
	 */
	private final void rotateOrientation(int[] values, int mask, byte tag, int dz, int orientation,
			int dy, int[] colors, int dx, int mode, boolean mirror) {
		int guard = client.flowGuard;
		// Mode 2 negates; in mode 3 a nonzero guard carries on into the same negation.
		boolean negate = ~mode == -3;
		if (~mode == -2) {
			if (~orientation == -1
					|| orientation == 1) {
				int temp = -dx;
				dx = dz;
				dz = temp;
			} else if (~orientation == -4) {
				int temp = dx;
				dx = dz;
				dz = temp;
			} else if (~orientation == -3) {
				int temp = dx;
				dx = -dz & 0x3fff;
				dz = temp & 0x3fff;
				if (guard != 0) {
					// A nonzero guard also swaps the axes.
					temp = dx;
					dx = dz;
					dz = temp;
				}
			}
		} else if (~mode == -4) {
			// With a nonzero guard each case falls through into the next one.
			boolean swap = orientation == 3;
			boolean rotate = ~orientation == -1
					|| ~orientation == -2;
			// Mode 3 is the reverse turn: orientation 2 gives (dz, -dx) masked, 3 swaps the axes,
			// and 0 or 1 give (-dz, dx).
			if (orientation == 2) {
				int temp = dx;
				dx = dz & 0x3fff;
				dz = -temp & 0x3fff;
				swap = guard != 0;
			}
			if (swap) {
				int temp = dx;
				dx = dz;
				dz = temp;
				rotate = guard != 0;
			}
			if (rotate) {
				int temp = dx;
				dx = -dz;
				dz = temp;
				negate = guard != 0;
			}
		}
		// Negation flips both offsets; for orientation 2 they stay on the 0..16383 circle, so dz
		// 100 becomes 16284.
		if (negate) {
			if (~orientation == -1
					|| orientation == 1) {
				dx = -dx;
				dz = -dz;
			}
			if (~orientation == -3) {
				dz = 0x3fff & -dz;
				dx = -dx & 0x3fff;
			}
		}
		if (tag > -7) {
			flagBuffer = null;
		}
		dispatchCount++;
		// The complement test reads mask != 65535: any narrower mask takes the masked path, which
		// also receives colors.
		if (~mask != -65536) {
			drawPolygonsMasked(orientation, values,
					dx, dy, dz,
					mirror, mask, colors);
		} else {
			drawPolygons(orientation, values,
					dx, dy, dz, mode,
					mirror);
		}
	}

	abstract void clearState();

	/**
	 * Returns true when the visibility test holds and at least one of the other three tests holds.
	 * The non-short-circuit | and & operators run all four tests on every call.
	 */
	static final boolean checkFlags(int i, int j, byte check) {
		if (check != -98) {
			checkFlags(-51, -45, (byte) 61);
		}
		combineCount++;
		return (LocationCheck.test(i, 109, j)
			    | (BoundaryCheck.test(0, j, i)
			       | SceneryCheck.test(i, j, 52)))
		       & VisibilityCheck.test(j, i, (byte) 116);
	}

	abstract ColorTable[] getEffects();

	public SceneRenderer() {
	}

	abstract int getCount();
	
	abstract boolean isReady();
	
	abstract void finishUpdate();
	
	abstract void drawPolygonsMasked(int orientation, int[] values,
			int dx, int dy, int dz, boolean mirror, int mask, int[] colors);
	
	abstract int getIndex();
	
	abstract boolean isActive();

	// A server packet type of TextureLoader.getLookupTable whose opcode and size no code names.
	static IntCache intCache;

	// Other names that callers use for the operations above.
	final void translate(int x, int y, int z) {
		rotateView(x, y, z);
	}

	final void setRoll(int angle) {
		setAlpha(angle);
	}

	final void rotateY(int angle) {
		setLayer(angle);
	}

	final void applyLighting(Canvas4 transform) {
		setRenderTarget(transform);
	}

	final boolean hitTest(int x, int y, Canvas4 transform, boolean boundsOnly) {
		return containsPoint(x, y, transform, boundsOnly);
	}
	

	/**
	 * Call counters: each is incremented by the method it is named for, renderCount only after the
	 * check value passes and dispatchCount once per rotateOrientation.
	 */
	static int renderCount;
	static int applyCount;
	static int angleCount;
	static int hitCount;
	static int animCount;
	/**
	 * Starts with eight entries and is set to null by reset or by rotateOrientation when its tag
	 * is above -7.
	 */
	static boolean[] flagBuffer = new boolean[8];
	static int animatedRenderCount;
	static int combineCount;
	static int dispatchCount;
	static int layerCount;
	static int frameCounter;
	/**
	 * Set to null by reset and by renderFaceList when keepScratch is false.
	 */
	static short[][] scratchShorts;
	static int lastMode;
	/**
	 * Set to null by reset and by applyAnimation when clearPoint is true.
	 */
	static IntCache lastPoint = new IntCache(42, -1);
}
