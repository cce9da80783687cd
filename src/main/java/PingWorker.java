/*
 * Runs one daemon thread that pings hosts on request, alongside several unrelated static helpers.
 * createPingRequest queues a PingRequest and returns it at once; run, on the worker thread, takes
 * queued nodes in order under the queue's monitor, pings the host and writes the result into
 * request.ping. stop queues a plain CacheNode2, which run takes as its signal to return, then
 * joins the thread, after which requests throw IllegalStateException. The static helpers project a
 * point to two view coordinates, repack a colour into a short, round up to a power of two and pick
 * a map loader by zoom.
 */
import jagex3.jagmisc.jagmisc;

import java.net.InetAddress;

final class PingWorker implements Runnable {
    static IntCache cache;
    static int lastStatus;
    static int lastRequestId;
    static int runCount;
    /**
     * Shared between callers and the worker; each add and remove happens while holding its
     * monitor, which wait and notify also use.
     */
    private ActorUpdater requestQueue;
    static int requestCount;
    static int sendCount;
    static int computeCount;
    static int stopCount;
    /**
     * Null after stop, which createPingRequest checks.
     */
    private Thread thread;
    static String hostName;
    static int shortCount;
    static volatile long lastPingTime;
    static int packCount;

    static {
        lastStatus = 0;
        runCount = 0;
        packCount = 0;
        requestCount = 0;
        sendCount = 0;
        computeCount = 0;
        stopCount = 0;
        shortCount = 0;
        lastRequestId = 0;
        hostName = null;
        cache = new IntCache(50, 6);
        lastPingTime = 0L;
    }

    public final void run() {
        int debug = client.branchFlag;
        runCount++;
        while (true) {
            PingRequest request;
            // The lock is held just while taking a node; the name lookup and ping below run
            // outside it so callers can keep queueing meanwhile.
            synchronized (requestQueue) {
                CacheNode2 node = requestQueue.removeFirst(52);
                boolean waiting;
                if (debug != 0) {
                    waiting = true;
                } else {
                    waiting = false;
                }
                while (true) {
                    // wait releases the monitor until enqueue calls notify; an interrupt is
                    // ignored and the queue is simply polled again.
                    if (waiting) {
                        try {
                            requestQueue.wait();
                        } catch (InterruptedException e) {
                        }
                        node = requestQueue.removeFirst(47);
                        waiting = false;
                        continue;
                    }
                    if (node != null) {
                        // any node that is not a ping request is the stop marker
                        if (!(node instanceof PingRequest)) {
                            return;
                        }
                        request = (PingRequest) node;
                        break;
                    }
                    // A null node means the queue is empty, so the loop goes back to wait.
                    waiting = true;
                }
            }
            int ping = 0;
            try {
                // The host name is resolved and its first four address bytes go to jagmisc.ping.
                InetAddress address = InetAddress.getByName(request.host);
                byte[] bytes = address.getAddress();
                ping = jagmisc.ping(bytes[0], bytes[1], bytes[2], bytes[3], 1000L);
            } catch (Throwable e) {
                // Any Throwable, such as an unknown host from getByName, records 1000, the same
                // figure passed to jagmisc.ping above.
                ping = 1000;
            }
            request.ping = ping;
        }
    }

