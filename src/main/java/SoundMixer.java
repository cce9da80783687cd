/*
 * SoundMixer runs a clock-driven mixing loop. update first catches lastTime up to the current time
 * in 256-sample drain steps. It then fills the int buffer by calling mix in 256-sample blocks
 * until the mixed count reaches lastOffset plus offset, capped at 16384. When its byte countdown
 * runs out, mix queues the target stream and its copies into eight linked lists, keyed by
 * position, then walks them in priority order and marks streams ready until maxBytes channels are
 * used. update, close, stop and setTarget are synchronized, so lastTime, deadline and the list
 * arrays are shared under the object lock.
 */
import java.awt.Component;

class SoundMixer {
    static int updateCount;
    int[] buffer;
    static int mixCount;
    static int insertCount;
    static int disposeCount;
    /**
     * Channel limit for one scheduling pass in mix: once the running sum of getChannelCount
     * reaches it, the walk stops.
     */
    private int maxBytes = 32;
    static int tickCount;
    static int flushCount;
    static int resetCount;
    static int checkCount;
    static int stopCount;
    static int closeCount;
    static int convertCount;
    /**
     * Time the mixer has accounted for; update advances it during catch-up and mix resets it to
     * the current time after each block.
     */
    private long lastTime;
    /**
     * Five NodeList2 instances filled by the static initializer; unload sets the array to null.
     */
    static NodeList2[] pool = new NodeList2[5];
    static int positionQueryCount;
    static int setTargetCount;
    static int queueCount;
    private boolean closed = false;
    static int attachCount;
    private AudioStream target;
    static MidiSynth cachedSource;
    int offset;
    private long nextCheck;
    private boolean pending;
    private int pendingDelay;
    /**
     * While nonzero, update returns until the current time passes it; failures set it 2000 ahead
     * as a back-off.
     */
    private long deadline;
    private int lastOffset;
    int position;
    /**
     * Last node of each of the eight lists, indexed by position >> 5; insertNode appends after it.
     */
    private AudioStream[] buckets;
    private int budget;
    private int lastPosition;
    /**
     * Countdown lowered by every mix and drain; when it is at or below zero, mix runs a scheduling
     * pass and adds fallCount >> 4 back. It is clamped at zero.
     */
    private int bytesLeft;
    /**
     * First node of each list; the walk in mix starts here and follows next3.
     */
    private AudioStream[] tails;
    /** Set while the input pass meets the dragged component (FrameRenderer.update, PlayerInput.handleDrag). */
    static boolean initialized;

    static {
        for (int index = 0; index < pool.length; ++index)
            pool[index] = new NodeList2();

        initialized = false;
    }

    void countStep(final int dummy) throws Exception {
        ++resetCount;
    }

    void countTick() {
        ++tickCount;
    }

