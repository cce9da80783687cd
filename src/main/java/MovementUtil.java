/**
 * Declares an abstract sample-processing hook and holds static helpers for actors and tiles.
 * validatePlayerPosition runs one update step for an actor. It counts down the chat timer and
 * moves the actor along a forced move or its path. An actor near the area edge is snapped back to
 * its first path step, and then its animation is picked and advanced. The other helpers decode a
 * StaticElementLoader from a stream, test a tile area against CollisionTester, and handle a wall
 * tile together with one neighbouring tile.
 */
abstract class MovementUtil {

	static int counter;
	static ColorTexture cachedState;
	static int updateCount;

	final static void validatePlayerPosition(int mode, int check, MobileEntity entity) {
		int flowFlag = client.controlFlag;
		updateCount++;
		if (check != -28385)
			cachedState = null;
		// the overhead text that an update gave the actor shows for chatTimer cycles
		if (entity.chatTimer > 0)
			entity.chatTimer--;
		int animation = -1;
		int animationDelay = 0;
		l1: {
			// Before the forced move starts, NewsFetcher.moveActor runs, and during the move
			// updateMovement runs. After the move ends, TerrainRenderer.moveActor runs and the
			// animation and delay come from ThreadUtil.moveMode and ResourceCache.missCount.
			if (entity.forceStartTime <= GameClock.cycle) {
				if (entity.forceEndTime >= GameClock.cycle) {
					MovementUtil2.updateMovement(entity, (byte) 125);
					if (flowFlag == 0)
						break l1;
				}
				TerrainRenderer.moveActor(false, 0, entity);
				animation = ThreadUtil.moveMode;
				animationDelay = ResourceCache.missCount;
				if (flowFlag != 0)
					NewsFetcher.moveActor((byte) -119, entity);
			} else
				NewsFetcher.moveActor((byte) -119, entity);
		}
		// Entities outside the map bounds are put back on the first step of their path
		if (~entity.colorValue > -513 || entity.frameIndex < 512 || entity.colorValue >= 512 * MapSize.areaWidth - 512 || ~entity.frameIndex <= ~(SpriteData.areaLength * 512 - 512)) {
			animation = -1;
			animationDelay = 0;
			entity.forceStartTime = 0;
			entity.forceDirection = -1;
			entity.forceEndTime = 0;
			entity.faceTarget = -1;
			entity.currentAnim = -1;
			// - - is addition, so the actor goes to 512 * step + 256 * scale; for example pathX[0]
			// 10 and scale 1 give 5376. All forced-move and facing state is cleared first.
			entity.colorValue = 512 * entity.pathX[0] - -(256 * entity.getScale(-25747));
			entity.frameIndex = 512 * entity.pathZ[0] - -(256 * entity.getScale(-25747));
			entity.reset((byte) 4);
		}
		// The actor held in MipmapGenerator.lastTexture gets a wider margin of 12 tiles (6144
		// units) on each side.
		if (MipmapGenerator.lastTexture == entity && (~entity.colorValue > -6145 || entity.frameIndex < 6144 || (-12 + MapSize.areaWidth) * 512 <= entity.colorValue || entity.frameIndex >= 512 * (SpriteData.areaLength - 12))) {
			animation = -1;
			animationDelay = 0;
			entity.faceTarget = -1;
			entity.forceStartTime = 0;
			entity.forceDirection = -1;
			entity.forceEndTime = 0;
			entity.currentAnim = -1;
			entity.colorValue = 512 * entity.pathX[0] - -(256 * entity.getScale(-25747));
			entity.frameIndex = 512 * entity.pathZ[0] - -(256 * entity.getScale(check ^ 0xa72));
			entity.reset((byte) 4);
		}
		// Runs after any snap-back, so the animation choice sees the reset values.
		PlayerInput.chooseAnimation(entity.stepMovement(256), animation, animationDelay, entity, true);
		AnimationUpdater.updateSequences((byte) -75, entity);
	}

	final static StaticElementLoader decodeLoader(ByteStream stream, int check) {
		if (check != 12)
			clearCachedState(0);
		counter++;
		// Java evaluates arguments left to right, so the stream is read in constructor order. With
		// check 12, the fourth readField also gets 12 ^ 0xe = 2.
		return new StaticElementLoader(stream.readField(2), stream.readField(2), stream.readField(2), stream.readField(check ^ 0xe), stream.readValue(127), stream.readValue(126), stream.readValueChecked((byte) -83));
	}

