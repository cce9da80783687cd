/**
 * Draws one 128x128 window of a tile grid using one index buffer and one single-channel texture
 * built from the grid's pixels.
 */
final class TileRenderer {

    static int initCount;
    private ElementBuffer texture;
    private ElementBuffer source;
    private TileGrid tileSource;
    private RenderContext renderer;
    private int offsetX;
    static int drawCount;
    static int checkCount;
    static int submitCount;
    boolean dirty = true;
    private GlTexture2 layer;
    private int lastIndex = -1;
    private int sizeHint;
    private int stride;
    static TypeFactory cacheA = new TypeFactory(55, 8);
    static TypeFactory cacheB = new TypeFactory(30, 0);
    static int rebuildCount;
    static int uploadCount;

    /**
     * Returns true only when key is 16607 and flags has at least one of the bits in 1408 set.
     */
    static final boolean checkFlags(int unused, int key, int flags) {
        checkCount++;
        if (key != 16607) {
            return false;
        } else {
            if (~(flags & 1408) == -1) {
               return false;
            }

            return true;
        }
    }

    /**
     * Any guard of 17 or more drops both caches. Smaller values leave them in place.
     */
    public static void clearCaches(int guard) {
        if (guard >= 17) {
            cacheA = null;
            cacheB = null;
        }
    }

    /**
     * Rebuilds the layer texture only while dirty. The upload is skipped when the window's content
     * hash matches the last uploaded one.
     */
    private final void rebuildTexture(int guard) {
        rebuildCount++;
        if(dirty) {
            dirty = false;
            byte[] pixels = tileSource.pixelBuffer;
            byte[] out = renderer.scratchBuffer.data;
            if(guard != 12217) {
                checkFlags(14, 21, -48);
            }

            int count = 0;
            int rowStride = tileSource.stride;
            // Start of the window: row "stride" and column offsetX, in grid row widths.
            int pos = (stride * tileSource.stride + offsetX);

            int row;
            // Mixes each row's number of set pixels into a running hash of the 128x128 area.
            for(row = -128; row < 0; ++row) {
                // The shift count is masked to 8 bits, so this is count * 255. For example, a hash
                // of 2 becomes 510 before this row's pixels are added.
                count = -count + (count << -561273560);
                for(int col = -128; col < 0; ++col) {
                    if(pixels[pos++] != 0) {
                        ++count;
                    }
                }

                // Skips the rest of the grid row, so pos lands on the window's first column in the
                // next row.
                pos += rowStride - 128;
            }

            if(layer != null && count == lastIndex) {
                dirty = false;
            } else {
                lastIndex = count;
                count = 0;
                pos = (offsetX - -(rowStride * stride));

                for(row = -128; row < 0; ++row) {
                    for(int col = -128; col < 0; ++col) {
                        if(pixels[pos] == 0) {
                            // This reads one pixel past each edge of the window, so the grid needs
                            // a one-pixel margin around it.
                            int neighbours = 0;
                            if(pixels[-1 + pos] != 0) {
                                ++neighbours;
                            }

                            if(pixels[pos + 1] != 0) {
                                ++neighbours;
                            }

                            if(pixels[pos + -rowStride] != 0) {
                                ++neighbours;
                            }

                            if(pixels[pos + rowStride] != 0) {
                                ++neighbours;
                            }

                            // An empty pixel gets 0, 17, 34, 51 or 68 for 0 to 4 set neighbours. A
                            // set pixel gets 68, the same as four neighbours.
                            out[count++] = (byte)(neighbours * 17);
                            if(client.flowFlag != 0) {
                                out[count++] = 68;
                            }
                        } else {
                            out[count++] = 68;
                        }

                        ++pos;
                    }

                    pos += rowStride - 128;
                }

                // The layer is created on the first build and refilled in place after that.
                if(layer == null) {
                    layer = new GlTexture2(renderer, 3553, 6406, 128, 128, false, renderer.scratchBuffer.data, 6406, false);
                    layer.setWrap(guard ^ 0xffffd011, false, false);
                    layer.applyParameters(guard ^ 0x2fcf, true);
                } else {
                    layer.uploadBytes(0, 128, 128, renderer.scratchBuffer.data, 0, 0, 6406, 0, true, false);
                }
            }
        }

    }

    /**
     * Does nothing unless guard is -10575. A count of 0 skips both the rebuild and the draw.
     */
    private final void uploadBuffer(int guard, ElementBuffer indices, int count) {
        if(guard != -10575) {
            return;
        }
        uploadCount++;
        if(count != 0) {
            // Runs before the bind so that layer exists when it is bound.
            rebuildTexture(12217);
            renderer.bindTexture((byte) -95, layer);
            renderer.drawElements(121, count, 4, 0, indices);
        }

    }

    final void writeBytes(boolean keepRenderer, int count, byte[] data, int type) {
        initCount++;
        if(!keepRenderer) {
            renderer = null;
        }
        // Byte length is the element count times the renderer's size for this type.
        texture.setData(data, type, 92, count * renderer.typeSize(-5122, type));
        uploadBuffer(-10575, texture, count);
    }

    final void submit(int guard) {
        if(guard >= -46) {
            cacheA = null;
        }
        submitCount++;
        uploadBuffer(-10575, source, sizeHint);
    }

    TileRenderer(RenderContext context, TileGrid grid, TerrainRegion region, int regionX, int regionY, int sizeShift, int column, int row) {
        renderer = context;
        stride = row;
        offsetX = column;
        tileSource = grid;
        // For example, sizeShift 3 and regionX 2 give an 8x8 block of cells starting at column 16.
        int size = 1 << sizeShift;
        int total = 0;
        int baseX = regionX << sizeShift;
        int baseY = regionY << sizeShift;

        int y;
        int index;
        for(y = 0; y < size; ++y) {
            // Same as (baseY + y) * width + baseX, the first cell of this row of the block.
            index = (baseY + y) * region.originX - -baseX;

            for(int x = 0; x < size; ++x) {
                short[] cell = region.tileVertexIndex[index++];
                if(cell != null) {
                    total += cell.length;
                }
            }
        }

        sizeHint = total;
        // Same as total > 0. With no indices, source stays unset and sizeHint 0 makes submit draw
        // nothing.
        if(~total < -1) {
            // A first pass counts the indices so the stream is sized exactly: two bytes each.
            ByteStream stream = new ByteStream(total * 2);
            label43: {
                // The renderer chooses the byte order. Both branches write the same unsigned
                // 16-bit values.
                if(renderer.bigEndian) {
                    for(y = 0; y < size; ++y) {
                        index = (baseY + y) * region.originX - -baseX;

                        for(int x = 0; x < size; ++x) {
                            short[] cell = region.tileVertexIndex[index++];
                            if(cell != null) {
                                for(int n = 0; n < cell.length; ++n) {
                                    stream.writeShort(cell[n] & '\uffff', 1502242504);
                                }
                            }
                        }
                    }
                    break label43;
                }

                for(y = 0; y < size; ++y) {
                    index = (baseY + y) * region.originX - -baseX;

                    for(int x = 0; x < size; ++x) {
                        short[] cell = region.tileVertexIndex[index++];
                        if(cell != null) {
                            for(int n = 0; n < cell.length; ++n) {
                                stream.writeShortReversed('\uffff' & cell[n], -80);
                            }
                        }
                    }
                }
            }

            source = renderer.createIndexBuffer(stream.data, false, stream.position, 5123, -23702);
            texture = new ElementBuffer(renderer, 5123, null, 1);
        } else {
            layer = null;
        }

    }
}
