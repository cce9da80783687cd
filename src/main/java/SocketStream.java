/*
 * Wraps a connected Socket as a NetworkStream: reads go through a StreamBuffer2 over its input
 * stream and writes through an AsyncOutputBuffer over its output stream, both built in the
 * constructor. close shuts the socket and, only for the value 3289650 that finalize passes, also
 * calls the reader's waitForWorker and the writer's shutdown. updateCamera is a separate static
 * step that moves camera position, pitch and yaw toward targets derived from tile coordinates,
 * kept in static fields of other classes.
 */
import java.io.IOException;
import java.net.Socket;

final class SocketStream extends NetworkStream {

	static int slots[] = new int[8];
	private AsyncOutputBuffer writer;
	static int flushCount;
	static int finalizeCount;
	static int readCount;
	private StreamBuffer2 reader;
	static int closeCount;
	static int writeCount;
	static int spareCount;
	static long lastWriteTime = 0L;
	private Socket socket;
	static int initialFlag = 0;
	static int spare;
	static int readyCount;
	static int cameraCount;

	final int read(byte buffer[], int i, int j, int k) throws IOException {
		readCount++;
		int guard = 83;
		byte readMode = -112;
		// (54 + j) / 62 is zero for j from -115 to 7, and % by zero throws ArithmeticException, so
		// callers pass j outside that range.
		guard %= (54 - -j) / 62;
		return reader.readInto(readMode, k, i, buffer);
	}

	final void flushOutput(boolean flag) {
		flushCount++;
		// The reader is always re-initialised; the writer is reset only when flag is true.
		reader.initSource(92);
		if (!flag) {
			return;
		} else {
			writer.resetOutput((byte) -10);
			return;
		}
	}

	protected final void finalize() {
		close(3289650);
		finalizeCount++;
	}

	final void close(int i) {
		try {
			// A failure to close is ignored so the counter and the worker shutdown still run.
			socket.close();
		} catch (IOException ignored) {
		}
		closeCount++;
		// Other values close the socket only, leaving reader and writer as they are.
		if (i != 3289650) {
			return;
		} else {
			reader.waitForWorker(-14641);
			writer.shutdown(i ^ 0xffcdcdcd);
			return;
		}
	}

	final void write(byte buffer[], int i, int j, int k) throws IOException {
		// k and i reach the writer in the opposite order to this method's parameters.
		writer.write(buffer, k, (byte) 76, i);
		writeCount++;
		if (j != -11679) {
			lastWriteTime = -87L;
		}
	}

