/**
 * Moves a scalar position toward a target with bounded acceleration and, in static code, steers
 * the global camera. On an instance, setPosition jumps and stops the scroll, updateScroll advances
 * one step per call and returns true when it pushed toward the target, and getPosition(1) and
 * wrapPosition(-5821) fold the position into 0 to 16383. In static code, updateCamera eases
 * ComponentFactory.cameraX and WidgetUtil.cameraY toward a point taken from
 * MipmapGenerator.lastTexture and advances RenderCacheEntry.fade and SpriteDefinition.scale,
 * turnWithKeys changes driftRate, initialize resets shared pools, and clearCaches nulls the static
 * references.
 */
final class CameraScroller {
	static FaultSentinel mainCache;

	static int frameCount;
	static int updateCount;

	/**
	 * May exceed 16383; the masked readers reduce it, so 16390 reads as 6.
	 */
	int position;
	private int velocity;

	static int resetCount;
	static int moveCount;
	static int wrapCount;
	static int getCount;
	static int initCount;

	static GroupCache currentScene;
	static String[] stateNames;
	static boolean active = false;
	static int maxStep = 4;

	static short[] stateData;
	static ActorUpdater sharedBuffer;


	static {
		sharedBuffer = new ActorUpdater();

		mainCache = new FaultSentinel(1);
	}


	public static void clearCaches(int check) {
		stateData = null;
		if (check < 94)
			initialize(null, -39);
		currentScene = null;
		mainCache = null;
		sharedBuffer = null;
		stateNames = null;
	}

	final void setPosition(byte check, int pos) {
	
		if (check >= -93)
			CameraScroller.stateData = null;
		resetCount++;
		position = pos;
		velocity = 0;
	}

	// Accelerates toward the target and brakes early enough to stop on it.
	final boolean updateScroll(int maxVelocity, int acceleration, int target, int threshold) {
		int flag = client.flowFlag;
		
		moveCount++;
		int previousVelocity = velocity;

		if (threshold >= -68)
			getPosition(99);
		if (target == position && ~velocity == -1)
			return false;
		boolean z;
		decide: {
			if (~velocity == -1) {
				// From rest, a target within one acceleration step is taken directly: position 10,
				// acceleration 4 and target 13 snap to 13 and return false.
				if (~target < ~position && ~target >= ~(position - -acceleration)
						|| ~position < ~target && -acceleration + position <= target) {
					
					position = target;
					return false;
				}
				z = true;
				if (flag == 0)
					break decide;
			}
			// The bitwise-not tests are plain comparisons; this block takes velocity <= 0 or
			// target <= position, and moving away from the target yields false.
			if (~velocity >= -1 || ~target >= ~position) {
				if (~velocity <= -1 || ~target <= ~position) {
					z = false;
					if (flag == 0)
						break decide;
				}
				// brake is the stopping point, v*v/(2a) past position; the scroll keeps pushing
				// only while that point falls short of the target. Velocity -6, acceleration 2 and
				// position 50 give 41, so a target of 30 keeps z true.
				int brake = -(velocity * velocity / (2 * acceleration)) + position;
				if (~brake < ~target && ~position <= ~brake) {
					z = true;
					if (flag == 0)
						break decide;
				}
				z = false;
				if (flag == 0)
					break decide;
			}
			// Upward case: velocity 10, acceleration 2 and position 80 give a brake point of 105,
			// which passes a target of 100, so z is false and braking starts.
			int brake = velocity * velocity / (acceleration * 2) + position;
			if (~target < ~brake && position <= brake) {
				
				z = true;
				if (flag != 0)
					z = false;
			} else
				z = false;
		}
		
		apply: {
			if (z) {
				accelerate: {
					// Velocity moves one step toward the target, capped at plus or minus
					// maxVelocity unless maxVelocity is 0.
					if (position < target) {
						velocity += acceleration;
						if (~maxVelocity == -1 || ~velocity >= ~maxVelocity)
							break accelerate;
						velocity = maxVelocity;
						if (flag == 0)
							break accelerate;
					}
					velocity -= acceleration;
					if (maxVelocity != 0 && ~-maxVelocity < ~velocity)
						velocity = -maxVelocity;
				}
				// If the new speed would stop past the target, the old speed is kept, so the speed
				// levels off instead of overshooting.
				if (~velocity == ~previousVelocity)
					break apply;
				int brake = velocity * velocity / (acceleration * 2);
				if (target > position) {
					if (~target <= ~(brake + position))
						break apply;
					velocity = previousVelocity;
					if (flag == 0)
						break apply;
				}
				if (target >= position || target <= -brake + position)
					break apply;
				velocity = previousVelocity;
				if (flag == 0)
					break apply;
			}
			// When not pushing, velocity decays by one acceleration toward zero without changing
			// sign.
			if (~velocity >= -1) {
				velocity += acceleration;
				if (velocity <= 0)
					break apply;
				velocity = 0;
				if (flag == 0)
					break apply;
			}
			velocity -= acceleration;
			if (velocity < 0)
				velocity = 0;
		}
		
		// Position moves by the average of the old and new velocity, so going from 0 to 2 moves it
		// by 1.
		position += (velocity + previousVelocity) >> 1;
		return z;
	}

