/*
 * Mixes the MIDI voices of a MidiSynth into an AudioStream and holds some static client helpers.
 * fillSamples and skipSamples first pass the call to a SoundMixer2, then walk the ModelData nodes
 * in queue. For each unfinished note they advance its voice in chunks bounded by tileIndex and
 * call renderer.updateNote at each boundary. advanceNode and fillBuffer restart a node's
 * SampleVoice each time its 20-bit slidePhase wraps; fillBuffer hands the old voice to the mixer
 * while it fades. openWebPage either stores a world target or opens a built URL in the applet's
 * page.
 */
import java.net.URL;

final class StreamSource extends AudioStream {
	static int nextCalls;
	static int fillCalls;
	static int priorityCalls;
	static Connection sharedLoader;
	static IntCache sceneCache = new IntCache(100, 8);
	static int drainCalls;
	ActorUpdater queue = new ActorUpdater();
	static int addCalls;
	static int getArrayCalls;
	static int processCalls;
	static int pollCalls;
	static int openCalls;
	private MidiSynth renderer;
	SoundMixer2 mixer = new SoundMixer2();

	final void skipSamples(int arg0) {
		int controlFlag = client.controlFlag;
		mixer.skipSamples(arg0);
		processCalls++;
		ModelData node = (ModelData) queue.first((byte) 99);

		/* The first passes skip their checks when the control flag is set */
		boolean first = controlFlag != 0;
		while (first || node != null) {
			first = false;
			// When the advance does not fit in tileIndex, the node consumes tileIndex samples and
			// updateNote is asked with the rest; for example, with arg0 = 100 and tileIndex = 30,
			// it advances 30, then calls updateNote with 70 and loops until updateNote returns
			// true.
			if (!renderer.isFinished((byte) -124, node)) {
				int remaining = arg0;
				boolean unchecked = controlFlag != 0;
				while (true) {
					if (!unchecked && node.tileIndex >= remaining) {
						advanceNode(-67, node, remaining);
						node.tileIndex -= remaining;
						break;
					}
					unchecked = false;
					advanceNode(-71, node, node.tileIndex);
					remaining -= node.tileIndex;
					if (renderer.updateNote(remaining, node, null, 0, 6) && controlFlag == 0) {
						break;
					}
				}
			}

			node = (ModelData) queue.next(-20740);
		}
	}

	private final void advanceNode(int arg0, ModelData arg1, int arg2) {
		/* Restart the voice when the phase wraps */
		if ((4 & renderer.noteFlags[arg1.channel]) != 0 && ~arg1.yOffset > -1) {
			int frequency = renderer.notePitchOffset[arg1.channel];
			int step = frequency / ActorEntity.fallCount;
			// Counts the samples until the 20-bit phase passes 0xfffff, rounding up; for example,
			// with step 1000 and slidePhase 1048000 it gives (1000 + 1048575 - 1048000) / 1000 =
			// 1.
			int steps = (step + (1048575 + -arg1.slidePhase)) / step;
			arg1.slidePhase = 0xfffff & arg2 * step + arg1.slidePhase;
			if (arg2 >= steps) {
				// When noteVolume is nonzero, the new voice starts at position 0 and its volume is
				// reapplied; otherwise it keeps the old start position.
				if (renderer.noteVolume[arg1.channel] != 0) {
					arg1.animator = SampleVoice.createWithPan(arg1.bounds, arg1.animator.getRate(), 0,
							arg1.animator.getPan());
					renderer.updateNoteVolume(arg1, (byte) 126, ~arg1.renderState.frequencies[arg1.xOffset] > -1);
					if (client.controlFlag != 0) {
						arg1.animator = SampleVoice.createWithPan(arg1.bounds, arg1.animator.getRate(),
								arg1.animator.getStartPosition(), arg1.animator.getPan());
					}
				} else {
					arg1.animator = SampleVoice.createWithPan(arg1.bounds, arg1.animator.getRate(),
							arg1.animator.getStartPosition(), arg1.animator.getPan());
				}

				if (arg1.renderState.frequencies[arg1.xOffset] < 0) {
					arg1.animator.setLoopCount(-1);
				}

				// After a wrap, only the samples past the wrap are skipped on the new voice; for
				// example, a phase of 1048000 with step 1000 and arg2 = 5 wraps to 4424, so 4
				// samples are skipped.
				arg2 = arg1.slidePhase / step;
			}
		}

		addCalls++;
		arg1.animator.skipSamples(arg2);
		if (arg0 >= -60) {
			mixer = null;
		}
	}