    final synchronized void update(final byte mode) {
        // Read once so the whole call sees one value.
        final int flowFlag = client.flowFlag;
        ++updateCount;
        if (this.closed)
            return;

        final long current = FrameRenderer.getCurrentTime(0);
        try {
            // never fall more than 500000 behind the clock
            if (500000L + this.lastTime < current)
                this.lastTime = current - 500000L;

            // Only mode -15 goes on to catch-up and mixing; other modes return after the clamp
            // above.
            if (mode != -15)
                return;

            // Each step drains 256 samples and adds 256000 / fallCount in integer division, e.g.
            // fallCount 22050 adds 11. A zero fallCount throws ArithmeticException, and the catch
            // then jumps lastTime to the current time.
            while (5000L + this.lastTime < current) {
                this.drain(5000, 256);
                this.lastTime += (long) (256000 / ActorEntity.fallCount);
            }
        } catch (Exception ex) {
            this.lastTime = current;
        }

        if (this.buffer == null)
            return;

        try {
            // After the back-off ends, pending is set so the next review clears it instead of
            // starting another back-off.
            if (this.deadline != 0L) {
                if (current < this.deadline) {
                    return;
                }

                countStep(this.position);
                this.pending = true;
                this.deadline = 0L;
            }

            // budget keeps the largest drop from the previous call's mixed count within the
            // current 2000 review window.
            int mixed = this.getPosition();
            if (this.lastPosition - mixed > this.budget) {
                this.budget = this.lastPosition - mixed;
            }

            // The cap keeps one full block below 16384, e.g. a sum of 16200 becomes 16128.
            int newPosition = this.lastOffset + this.offset;
            if (newPosition + 256 > 16384) {
                newPosition = 16128;
            }

            boolean checkFirst = true;
            // Example: position 2048 and newPosition 2000 give 2256 > 2048, so position becomes
            // 3072. If it were still short, newPosition drops to position - 256 and lastOffset is
            // adjusted so offset + lastOffset equals it. mixed restarts from zero.
            if (newPosition + 256 > this.position) {
                // grow the buffer in steps of 1024, capped at 16384
                this.position += 1024;
                if (this.position > 16384) {
                    this.position = 16384;
                }

                this.countTick();
                countStep(this.position);
                mixed = 0;
                if (this.position < newPosition + 256) {
                    newPosition = this.position - 256;
                    this.lastOffset = newPosition - this.offset;
                }

                this.pending = true;
                // With flowFlag nonzero, checkFirst is false, which forces at least one block
                // through the loop below.
                checkFirst = flowFlag == 0;
            }

            // Mixes until mixed reaches newPosition, e.g. mixed 0 and newPosition 700 give three
            // blocks, ending at 768.
            while (!checkFirst || mixed < newPosition) {
                this.mix(this.buffer, 256);
                mixed += 256;
                countFlush();
                checkFirst = true;
            }

            // The review runs once per 2000 time units. With nothing pending and both budget and
            // pendingDelay zero, update backs off for 2000 and returns without recording
            // lastPosition.
            if (this.nextCheck < current) {
                if (!this.pending) {
                    if (this.budget == 0 && this.pendingDelay == 0) {
                        this.countTick();
                        this.deadline = current + 2000L;
                        return;
                    }

                    // Example: pendingDelay 512 and budget 300 give lastOffset 300, and
                    // pendingDelay becomes 300.
                    this.lastOffset = Math.min(this.pendingDelay, this.budget);
                    this.pendingDelay = this.budget;
                    if (flowFlag != 0) {
                        this.pending = false;
                    }
                } else {
                    this.pending = false;
                }

                this.budget = 0;
                this.nextCheck = current + 2000L;
            }

            // Kept so the next call can measure how far the position fell back.
            this.lastPosition = mixed;
        } catch (Exception ex) {
            this.countTick();
            this.deadline = current + 2000L;
        }
    }

    /** The mixing step under the name the scene loader calls it by. */
    final void flush(final byte mode) {
        update(mode);
    }

    /**
     * Removes this mixer from the two MixerThreads slots. If both slots are empty, it requests a
     * stop and polls every 50 until running clears, then drops the shared instance. It then marks
     * the mixer closed so update returns at once, and calls stop unless closeCode is 15821.
     */
    final synchronized void close(final int closeCode) {
        final int flowFlag = client.flowFlag;
        if (MixerThreads.instance != null) {
            boolean allDetached = true;

            for (int slot = 0; slot < 2; ++slot) {
                if (this == MixerThreads.instance.mixers[slot]) {
                    MixerThreads.instance.mixers[slot] = null;
                }

                if (MixerThreads.instance.mixers[slot] != null) {
                    allDetached = false;
                }
            }

            if (allDetached) {
                MixerThreads.instance.stopRequested = true;

                // With flowFlag nonzero it sleeps once before the first check of running.
                boolean waitFirst = flowFlag != 0;
                while (waitFirst || MixerThreads.instance.running) {
                    ThreadUtil.sleep(-1, 50L);
                    waitFirst = false;
                }

                MixerThreads.instance = null;
            }
        }

        ++closeCount;
        this.countTick();
        this.closed = true;
        this.buffer = null;
        if (closeCode != 15821) {
            this.stop(-98);
        }
    }