    /**
     * Moves the point to origin-relative coordinates and takes its dot products with the three
     * rows of the 3x3 matrix. u is 0.5 plus atan2(row 0, row 2) over a full turn, so it runs from
     * 0 to 1 around the axis; v is row 1 plus 0.5 plus offset. For example, a row-0 product of 0
     * with a positive row-2 product gives atan2 = 0 and u = 0.5.
     */
    static final void computeViewAngles(int y, int originX, float[] matrix, int z, int x, int token, int originY, float scale, int originZ, int rotation, float offset) {
        int flowFlag = client.branchFlag;
        y -= originY;
        ++computeCount;
        float fullTurn = 6.2831855F;
        z -= originZ;
        float half = 0.5F;
        x -= originX;
        float dotA = (float) x * matrix[0] + (float) y * matrix[1] + matrix[2] * (float) z;
        float dotB = matrix[5] * (float) z + (matrix[3] * (float) x + (float) y * matrix[4]);
        float u = half + (float) Math.atan2((double) dotA, (double) ((float) y * matrix[7] + matrix[6] * (float) x + matrix[8] * (float) z)) / fullTurn;
        // scale multiplies u only, after the angle is turned into a fraction.
        if (scale != 1.0F) {
            u *= scale;
        }
        float v = offset + (half + dotB);
        float swap;
        // Rotations 1, 2 and 3 turn (u, v) in quarter steps to (-v, u), (-u, -v) and (v, -u); any
        // other value leaves it unchanged.
        if (rotation == 1) {
            swap = u;
            u = -v;
            v = swap;
        } else if (rotation == 2) {
            v = -v;
            u = -u;
        } else if (rotation == 3) {
            swap = u;
            u = v;
            v = -swap;
            if (flowFlag != 0) {
                swap = u;
                u = -v;
                v = swap;
            }
        }
        // Results go to static fields rather than a return value, so callers read
        // ViewAngles.horizontal and ViewScale.scaleFactor after the call.
        ViewAngles.horizontal = u;
        ViewScale.scaleFactor = v;
        if (token != -4) {
            hostName = null;
        }
    }

    /**
     * Only a token of -73 or below does anything. The plain CacheNode2 lands behind any pending
     * requests, so join waits until those are pinged and run returns.
     */
    final void stop(byte token) {
        if (token <= -73) {
            ++stopCount;
            if (thread != null) {
                enqueue(new CacheNode2(), false);

                try {
                    thread.join();
                } catch (InterruptedException e) {
                }

                // Clearing thread makes a second stop a no-op and makes createPingRequest throw
                // IllegalStateException.
                thread = null;
            }
        }
    }

    /**
     * Shift counts reduce to their low five bits: hue is bits 10 to 15 of colour, saturation is
     * (colour & 900) >> 3 and lightness is colour & mask. delta is saturation times lightness, or
     * times 127 - lightness above 64, then >> 7; value = lightness + delta, and the new saturation
     * is (delta << 8) / value, or delta << 1 when value is 0. The short packs hue << 10,
     * (newSaturation >> 4) << 7 and value.
     */
    static final short packHsl(int mask, int colour) {
        ++shortCount;
        int hue = colour >> -926792726 & 63;
        int saturation = (colour & 900) >> 457600803;
        int lightness = colour & mask;
        int delta;
        if (lightness > 64) {
            delta = saturation * (-lightness + 127) >> -281328729;
        } else {
            delta = saturation * lightness >> -675323001;
        }

        int value = lightness + delta;
        int newSaturation;
        if (~value != -1) {
            newSaturation = (delta << -809367096) / value;
            if (client.branchFlag != 0) {
                newSaturation = delta << -877722239;
            }
        } else {
            newSaturation = delta << -877722239;
        }

        int hueBits = hue << -1957277078;
        int saturationHigh = newSaturation >> -394675548;
        int saturationBits = saturationHigh << -1823162905;
        // For example, colour 544 with mask 127 gives hue 0, saturation 64, lightness 32, delta
        // 16, value 48, newSaturation 4096 / 48 = 85 and packed (5 << 7) | 48 = 688.
        short packed = (short) (saturationBits | hueBits | value);
        return packed;
    }

    /**
     * Appends under the queue's monitor and notifies it, waking the worker if it is parked in
     * wait. silent decides only whether sendCount is bumped; every shown caller passes false.
     */
    private final void enqueue(CacheNode2 node, boolean silent) {
        synchronized (this.requestQueue) {
            this.requestQueue.addLast(node, 31316);
            this.requestQueue.notify();
        }

        if (silent) {
            return;
        } else {
            ++sendCount;
        }
    }