	abstract void processSamples(int offset, float gain, int start, float[] samples, int count, float step, int position, float volume, int channel, int length, float rate);

	public MovementUtil() {
	}

	// Tests whether the tile area is not occluded, checking its corner points
	final static boolean isAreaClear(int plane, int startX, int endX, int startZ, int endZ, int heightOffset) {
		// A single tile must be walkable and pass CollisionTester.testPoint at all four corners, each inset
		// by one unit and taken at its own height.
		if (startX == endX && startZ == endZ) {
			if (!TileVisibility.isWalkable(plane, startX, startZ))
				return false;
			// Tile origin in fine units; the far corners are offset from it by
			// SpriteTile.cycleCount - 1.
			int x = startX << SceneConfig.tileShift;
			int z = startZ << SceneConfig.tileShift;
			if (CollisionTester.testPoint(x + 1, heightOffset + WidgetUtil.widgets[plane].heightAt(startX, startZ), z + 1) && CollisionTester.testPoint(x + SpriteTile.cycleCount - 1, heightOffset + WidgetUtil.widgets[plane].heightAt(startX + 1, startZ), z + 1) && CollisionTester.testPoint(x + SpriteTile.cycleCount - 1, heightOffset + WidgetUtil.widgets[plane].heightAt(startX + 1, startZ + 1), z + SpriteTile.cycleCount - 1) && CollisionTester.testPoint(x + 1, heightOffset + WidgetUtil.widgets[plane].heightAt(startX, startZ + 1), z + SpriteTile.cycleCount - 1))
				return true;
			return false;
		}
		// Any tile in the range whose palette entry equals -Flags.cycle makes the area fail at
		// once.
		for (int x = startX; x <= endX; x++) {
			for (int z = startZ; z <= endZ; z++) {
				if (Palettes.palette[plane][x][z] == -Flags.cycle)
					return false;
			}
		}
		// The larger area uses one height, taken at the start tile, for all four points. Near
		// corners are inset by 1 in x and 2 in z, and far ones sit 1 before the start of the end
		// tile. For example, tileShift 7 with startX 3 and endX 5 gives x 385 and farX 639.
		int x = (startX << SceneConfig.tileShift) + 1;
		int z = (startZ << SceneConfig.tileShift) + 2;
		int height = WidgetUtil.widgets[plane].heightAt(startX, startZ) + heightOffset;
		if (!CollisionTester.testPoint(x, height, z))
			return false;
		int farX = (endX << SceneConfig.tileShift) - 1;
		if (!CollisionTester.testPoint(farX, height, z))
			return false;
		int farZ = (endZ << SceneConfig.tileShift) - 1;
		if (!CollisionTester.testPoint(x, height, farZ))
			return false;
		if (!CollisionTester.testPoint(farX, height, farZ))
			return false;
		return true;
	}

	// Loads the lights of a wall tile, keeping only those that also light the tile across the wall
	// (bit 1 x-1, 2 z+1, 4 x+1, 8 z-1 of the wall's type mask).
	static final void isAreaClear(DefinitionStore manager, int typeMask, int plane, int x, int z) {
		WaveSynth.loadLocItems(manager, plane, x, z);
		int nx = x;
		int nz = z;
		// Only the first set bit in the order 1, 4, 2, 8 is used; with none set, only the tile
		// itself is handled.
		if ((typeMask & 1) != 0)
			nx--;
		else if ((typeMask & 4) != 0)
			nx++;
		else if ((typeMask & 2) != 0)
			nz++;
		else if ((typeMask & 8) != 0)
			nz--;
		else
			return;
		long[][] cells = ImageCache.regionData[plane];
		// The neighbour is bounds-checked against this plane's regionData before pruneLinks
		// touches it.
		if (nx >= 0 && nz >= 0 && nx < cells.length && nz < cells[nx].length)
			ArchiveCache.pruneLinks(manager, plane, nx, nz, nx, nz);
	}

	public static void clearCachedState(int check) {
		cachedState = null;
		if (check != 0)
			isAreaClear(114, 45, 11, 93, 54, -98);
	}
}