	final void wrapPosition(int arg0) {
		wrapCount++;
		if (arg0 == -5821) {
			
			position &= 16383;
		}
	}

	final int getPosition(int arg0) {
	
		getCount++;
		if (arg0 == 1)
			return position & 16383;
		return -62;
	}

	static final void initialize(GroupCache loader, int check) {
		
		initCount++;
		PendingCounts.total = 0;
		QueueState.length = 0;
		if (check != 1)
			initialize(null, 14);
		GlTexture2.pendingBuffer = new NodeList2();
		ProjectilePool.pool = new Projectile[1024];
		EntityUpdater.players = new Buffer2[1 + TerrainTileBuilder.maskBits[ScaleFilter.version]];
		InterfaceMessageDispatcher.sessionCount = 0;
		CacheArchive.loadedCount = 0;
		Walker.setArchive(loader, (byte) -94);
		RenderableLoader.setArchive((byte) 14, loader);
	}

	public CameraScroller() {
	}

	// Eases the camera toward its target, snapping when it is more than 2000 units away.
	static final void updateCamera(byte check, long delta) {
		int flag = client.flowFlag;
		if (check < 7)
			CameraScroller.stateData = null;
		
		updateCount++;
		int targetX = StaticElementLoader.reserved + MipmapGenerator.lastTexture.colorValue;
		int targetY = CacheEntry.originY + MipmapGenerator.lastTexture.frameIndex;
		if (~(ComponentFactory.cameraX - targetX) > 1999 || -targetX + ComponentFactory.cameraX > 2000
				|| WidgetUtil.cameraY + -targetY < -2000 || ~(WidgetUtil.cameraY + -targetY) < -2001) {
			
			ComponentFactory.cameraX = targetX;
			WidgetUtil.cameraY = targetY;
		}
		// Each axis moves delta/320 of the gap, at least one unit and never past the target. A gap
		// of 640 with delta 20 steps 40, and a gap of 100 with delta 1 rounds to 0 and steps 1.
		if (~ComponentFactory.cameraX != ~targetX) {
			
			int diffX = -ComponentFactory.cameraX + targetX;
			int stepX = (int) ((delta * diffX) / 320L);
			clampX: {
				if (diffX <= 0) {
					if (~stepX != -1) {
						if (stepX >= diffX)
							break clampX;
						stepX = diffX;
						if (flag == 0)
							break clampX;
					}
					stepX = -1;
					if (flag == 0)
						break clampX;
				}
				if (~stepX == -1) {
					stepX = 1;
					if (flag == 0)
						break clampX;
				}
				if (stepX > diffX)
					stepX = diffX;
			}
			
			ComponentFactory.cameraX += stepX;
		}
		if (~WidgetUtil.cameraY != ~targetY) {
			
			int diffY = -WidgetUtil.cameraY + targetY;
			int stepY = (int) ((diffY * delta) / 320L);
			clampY: {
				if (~diffY >= -1) {
					if (~stepY != -1) {
						if (stepY >= diffY)
							break clampY;
						stepY = diffY;
						if (flag == 0)
							break clampY;
					}
					stepY = -1;
					if (flag == 0)
						break clampY;
				}
				if (~stepY != -1) {
					if (~stepY < ~diffY) {
						stepY = diffY;
						if (flag != 0)
							stepY = 1;
					}
				} else
					stepY = 1;
			}
			
			WidgetUtil.cameraY += stepY;
		}
		if (!ClientConfig.current.cameraLocked) {
			// The rates are scaled by delta/6, so driftRate 24 with delta 20 adds 80. Neither
			// value changes while cameraLocked is set.
			RenderCacheEntry.fade += delta * Settings2.driftRate / 6.0F;
				
			SpriteDefinition.scale += PixelSource.alpha * delta / 6.0F;
		}
		
		ActionEvent2.process(1024);
	}

	/**
	 * Each game tick (GlVertexBuffer.processFrame), before the camera's speeds decay: the left and
	 * right arrow keys turn the camera, its yaw's speed (Settings2.driftRate, which updateCamera
	 * adds to its angle) halfway toward 24 either way, held from decaying this tick
	 * (ConfigRecord.loaded); the up and down keys tilt it (LayerType.applyCameraZoom and
	 * LightingState.resetCameraState). Nothing else sets the speeds.
	 */
	static final void turnWithKeys() {
		if (Keyboard.instance.isKeyDown(96, 0) || Keyboard.instance.isKeyDown(97, 0)) {
			float target = Keyboard.instance.isKeyDown(96, 0) ? -24.0F : 24.0F;
			// Holding key 96 from 0 gives -12, then -18, then -21; if both turn keys are down, 96
			// wins.
			Settings2.driftRate += (target - Settings2.driftRate) / 2.0F;
			ConfigRecord.loaded = true;
		}
		if (Keyboard.instance.isKeyDown(104, 0)) {
			LayerType.applyCameraZoom((byte) 2);
		} else if (Keyboard.instance.isKeyDown(105, 0)) {
			LightingState.resetCameraState(1);
		}
	}
}