    /**
     * Appends node to the list for bucket position >> 5, e.g. position 200 goes to bucket 6. Eight
     * buckets cover positions 0 to 255. The head is set only when the list was empty or flowFlag
     * is nonzero. Any check other than -28 sets pendingDelay to 19.
     */
    private final void insertNode(final byte check, final AudioStream node, final int position) {
        ++insertCount;
        final int bucket = position >> 5;
        if (check != -28) {
            this.pendingDelay = 19;
        }

        final AudioStream tail = this.buckets[bucket];
        if (tail != null) {
            tail.next3 = node;
            if (client.flowFlag != 0) {
                this.tails[bucket] = node;
            }
        } else {
            this.tails[bucket] = node;
        }

        this.buckets[bucket] = node;
        node.position = position;
    }

    void countFlush() throws Exception {
        ++flushCount;
    }

    /**
     * Builds a ClipBoundsY through its factory and stores eventX and pitch in it; check below 46
     * also clears cachedSource.
     */
    static final void queueEvent(final byte check, final int eventX, final int pitch) {
        ++queueCount;
        if (check < 46) {
            cachedSource = null;
        }

        final ClipBoundsY bounds = ClipBoundsY.create(1248116640, 0, 15);
        bounds.init(12142);
        bounds.intValue = eventX;
        bounds.secondValue = pitch;
    }

    static final boolean checkRange(final boolean pressed, final int keyIndex, final int value) {
        ++checkCount;
        if (pressed) {
            cachedSource = null;
        }

        // Non-short-circuit &, so both checks always run.
        return RangeCheck.check((byte) -92, keyIndex, value) & RangeLimit.check(keyIndex, -1, value);
    }

    int getPosition() throws Exception {
        ++positionQueryCount;
        return this.position;
    }

    /**
     * Lets update skip time without mixing: it lowers the countdown, clamped at zero, and advances
     * the target by skipSamples.
     */
    private final void drain(final int blockSize, final int bytesToSkip) {
        ++mixCount;
        this.bytesLeft -= bytesToSkip;
        if (this.bytesLeft < 0) {
            this.bytesLeft = 0;
        }

        if (this.target != null) {
            this.target.skipSamples(bytesToSkip);
        }

        if (blockSize != 5000) {
            this.insertNode((byte) 38, null, -120);
        }
    }

    void attach(final Component dummy) throws Exception {
        ++attachCount;
    }

    /**
     * check above -109 also runs checkRange before pool is dropped.
     */
    public static void unload(final byte check) {
        cachedSource = null;
        if (check > -109) {
            checkRange(true, -9, 8);
        }

        pool = null;
    }

    /**
     * Only check -105 replaces the target; a null target turns off scheduling and sample filling
     * in mix.
     */
    final synchronized void setTarget(final byte check, final AudioStream target) {
        ++setTargetCount;
        if (check != -105) {
            return;
        }

        this.target = target;
    }

