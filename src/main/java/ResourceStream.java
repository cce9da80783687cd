/**
 * Frame-pacing clock of the shell loop (FrameTimer is the nanosecond one): how long to sleep before
 * the next tick, and how many ticks are due.
 */
abstract class ResourceStream {

	abstract long getElapsed(int i);

	abstract void reset(int unused);

	abstract int catchUpSteps(int i, long stepNanos);

	abstract long remainingMillis(boolean reportTimings);

	ResourceStream() {
	}

	/**
	 * The scripted camera spline (FrameTransform.iterationCount 3, script op 5502), one step a
	 * tick. The camera runs from point CameraSplines.positionPoint of path set
	 * ScriptedCamera.positionSet to the next point, and looks at the matching place between point
	 * CameraTargetPoint.targetPoint of set CameraTargetPath.targetSet and the next. Each segment is
	 * a cubic curve that leaves a point towards its control row and reaches the next point from
	 * the side opposite that point's control row. CameraProgress.progress counts the scene units
	 * covered along the straight line between the two points; it grows by CameraSpeed.speed a
	 * tick, and the speed by CameraEasing.acceleration. At the end of a segment the next one
	 * starts, with the speed stored in its first point when that is nonzero; at the last point the
	 * camera stays. Heights are above the ground, and the look angles are set as
	 * SocketStream.updateCamera sets them.
	 */
	static final void refresh(int check) {
		int[][] positions = CameraPaths.paths[ScriptedCamera.positionSet];
		int[][] targets = CameraPaths.paths[CameraTargetPath.targetSet];
		int[] start = positions[CameraSplines.positionPoint << 1];
		int[] end = positions[CameraSplines.positionPoint + 1 << 1];
		int length = (int) Math.sqrt((double) (end[0] - start[0]) * (end[0] - start[0]) + (double) (end[2] - start[2]) * (end[2] - start[2]) + (double) (end[1] - start[1]) * (end[1] - start[1]));
		CameraProgress.progress += CameraSpeed.speed;
		CameraSpeed.speed += CameraEasing.acceleration;
		while (CameraProgress.progress >= length && CameraSplines.positionPoint + 2 < positions.length >> 1) {
			CameraProgress.progress -= length;
			CameraSplines.positionPoint++;
			if (CameraTargetPoint.targetPoint + 2 < targets.length >> 1) {
				CameraTargetPoint.targetPoint++;
			}
			start = positions[CameraSplines.positionPoint << 1];
			end = positions[CameraSplines.positionPoint + 1 << 1];
			if (start[3] != 0) {
				CameraSpeed.speed = start[3];
			}
			length = (int) Math.sqrt((double) (end[0] - start[0]) * (end[0] - start[0]) + (double) (end[2] - start[2]) * (end[2] - start[2]) + (double) (end[1] - start[1]) * (end[1] - start[1]));
		}
		float t = length <= 0 || CameraProgress.progress >= length ? 1.0F : (float) CameraProgress.progress / (float) length;
		if (t < 0.0F) {
			t = 0.0F;
		}
		int baseX = WorldOrigin.baseX << 9;
		int baseZ = ModelDecoder.releaseCount << 9;
		int[] camera = splinePoint(positions, CameraSplines.positionPoint, t);
		int[] target = splinePoint(targets, CameraTargetPoint.targetPoint, t);
		ModelHeader.loadCount = camera[0] - baseX;
		TileRenderer2.resetValue = camera[2] - baseZ;
		AppearanceSpec.counterO = HeightMap.computeHeight(ModelHeader.loadCount, -1, WorldState.plane, TileRenderer2.resetValue) - camera[1];
		int lookX = target[0] - baseX;
		int lookZ = target[2] - baseZ;
		int lookHeight = HeightMap.computeHeight(lookX, -1, WorldState.plane, lookZ) - target[1];
		int deltaX = lookX - ModelHeader.loadCount;
		int deltaHeight = lookHeight - AppearanceSpec.counterO;
		int deltaZ = lookZ - TileRenderer2.resetValue;
		int pitch = (int) (2607.5945876176133D * Math.atan2(deltaHeight, (int) Math.sqrt((double) deltaX * deltaX + (double) deltaZ * deltaZ))) & 0x3fff;
		if (pitch < 1024) {
			pitch = 1024;
		}
		if (pitch > 3072) {
			pitch = 3072;
		}
		NullInputStream.mode = pitch;
		CameraYaw.value = (int) (Math.atan2(deltaX, deltaZ) * -2607.5945876176133D) & 0x3fff;
	}

	/** The place at t (0..1) on the segment from point to point + 1 of a path set, as x, height, z. */
	private static int[] splinePoint(int[][] path, int point, float t) {
		int[] from = path[point << 1];
		int[] fromControl = path[(point << 1) + 1];
		int[] to = path[point + 1 << 1];
		int[] toControl = path[(point + 1 << 1) + 1];
		float u = 1.0F - t;
		float a = u * u * u;
		float b = 3.0F * u * u * t;
		float c = 3.0F * u * t * t;
		float d = t * t * t;
		int[] place = new int[3];
		for (int i = 0; i < 3; i++) {
			place[i] = (int) (a * from[i] + b * fromControl[i] + c * (2 * to[i] - toControl[i]) + d * to[i]);
		}
		return place;
	}
}
