/*
 * Wraps a VboBuffer as an index buffer that keeps its index format and scales element counts by
 * that format's size in resize, while each overridden method bumps its own static counter. The
 * class also hosts three static helpers. flushSlots gives the shared-cache handles of slots in
 * state 3 back to the cache. createConnector builds a socket connector by reflection and falls
 * back to a ClientSocket. loadPacketWriters polls a platform request until it settles and unpacks
 * its int result into PacketWriter records.
 */
import jaclib.memory.Buffer;

final class IndexBuffer extends VboBuffer implements Disposable2 {

  static int[] scratch;
  static int indexBuffer2;
  static int indexBuffer3;
  static int indexBuffer4;
  static int flushCount;
  static SpriteTile[] tileArray;
  static int connectorCount;
  static int writerLoadCount;
  static int deallocationCounter;
  /**
   * Fixed at construction; its size multiplies every resize request.
   */
  private TextureFormat indexFormat;
  static int indexBuffer6;
  static int indexBuffer7;

  IndexBuffer(final RenderContext renderer, final TextureFormat indexType, final boolean updatable) {
    super(renderer, 34963, updatable);
    indexFormat = indexType;
  }

  public final TextureFormat getIndexBuffer(final byte arg0) {
    indexBuffer4++;
    if (arg0 > -33) {
      resize(-61, 102);
    }
    return indexFormat;
  }

  public final Buffer mapBuffer(final boolean arg0, final byte arg1) {
    if (arg1 != 67) {
      loadPacketWriters((byte) -68, null);
    }
    indexBuffer6++;
    return super.mapBuffer(arg0, (byte) 67);
  }

  public final void releaseBuffer(final byte arg0) {
    super.releaseBuffer(arg0);
    deallocationCounter++;
  }

  // Purpose: clear static references.
  public static void clearStatics(final byte arg0) {
    if (arg0 == -52) {
      scratch = null;
      tileArray = null;
    }
  }

  public final int getSize(final byte arg0) {
    // Any selector other than 54 yields the constant 84 without asking the superclass or bumping
    // the counter.
    if (arg0 != 54) {
      return 84;
    }
    indexBuffer7++;
    return super.getSize((byte) 54);
  }

  // Scales the requested element count by the index size.
  public final void resize(final int arg0, final int arg1) {
    indexBuffer2++;
    // For example, 100 elements with a format size of 2 pass 200 to the superclass; arg1 passes
    // through unchanged.
    super.resize(arg0 * indexFormat.size, arg1);
  }

  public final boolean flushMapped(final boolean arg0) {
    // A false argument reports success without flushing or counting.
    if (!arg0) {
      return true;
    }
    indexBuffer3++;
    return super.flushMapped(true);
  }

  /**
   * Walks TextureBuilder.slots from 0 up to SoundEvents.count. Each entry in state 3 that has a
   * handle returns it to TerrainLighter.sharedCache, and one without a handle gets order
   * Integer.MIN_VALUE. flushCount rises once per finished pass.
   */
  static final void flushSlots(final boolean arg0) {
    boolean wh = client.controlFlag != 0;
    int slot = 0;
    boolean guard = !wh;
    while (true) {
      if (guard) {
        if (slot >= SoundEvents.count) {
          if (!arg0) {
            loadPacketWriters((byte) 58, null);
          }
          ++flushCount;
          return;
        }
        guard = false;
        continue;
      }
      DefinitionLoader entry = TextureBuilder.slots[slot];
      if (entry.state == 3) {
        if (entry.handle == null) {
          entry.order = Integer.MIN_VALUE;
          if (wh) {
            TerrainLighter.sharedCache.release(entry.handle);
          }
        } else {
          TerrainLighter.sharedCache.release(entry.handle);
        }
      }
      slot++;
      guard = true;
    }
  }

  // Purpose: create a connection helper.
  static final SocketConnector createConnector(final byte arg0, final int arg1, final String arg2) {
    ++connectorCount;
    SocketConnector connector;
    try {
      // A failure to find, instantiate or cast the named class falls back to a ClientSocket, so a
      // connector is always returned.
      connector = (SocketConnector) Class.forName("dl").newInstance();
    } catch (Throwable e) {
      connector = new ClientSocket();
    }

    if (arg0 != 108) {
      scratch = null;
    }

    // Host and port are set after the choice, so both implementations get the same endpoint.
    connector.host = arg2;
    connector.port = arg1;
    return connector;
  }

  // Purpose: create writers, waiting until the request has finished.
  static final PacketWriter[] loadPacketWriters(final byte arg0, Platform arg1) {
    boolean wh = client.controlFlag != 0;
    ++writerLoadCount;
    // An unavailable platform gives an empty array without issuing a request.
    if (!arg1.isAvailable(0)) {
      return new PacketWriter[0];
    }
    Connection request = arg1.request(arg0 + 25);
    boolean guard;
    if (arg0 != -21) {
      tileArray = null;
      guard = !wh;
    } else {
      guard = true;
    }

    while (true) {
      if (guard) {
        // Status 0 means still pending: control drops to the sleep below and tests again, so this
        // call blocks until the request settles.
        if (request.status != 0) {
          // Status 2 gives an empty array; any other non-zero status is expected to carry an int[]
          // result.
          if (request.status == 2) {
            return new PacketWriter[0];
          }

          int[] values = (int[]) request.result;
          // Java keeps only the low five bits of a shift count, so this is values.length / 4. For
          // example, 8 values give 2 writers, and values past the last multiple of four are
          // ignored.
          PacketWriter[] writers = new PacketWriter[values.length >> 1688549186];
          int index = 0;
          boolean check = !wh;
          while (true) {
            if (check) {
              if (index >= writers.length) {
                return writers;
              }
              check = false;
              continue;
            }
            PacketWriter writer = new PacketWriter();
            writers[index] = writer;
            // Each shift here is by 2, so writer i reads values[4i] to values[4i + 3] as offset,
            // count, length and flags.
            writer.offset = values[index << -1681065790];
            writer.count = values[1 + (index << 969426562)];
            writer.length = values[(index << 376680450) + 2];
            writer.flags = values[(index << -705215646) - -3];
            index++;
            check = true;
          }
        }

        guard = false;
        continue;
      }

      ThreadUtil.sleep(arg0 + 20, 10L);
      guard = true;
    }
  }

  static {
    // Both arrays live until clearStatics(-52) drops them.
    scratch = new int[4];
    tileArray = new SpriteTile[6];
  }
}
