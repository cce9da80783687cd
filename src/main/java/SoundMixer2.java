/**
 * Mixes a set of AudioStream sources into a sample buffer and runs scheduled Sample callbacks at
 * exact sample positions. scheduled is kept sorted by time, and nextDeadline holds its first
 * entry's time, or -1 when it is empty. fillSamples and skipSamples cut each request at that
 * deadline and render or advance every source up to it. They then rebase the times, ask the due
 * sample for its next time, and reinsert or drop it. Mixing, skipping and source changes all lock
 * the mixer.
 */
final class SoundMixer2 extends AudioStream {
	// Keeps the scheduled list ordered by time
	private final void insertSorted(CacheNode2 node, Sample sample) {
		// The walk passes entries whose time is not later than sample.time and stops at the first
		// later one or at the head.
		for (; node != this.scheduled.head
				&& ((Sample) node).time <= sample.time; node = node.next) {
		}
		Definition.insertAfter(sample, node, -1);
		this.nextDeadline = ((Sample) this.scheduled.head.next).time;
	}

	private final void removeScheduled(Sample sample) {
		sample.unlink(30604);
		sample.detach();
		CacheNode2 first = this.scheduled.head.next;
		if (first == this.scheduled.head) {
			this.nextDeadline = -1;
		} else {
			this.nextDeadline = ((Sample) first).time;
		}
	}

	final synchronized void skipSamples(int count) {
		do {
			if (this.nextDeadline < 0) {
				this.advanceSources(count);
				return;
			}

			// A request ending before the deadline only moves pendingSamples forward.
			if (this.pendingSamples + count < this.nextDeadline) {
				this.pendingSamples += count;
				this.advanceSources(count);
				return;
			}

			// With pendingSamples 40, nextDeadline 100 and count 256, 60 samples are advanced and
			// all times drop by 100. The remaining 196 loop again after the due sample is
			// rescheduled.
			int chunk = this.nextDeadline - this.pendingSamples;
			this.advanceSources(chunk);
			count -= chunk;
			this.pendingSamples += chunk;
			this.rebaseTimes();
			Sample due = (Sample) this.scheduled.getFirst((byte) 110);
			synchronized (due) {
				int time = due.nextTime(this);
				// A negative nextTime ends the schedule for that sample.
				if (time < 0) {
					due.time = 0;
					this.removeScheduled(due);
				} else {
					due.time = time;
					this.insertSorted(due.next, due);
				}
			}
		} while (count != 0);
	}

	private final void rebaseTimes() {
		// Subtracting pendingSamples keeps stored times relative to the current position, so
		// pendingSamples returns to 0 at each deadline.
		if (this.pendingSamples > 0) {
			for (Sample due = (Sample) this.scheduled.getFirst((byte) 95);
					due != null;
					due = (Sample) this.scheduled.getNext(-20740)) {
				due.time -= this.pendingSamples;
			}

			this.nextDeadline -= this.pendingSamples;
			this.pendingSamples = 0;
		}
	}

	/**
	 * Splits requests the same way as skipSamples, but renders into out and moves offset past each
	 * chunk.
	 */
	final synchronized void fillSamples(int[] out, int offset, int count) {
		do {
			if (this.nextDeadline < 0) {
				this.renderSources(out, offset, count);
				return;
			}

			if (this.pendingSamples + count < this.nextDeadline) {
				this.pendingSamples += count;
				this.renderSources(out, offset, count);
				return;
			}

			int chunk = this.nextDeadline - this.pendingSamples;
			this.renderSources(out, offset, chunk);
			offset += chunk;
			count -= chunk;
			this.pendingSamples += chunk;
			this.rebaseTimes();
			Sample due = (Sample) this.scheduled.getFirst((byte) 49);
			synchronized (due) {
				int time = due.nextTime(this);
				if (time < 0) {
					due.time = 0;
					this.removeScheduled(due);
				} else {
					due.time = time;
					this.insertSorted(due.next, due);
				}
			}
		} while (count != 0);
	}
	private ActorUpdater sources;
	// The ambient sound eviction's name for release.
	final synchronized void remove(AudioStream source) {
		release(source);
	}

	final synchronized void release(AudioStream source) {
		source.unlink(30604);
	}

	final synchronized void addSource(AudioStream source) {
		this.sources.add(true, source);
	}
	private final void advanceSources(int count) {
		for (AudioStream source = (AudioStream) this.sources.getFirst((byte) 122);
				source != null;
				source = (AudioStream) this.sources.getNext(-20740)) {
			source.skipSamples(count);
		}
	}
	private int pendingSamples;
	final int getChannelCount() {
		return 0;
	}

	final synchronized int countSources() {
		return this.sources.count(-19133);
	}

	private ActorUpdater scheduled;
	private int nextDeadline;
	/**
	 * createCopy and copy walk sources through its getFirst and getNext pair.
	 */
	final AudioStream createCopy() {
		return (AudioStream) this.sources.getFirst((byte) 86);
	}

	final AudioStream copy() {
		return (AudioStream) this.sources.getNext(-20740);
	}
	private final void renderSources(int[] out, int offset, int count) {
		for (AudioStream source = (AudioStream) this.sources.getFirst((byte) 89);
				source != null;
				source = (AudioStream) this.sources.getNext(-20740)) {
			source.writeSamples(out, offset, count);
		}
	}

	public SoundMixer2() {
		this.sources = new ActorUpdater();
		this.scheduled = new ActorUpdater();
		this.pendingSamples = 0;
		this.nextDeadline = -1;
	}
}