	static final void updateCamera(byte check) {
		cameraCount++;
		// Tile coordinates become world units as 256 + 512 * tile, 256 units into a 512-wide tile:
		// tile 3 gives 1792.
		int targetX = 256 + 512 * TileXState.tileX;
		int targetY = 256 + 512 * TileYState.tileY;
		int targetHeight = HeightMap.computeHeight(
				targetX, -1, WorldState.plane, targetY) - HitStats.hitCount;
		// Below a cameraRate of 100 each axis moves toward its target by spareTotal plus rate/1000
		// of the gap, clamped so it never passes the target: from 1000 toward 1792 at rate 50 with
		// spareTotal 0 the step is 792 * 50 / 1000 = 39, giving 1039. A rate of 100 or more snaps
		// all three at once.
		if (client.cameraRate < 100) {
			if (ModelHeader.loadCount < targetX) {
				ModelHeader.loadCount += SpareTotals.spareTotal
						+ ((targetX + -ModelHeader.loadCount) * client.cameraRate) / 1000;
				if (ModelHeader.loadCount > targetX) {
					ModelHeader.loadCount = targetX;
				}
			}
			if (targetHeight > AppearanceSpec.counterO) {
				AppearanceSpec.counterO += SpareTotals.spareTotal
						+ ((targetHeight - AppearanceSpec.counterO) * client.cameraRate) / 1000;
				if (AppearanceSpec.counterO > targetHeight) {
					AppearanceSpec.counterO = targetHeight;
				}
			}
			if (targetX < ModelHeader.loadCount) {
				ModelHeader.loadCount -= SpareTotals.spareTotal
						+ ((-targetX + ModelHeader.loadCount) * client.cameraRate) / 1000;
				if (ModelHeader.loadCount < targetX) {
					ModelHeader.loadCount = targetX;
				}
			}
			if (targetY > TileRenderer2.resetValue) {
				TileRenderer2.resetValue += SpareTotals.spareTotal
						+ ((-TileRenderer2.resetValue + targetY) * client.cameraRate) / 1000;
				if (TileRenderer2.resetValue > targetY) {
					TileRenderer2.resetValue = targetY;
				}
			}
			if (AppearanceSpec.counterO > targetHeight) {
				AppearanceSpec.counterO -= SpareTotals.spareTotal
						+ ((AppearanceSpec.counterO - targetHeight) * client.cameraRate) / 1000;
				if (targetHeight > AppearanceSpec.counterO) {
					AppearanceSpec.counterO = targetHeight;
				}
			}
			if (targetY < TileRenderer2.resetValue) {
				TileRenderer2.resetValue -= SpareTotals.spareTotal
						+ ((TileRenderer2.resetValue - targetY) * client.cameraRate) / 1000;
				if (targetY > TileRenderer2.resetValue) {
					TileRenderer2.resetValue = targetY;
					if (client.debug_mode != 0) {
						ModelHeader.loadCount = 256 + 512 * TileXState.tileX;
						TileRenderer2.resetValue = 256 + 512 * TileYState.tileY;
						AppearanceSpec.counterO = HeightMap
								.computeHeight(
										ModelHeader.loadCount, -1,
										WorldState.plane,
										TileRenderer2.resetValue)
								- HitStats.hitCount;
					}
				}
			}
		} else {
			ModelHeader.loadCount = 256 + 512 * TileXState.tileX;
			TileRenderer2.resetValue = 256 + 512 * TileYState.tileY;
			AppearanceSpec.counterO = HeightMap
					.computeHeight(
							ModelHeader.loadCount, -1, WorldState.plane,
							TileRenderer2.resetValue)
					- HitStats.hitCount;
		}
		// The look-at point uses its own tile pair, and its height subtracts sliceCount where the
		// camera's subtracts hitCount.
		int lookX = 256 + 512 * CameraDefaults.defaultValue;
		int lookY = 256 + 512 * SizeInfo.sizeI;
		int lookHeight = HeightMap.computeHeight(
				lookX, -1, WorldState.plane, lookY)
				- SliceInfo.sliceCount;
		int deltaX = lookX + -ModelHeader.loadCount;
		int deltaHeight = lookHeight + -AppearanceSpec.counterO;
		int deltaY = lookY + -TileRenderer2.resetValue;
		// 2607.5945876176133 is 16384 / 2π, turning radians into units of 16384 per turn that &
		// 0x3fff keeps in 0..16383; the pitch is then held within 1024..3072.
		int targetPitch = (int) (2607.5945876176133D * Math.atan2(deltaHeight,
				(int) Math.sqrt(deltaX * deltaX + deltaY * deltaY))) & 0x3fff;
		if (targetPitch < 1024) {
			targetPitch = 1024;
		}
		int targetYaw = (int) (Math.atan2(deltaX, deltaY) * -2607.5945876176133D) & 0x3fff;
		if (targetPitch > 3072) {
			targetPitch = 3072;
		}
		// ~a > ~b is the same test as a < b. Shift counts mask to 3 and + binds tighter than <<,
		// so the step is (lastCode + (gap >> 3) * callCountI / 1000) << 3, then clamped at the
		// target.
		if (~NullInputStream.mode > ~targetPitch) {
			NullInputStream.mode += CodeState.lastCode
					+ ((-NullInputStream.mode + targetPitch >> 731721283) * CallStats.callCountI / 1000) << 234744963;
			if (NullInputStream.mode > targetPitch) {
				NullInputStream.mode = targetPitch;
			}
		}
		if (~NullInputStream.mode < ~targetPitch) {
			NullInputStream.mode -= CodeState.lastCode
					+ ((NullInputStream.mode + -targetPitch >> -628574525) * CallStats.callCountI / 1000) << 1268537283;
			if (targetPitch > NullInputStream.mode) {
				NullInputStream.mode = targetPitch;
			}
		}
		// The yaw gap is wrapped into -8192..8192 so the camera turns the short way, then shifted
		// right by 3: target 100 from 16300 gives 100 - 16300 + 16384 = 184, then 23.
		int yawStep = targetYaw + -CameraYaw.value;
		if (yawStep > 8192) {
			yawStep -= 16384;
		}
		if (yawStep < -8192) {
			yawStep += 16384;
		}
		yawStep >>= 3;
		if (yawStep > 0) {
			// As for pitch, the step is (lastCode + yawStep * callCountI / 1000) << 3, and the
			// mask wraps yaw back into 0..16383.
			CameraYaw.value += CodeState.lastCode
					+ (yawStep * CallStats.callCountI / 1000) << 2120375203;
			CameraYaw.value &= 0x3fff;
		}
		if (yawStep < 0) {
			CameraYaw.value -= CodeState.lastCode
					+ (-yawStep * CallStats.callCountI / 1000) << -85516637;
			CameraYaw.value &= 0x3fff;
		}
		// Recomputed after the move to see whether the step crossed the target.
		int yawDelta = targetYaw + -CameraYaw.value;
		if (yawDelta > 8192) {
			yawDelta -= 16384;
		}
		// A check of -64 or above returns here, skipping the clearing of Output.pendingFlag and
		// the snap below.
		if (check >= -64) {
			return;
		}
		if (yawDelta < -8192) {
			yawDelta += 16384;
		}
		Output.pendingFlag = 0;
		// snap to the target once the step would overshoot it
		if ((yawDelta < 0) && (yawStep > 0) || (yawDelta > 0) && (yawStep < 0)) {
			CameraYaw.value = targetYaw;
		}
	}

	public static void clearSlots(byte check) {
		slots = null;
		if (check != -115) {
			clearSlots((byte) 101);
		}
	}

	SocketStream(Socket clientSocket, int i) throws IOException {
		socket = clientSocket;
		// Reads through the socket give up after 30000 ms with SocketTimeoutException instead of
		// blocking indefinitely, and TCP_NODELAY sends small writes without Nagle's delay.
		socket.setSoTimeout(30000);
		socket.setTcpNoDelay(true);
		reader = new StreamBuffer2(clientSocket.getInputStream(), i);
		writer = new AsyncOutputBuffer(clientSocket.getOutputStream(), i);
	}

	final int available(int check) throws IOException {
		return reader.buffered();
	}

	final void checkError(int check) throws IOException {
		writer.checkError();
	}

	final boolean isAvailable(byte check, int i) throws IOException {
		int guard = 127;
		// (48 - check) / 49 is zero for check from 0 to 96, making % throw ArithmeticException, so
		// callers pass a check outside that range.
		guard %= (48 - check) / 49;
		readyCount++;
		return reader.available(true, i);
	}
}