	final AudioStream copy() {
		pollCalls++;
		ModelData node;
		do {
			// Continues from the queue's current position and skips nodes without a voice; it
			// returns null once the queue is exhausted.
			node = (ModelData) queue.next(-20740);
			if (node == null) {
				return null;
			}
		} while (node.animator == null);

		return node.animator;
	}

	final void fillSamples(int[] arg0, int arg1, int arg2) {
		int controlFlag = client.controlFlag;
		fillCalls++;

		mixer.fillSamples(arg0, arg1, arg2);

		ModelData node = (ModelData) queue.first((byte) 52);

		/* The first passes skip their checks when the control flag is set */
		boolean first = controlFlag != 0;
		while (first || node != null) {
			first = false;
			if (!renderer.isFinished((byte) -126, node)) {
				int remaining = arg2;
				int offset = arg1;

				boolean unchecked = controlFlag != 0;
				while (true) {
					// True when remaining is at most tileIndex; for example, with arg2 = 256 and
					// tileIndex = 100, 100 samples are filled at offset arg1, and the next pass
					// fills from arg1 + 100 with 156 left.
					if (!unchecked && ~remaining >= ~node.tileIndex) {
						fillBuffer(remaining, remaining + offset, offset, -111, node, arg0);
						node.tileIndex -= remaining;
						break;
					}
					unchecked = false;
					fillBuffer(node.tileIndex, remaining + offset, offset, -112, node, arg0);
					offset += node.tileIndex;
					remaining -= node.tileIndex;
					if (renderer.updateNote(remaining, node, arg0, offset, 6) && controlFlag == 0) {
						break;
					}
				}
			}
			node = (ModelData) queue.next(-20740);
		}
	}