    private final void mix(final int[] samples, final int count) {
        int length = count;
        if (AudioSettings.stereo) {
            // Stereo doubles the cleared length, e.g. 256 becomes 512 ints, while bytesLeft still
            // falls by count.
            length <<= 1;
        }

        ArrayUtil2.clear(samples, 0, length);
        this.bytesLeft -= count;
        if (this.target != null && this.bytesLeft <= 0) {
            this.bytesLeft += ActorEntity.fallCount >> 4;
            SoundSystem.prepareStream(this.target, -23);
            // The target is queued with its volume as its position, so its volume picks the
            // bucket.
            this.insertNode((byte) -28, this.target, this.target.getVolume());
            int total = 0;
            // One bit per bucket, all eight pending. Levels count down from 7 and continue into
            // negatives while any bit stays set.
            int pendingMask = 255;
            int level = 7;
l1:
            while (pendingMask != 0) {
                int bucket;
                int threshold;
                // Level 3 visits buckets 3 and 7 with thresholds 0 and 1. Level -1 gives bucket 3
                // with threshold 1, then bucket 7 with threshold 2. Waiting streams are retried
                // with rising thresholds.
                if (level < 0) {
                    bucket = level & 3;
                    threshold = -(level >> 2);
                } else {
                    bucket = level;
                    threshold = 0;
                }

                for (int bits = pendingMask >>> bucket & 0x11111111; bits != 0; bits >>>= 4) {
                    if ((bits & 1) != 0) {
                        pendingMask &= ~(1 << bucket);
                        AudioStream previous = null;
                        AudioStream node = this.tails[bucket];

                        while (node != null) {
                            final Channel outputStream = node.outputStream;
                            if (outputStream != null && outputStream.frameRate > threshold) {
                                // not ready yet; keep this bucket pending for another pass
                                pendingMask |= 1 << bucket;
                                previous = node;
                                node = node.next3;
                                continue;
                            }

                            // Raising frameRate makes later streams on the same output wait for a
                            // higher threshold.
                            node.ready = true;
                            final int channels = node.getChannelCount();
                            total += channels;
                            if (outputStream != null) {
                                outputStream.frameRate += channels;
                            }

                            // Nodes left in the lists are unlinked by the cleanup loop below.
                            if (total >= this.maxBytes) {
                                break l1;
                            }

                            AudioStream copy = node.createCopy();
                            if (copy != null) {
                                final int nodePosition = node.position;

                                for (; copy != null; copy = node.copy()) {
                                    // Each copy is queued at the node's position scaled by its
                                    // volume / 256, e.g. 200 × 128 >> 8 = 100, bucket 3.
                                    this.insertNode((byte) -28, copy, nodePosition * copy.getVolume() >> 8);
                                }
                            }

                            // Unlinks the node, updating the head when it was first and the
                            // bucket's last node when it was last.
                            final AudioStream next = node.next3;
                            node.next3 = null;
                            if (previous == null) {
                                this.tails[bucket] = next;
                            } else {
                                previous.next3 = next;
                            }

                            if (next == null) {
                                this.buckets[bucket] = previous;
                            }

                            node = next;
                        }
                    }

                    bucket += 4;
                    ++threshold;
                }

                --level;
            }

            // Empties every list and breaks all next3 links, so no node carries into the next
            // pass.
            for (int index = 0; index < 8; ++index) {
                AudioStream node = this.tails[index];
                this.buckets[index] = null;
                this.tails[index] = null;

                AudioStream next;
                for (; node != null; node = next) {
                    next = node.next3;
                    node.next3 = null;
                }
            }
        }

        if (this.bytesLeft < 0) {
            this.bytesLeft = 0;
        }

        if (this.target != null) {
            this.target.fillSamples(samples, 0, count);
        }

        this.lastTime = FrameRenderer.getCurrentTime(0);
    }

    void countDispose() throws Exception {
        ++disposeCount;
    }

    /**
     * mode 1 keeps the lists; any other mode drops buckets. An exception starts the 2000 back-off.
     */
    final synchronized void stop(final int mode) {
        this.pending = true;
        ++stopCount;

        try {
            this.countDispose();
            if (mode == 1) {
                return;
            }

            this.buckets = null;
        } catch (Exception ex) {
            this.countTick();
            this.deadline = FrameRenderer.getCurrentTime(0) + 2000L;
        }
    }

    /**
     * null gives null. A byte[] is returned as is, or copied when copy is set. An
     * AbstractPacketCodec is read as a block, and any other type throws IllegalArgumentException.
     */
    static final byte[] toBytes(final boolean check, final Object source, final boolean copy) {
        if (!check) {
            cachedSource = null;
        }

        ++convertCount;
        if (source == null) {
            return null;
        }

        if (source instanceof byte[]) {
            final byte[] bytes = (byte[]) source;
            if (!copy) {
                return bytes;
            }

            return LoginSession.copyArray(0, bytes);
        }

        if (source instanceof AbstractPacketCodec) {
            return ((AbstractPacketCodec) source).readBlock(13949);
        }

        throw new IllegalArgumentException();
    }

    public SoundMixer() {
        this.lastTime = FrameRenderer.getCurrentTime(0);
        this.deadline = 0L;
        // Starting pending means the first review only clears the flag instead of backing off.
        this.pending = true;
        this.pendingDelay = 0;
        this.budget = 0;
        this.buckets = new AudioStream[8];
        this.nextCheck = 0L;
        this.lastPosition = 0;
        this.bytesLeft = 0;
        this.tails = new AudioStream[8];
    }
}
