/*
 * Finds or obtains a Frame from a Platform and releases it again. findWindow can first resolve
 * frameId from the platform's PacketWriter list, then requests the frame and polls every 10 ms
 * until the request leaves status 0. A status of 2 sends the frame to releaseFrame and yields
 * null. The statics hold counters and pools, which clearState drops.
 */
import java.awt.Frame;

final class WindowLocator {
	static int frameCount;
	static WindowJob[] pendingJobs;
	static int findCount;
	static LiveState frameState;
	static IntCache bufferPool;
	static int lookupCount;
	static int lastOp = 0;

	static {
		pendingJobs = new WindowJob[0];
		bufferPool = new IntCache(43, 7);
	}

	/**
	 * A temp below 2 leaves everything in place.
	 */
	public static void clearState(byte temp) {
		if (temp < 2) {
			return;
		}
		bufferPool = null;
		frameState = null;
		pendingJobs = null;
	}

	static final void resetWindow(byte temp) {
		if (temp != -5) {
			lastOp = 93;
		}
		WindowManager.reset(0);
		frameCount++;
	}

	static final Frame findWindow(int slotIndex, Platform server, int frameStamp, int slot, int windowId,
			int frameId) {
		findCount++;
		if (!server.isAvailable(0)) {
			return null;
		} else {
			// Runs only when frameStamp equals ~frameId, for example frameStamp 0 with frameId -1;
			// frameId is then replaced by the highest flags value among the matching writers.
			if (frameStamp == ~frameId) {
				PacketWriter[] windows = IndexBuffer.loadPacketWriters((byte) -21, server);
				if (windows == null) {
					return null;
				}
				boolean found = false;
				for (int idx = 0; idx < windows.length; idx++) {
					// A writer matches when offset equals slot and count equals windowId, and also
					// when length equals slotIndex unless slotIndex is 0.
					if (~slot == ~(windows[idx]).offset && (windows[idx]).count == windowId && (~slotIndex == -1 || (windows[idx]).length == slotIndex)
							&& (!found || frameId < (windows[idx]).flags)) {
						found = true;
						frameId = (windows[idx]).flags;
					}
				}
				if (!found) {
					return null;
				}
			}
			Connection result = server.requestFrame(windowId, (byte) -127, frameId, slotIndex, slot);
			// Blocks the calling thread, with no time limit, until the platform changes the
			// status.
			while (result.status == 0) {
				ThreadUtil.sleep(-1, 10L);
			}
			Frame frame = (Frame) result.result;
			if (frame == null) {
				return null;
			} else if (result.status == 2) {
				releaseFrame(server, frame, frameStamp ^ 0xffffffc7);
				return null;
			} else {
				return frame;
			}
		}
	}

	/**
	 * Leaves full screen: asks the platform to restore the display, waits for it, then disposes of
	 * the frame.
	 */
	static final void releaseFrame(Platform platform, Frame frame, int check) {
		Connection request = platform.exitFullscreen(frame);
		while (request.status == 0) {
			ThreadUtil.sleep(-1, 10L);
		}
		frame.setVisible(false);
		frame.dispose();
	}
}