	static final boolean openWebPage(int arg0, int arg1, String arg2) {
		openCalls++;

		/* Hand the target over instead of opening a page */
		if (Preferences.instance.switchInPlace) {
			/* Store the target host and id */
			ConfigStore.store = new Flags();
			ConfigStore.store.host = arg2;
			ConfigStore.store.worldId = arg1;
			if (WindowLocator.frameState != CubeMapTexture2.liveState) {
				/* Use offset ports */
				ConfigStore.store.primaryPort = ConfigStore.store.worldId + 50000;
				ConfigStore.store.secondaryPort = 40000 + ConfigStore.store.worldId;
			}

			/* Carry over the flag of the matching entry */
			if (WindowLocator.pendingJobs.length > arg1 && WindowLocator.pendingJobs[arg1] != null) {
				ColorBlurFilter.flag = WindowLocator.pendingJobs[arg1].flag;
			}

			return true;
		}

		String portSuffix = "";

		/* Add an offset port outside the standard state */
		if (arg0 == 40000) {
			if (WindowLocator.frameState != CubeMapTexture2.liveState) {
				portSuffix = new StringBuffer(":").append(arg1 + 7000).toString();
			}
		} else {
			return false;
		}

		/* Add the pending text parameter to the request */
		String paramSuffix = "";

		if (WidgetRenderer2.pendingText != null) {
			paramSuffix = new StringBuffer("/p=").append(WidgetRenderer2.pendingText).toString();
		}

		/* Build URL to display */
		String url = new StringBuffer("http://").append(arg2).append(portSuffix).append("/l=")
				.append(DialogManager.dialogId).append("/a=").append(ModelSlot.poolSize).append(paramSuffix)
				.append("/j").append(MenuEntry.ready ? "1" : "0").append(",o").append(DisplayFlags.enabled ? "1" : "0")
				.append(",a2").toString();
		try {
			GameShell.applet.getAppletContext().showDocument(new URL(url), "_self");
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	static final Option[] getDefaultArray(byte arg0) {
		getArrayCalls++;
		// Any arg0 above -109 yields null; otherwise each call builds a new array of the fourteen
		// Options values.
		if (arg0 > -109) {
			return null;
		}
		return new Option[] { Options.first, Options.second, Options.third, Options.fourth, Options.fifth,
				Options.sixth, Options.seventh, Options.eighth, Options.ninth, Options.tenth, Options.eleventh,
				Options.twelfth, Options.thirteenth, Options.fourteenth };
	}

	final int getChannelCount() {
		priorityCalls++;
		return 0;
	}

	public static void releaseStatics(byte arg0) {
		sharedLoader = null;
		sceneCache = null;
		if (arg0 != -89) {
			getDefaultArray((byte) -105);
		}
	}

	final AudioStream createCopy() {
		nextCalls++;
		// Starts at the queue's first node; when that node has no voice, copy continues the walk
		// with queue.next.
		ModelData node = (ModelData) queue.first((byte) 74);
		if (node == null) {
			return null;
		}

		if (node.animator != null) {
			return node.animator;
		}

		return copy();
	}

	private final void fillBuffer(int count, int limit, int offset, int flag, ModelData node, int[] buf) {
		int controlFlag = client.controlFlag;
		if (~(renderer.noteFlags[node.channel] & 4) != -1 && node.yOffset < 0) {
			int frequency = renderer.notePitchOffset[node.channel];
			int step = frequency / ActorEntity.fallCount;

			/* Render up to each phase wrap and restart the voice there */
			while (true) {
				// Samples left until the phase wraps, rounded up; when that exceeds count, only
				// the phase moves and the whole count renders on the current voice below.
				int chunk = (-node.slidePhase + (step + 1048575)) / step;
				if (chunk > count) {
					node.slidePhase += count * step;
					break;
				}

				node.animator.fillSamples(buf, offset, chunk);
				count -= chunk;
				// Adds the chunk's advance and subtracts 2^20, so the phase stays below one cycle.
				node.slidePhase += chunk * step - 1048576;
				offset += chunk;
				int fade = ActorEntity.fallCount / 100;
				int limitStep = 262144 / step;

				// fade is the smaller of fallCount / 100 and 262144 / step; for example, fallCount
				// 22050 and step 2000 give 220 against 131, so the fade is 131.
				if (~limitStep > ~fade) {
					fade = limitStep;
				}

				SampleVoice voice = node.animator;

				if (~renderer.noteVolume[node.channel] == -1) {
					node.animator = SampleVoice.createWithPan(node.bounds, voice.getRate(), voice.getStartPosition(),
							voice.getPan());
					if (controlFlag != 0) {
						node.animator = SampleVoice.createWithPan(node.bounds, voice.getRate(), 0, voice.getPan());
						renderer.updateNoteVolume(node, (byte) 110, node.renderState.frequencies[node.xOffset] < 0);
						node.animator.glideVolume(fade, voice.getStartPosition());
					}
				} else {
					node.animator = SampleVoice.createWithPan(node.bounds, voice.getRate(), 0, voice.getPan());
					renderer.updateNoteVolume(node, (byte) 110, node.renderState.frequencies[node.xOffset] < 0);
					node.animator.glideVolume(fade, voice.getStartPosition());
				}

				if (~node.renderState.frequencies[node.xOffset] > -1) {
					node.animator.setLoopCount(-1);
				}

				// The old voice fades out over the rest of this buffer up to limit; while it is
				// still ramping it goes to the mixer, so its tail keeps sounding alongside the new
				// voice.
				voice.startFade(fade);
				voice.fillSamples(buf, offset, -offset + limit);
				if (voice.isRamping()) {
					mixer.addSource(voice);

					if (controlFlag != 0) {
						node.slidePhase += count * step;
						break;
					}
				}
			}
		}

		drainCalls++;
		// Both callers pass -111 or -112, so the samples left after the last wrap are rendered on
		// the current voice.
		if (flag > -106) {
			return;
		}
		node.animator.fillSamples(buf, offset, count);
	}

	StreamSource(MidiSynth synth) {
		// renderer must be non-null, because every fill and skip path reads its note tables.
		renderer = synth;
	}
}