    /**
     * Checks run in order, so a stopped worker throws IllegalStateException before a null host is
     * checked. The request is returned before it is pinged; the worker thread fills its ping field
     * later.
     */
    final PingRequest createPingRequest(String host, byte token) {
        ++requestCount;
        if (this.thread == null) {
            throw new IllegalStateException("");
        } else if (host == null) {
            throw new IllegalArgumentException("");
        } else {
            if (token >= -106) {
                this.enqueue((CacheNode2) null, false);
            }

            PingRequest request = new PingRequest(host);
            this.enqueue(request, false);
            return request;
        }
    }

    // rounds up to the next power of two by smearing the highest set bit downwards
    static final int nextPowerOfTwo(byte token, int value) {
        // Decrementing first keeps exact powers of two unchanged. The shifts reduce to 1, 2, 4, 8
        // and 16, filling every bit below the top one: 100 becomes 99 (1100011), then 127,
        // returning 128; 64 returns 64, and 0 returns 0 since -1 stays -1.
        --value;
        ++packCount;
        if (token >= -112) {
            lastStatus = 117;
        }

        value |= value >>> 694434657;
        value |= value >>> -1596393758;
        value |= value >>> 486303780;
        value |= value >>> -1785182040;
        value |= value >>> 222082224;
        return value + 1;
    }

    /**
     * The queue is created before the thread starts, since run locks on it straight away; as a
     * daemon the thread does not keep the JVM alive.
     */
    public PingWorker() {
        this.requestQueue = new ActorUpdater();
        this.thread = new Thread(this);
        this.thread.setDaemon(true);
        this.thread.start();
    }

    /**
     * (-24 - token) / 58 must be nonzero, so tokens -81 through 33 make the modulo throw
     * ArithmeticException before anything is cleared.
     */
    public static void reset(int token) {
        int remainder = -79 % ((-24 - token) / 58);
        cache = null;
        hostName = null;
    }

    /**
     * A token of -42 or above returns null. Otherwise the loaders form the sequence TinyLoader,
     * SmallLoader, CompactLoader, mediumLoader, WideLoader, LargeLoader, HugeLoader,
     * largestLoader; zooms 3, 4, 6 and 8-or-more pick steps 0 to 3 of it, and each step of size
     * moves the start two places. For example, size 1 at zoom 6 picks step 4, WideLoader.
     */
    static final FileLoader pickByZoomLevel(int size, byte token) {
        ++lastRequestId;
        if (token >= -42) {
            return null;
        } else {
            if (size == 0) {
                if (WorldMap.zoom == 3.0) {
                    return TinyLoader.instance;
                }

                if (WorldMap.zoom == 4.0) {
                    return SmallLoader.instance;
                }

                if (WorldMap.zoom == 6.0) {
                    return CompactLoader.instance;
                }

                if (WorldMap.zoom >= 8.0) {
                    return TrigTables.mediumLoader;
                }
            } else if (size == 1) {
                if (WorldMap.zoom == 3.0) {
                    return CompactLoader.instance;
                }

                if (WorldMap.zoom == 4.0) {
                    return TrigTables.mediumLoader;
                }

                if (WorldMap.zoom == 6.0) {
                    return WideLoader.instance;
                }

                if (WorldMap.zoom >= 8.0) {
                    return LargeLoader.instance;
                }
            } else if (size == 2) {
                if (WorldMap.zoom == 3.0) {
                    return WideLoader.instance;
                }

                if (WorldMap.zoom == 4.0) {
                    return LargeLoader.instance;
                }

                if (WorldMap.zoom == 6.0) {
                    return HugeLoader.instance;
                }

                if (WorldMap.zoom >= 8.0) {
                    return PoolState.largestLoader;
                }
            }

            // Zooms are matched exactly below 8, so 5.0 or 7.5, or a size outside 0 to 2, falls
            // through to null.
            return null;
        }
    }
}
