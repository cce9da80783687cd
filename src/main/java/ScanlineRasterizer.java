/**
 * Fills polygons one horizontal span at a time, using a scanline edge list kept in static fields.
 * rasterizeMasked clears the list, and addEdges turns each pair of consecutive vertices into an
 * edge stored top first. initEdges sorts the edges by top y and activates those that start at or
 * above the first row. advanceScanline then yields one span per call in spanStart, spanEnd and
 * scanY until the clip bottom is reached or every edge has ended. Spans come from pairs of active
 * edges sorted by x, which gives an even-odd fill, and the static state holds one polygon at a
 * time.
 */
final class ScanlineRasterizer {
    private static int activeStart;
    private static int scanY;
    private static int cursor;
    private static int cursorEnd;
    // each edge takes four ints: x, top y, end x (the slope once active) and bottom y
    private static int[] edges;
    private static int edgeCount;
    private static int spanEnd;
    private static int spanStart;
    private static final boolean advanceScanline(int limit) {
        int end = cursorEnd;
        int pos = cursor;
        int y = scanY;
        // pos reaches end once every pair on the current row has been emitted; only then does the
        // loop move to the next row, activate and retire edges, and sort again.
        while (pos >= end) {
            y++;
            scanY = y;
            if (y >= limit) {
                return false;
            }
            int start = activeStart;
            // Edges are sorted by top y, so activation stops at the first edge that starts below
            // y. Each new edge gets a 16.16 fixed-point x with 32768 added for rounding, and its
            // slope goes into the end-x slot. For an edge from (10, 0) to (20, 10) the slope is
            // (10 << 16) / 10 = 65536, one pixel per row, and x starts at 10.5.
            for (; end < edgeCount; end += 4) {
                int edgeY = edges[1 + end];
                if (y < edgeY) {
                    break;
                }
                int edgeX = edges[end];
                int dx = edges[end + 2] - edgeX << 16;
                int dy = edges[3 + end] - edgeY;
                int slope = dx / dy;
                edges[end] = (edgeX << 16) + 32768;
                edges[end + 2] = slope;
            }
            // An edge whose bottom y has been reached is overwritten by the record at start, and
            // start moves up one record, so [start, end) keeps only edges that still cross this
            // row.
            for (int idx = start; idx < end; idx += 4) {
                if (y >= edges[idx + 3]) {
                    edges[idx] = edges[start];
                    edges[1 + idx] = edges[1 + start];
                    edges[idx + 2] = edges[2 + start];
                    edges[3 + idx] = edges[3 + start];
                    start += 4;
                }
            }
            // When every edge has ended, edgeCount is set to zero so the next polygon starts with
            // an empty list.
            if (start == edgeCount) {
                edgeCount = 0;
                return false;
            }
            // Active edges are sorted again by current x on each row, because crossing edges
            // change order.
            bubbleSortEdges(start, end);
            activeStart = start;
            cursorEnd = end;
            pos = start;
        }
        // Neighbouring sorted edges pair up as the left and right ends of a span. Both x values
        // step by their slope for the next row before pos moves past the pair.
        spanStart = edges[pos] >> 16;
        spanEnd = edges[pos + 4] >> 16;
        edges[pos] += edges[2 + pos];
        edges[4 + pos] += edges[pos + 6];
        pos += 8;
        cursor = pos;
        return true;
    }
    private static final void rasterizeMasked(Canvas3 target, int[] vertices, int offset, int noOfVertices, int color, int[] offsets,
                                              int[] lengths) {
        int[] bounds = new int[4];
        target.getClip(bounds);
        // offsets and lengths need one entry per clip row from bounds[1] to bounds[3]; any other
        // length of offsets throws IllegalStateException.
        if (offsets != null && bounds[3] - bounds[1] != offsets.length) {
            throw new IllegalStateException();
        }
        clearEdges();
        addEdges(vertices, offset, noOfVertices);
        // Filling starts at clip row bounds[1] even when the polygon begins higher, and stops
        // before bounds[3].
        initEdges(bounds[1]);
        while (advanceScanline(bounds[3])) {
            int x0 = spanStart;
            int x1 = spanEnd;
            int y = scanY;
            if (offsets != null) {
                // Each span is clamped to the row's allowed range, from bounds[0] + offsets[j] to
                // that plus lengths[j]. For example, bounds[0] = 0, offsets[j] = 5 and lengths[j]
                // = 10 turn a span from 2 to 20 into 5 to 15, and a span left with no width is
                // skipped.
                int j = y - bounds[1];
                if (x0 < bounds[0] + offsets[j]) {
                    x0 = bounds[0] + offsets[j];
                }
                if (x1 > bounds[0] + offsets[j] + lengths[j]) {
                    x1 = bounds[0] + offsets[j] + lengths[j];
                }
                if (x1 - x0 <= 0) {
                    continue;
                }
            }
            target.fillSpan(x0, y, x1 - x0, color, 1);
        }
    }
    private static final void addEdges(int[] vertices, int offset, int noOfVertices) {
        // A vertex pair yields at most one four-int edge, so noOfVertices ints, that is
        // noOfVertices / 2 pairs, need at most 2 * noOfVertices more ints; existing edges are
        // copied over when the array grows.
        int needed = edgeCount + (noOfVertices << 1);
        if (edges == null || edges.length < needed) {
            int[] grown = new int[needed];
            for (int i = 0; i < edgeCount; ++i) {
                grown[i] = edges[i];
            }
            edges = grown;
        }
        int end = offset + noOfVertices;
        // prevOff starts at the last vertex, so the first edge closes the polygon from the last
        // vertex back to the first.
        int prevOff = end - 2;
        for (int idx = offset; idx < end; idx += 2) {
            int prevY = vertices[prevOff + 1];
            int y = vertices[idx + 1];
            // Each edge is stored with the smaller y first; a horizontal edge with equal y values
            // is skipped.
            if (prevY < y) {
                edges[edgeCount++] = vertices[prevOff];
                edges[edgeCount++] = prevY;
                edges[edgeCount++] = vertices[idx];
                edges[edgeCount++] = y;
            } else if (y < prevY) {
                edges[edgeCount++] = vertices[idx];
                edges[edgeCount++] = y;
                edges[edgeCount++] = vertices[prevOff];
                edges[edgeCount++] = prevY;
            }
            prevOff = idx;
        }
    }
    private static final void quickSortEdges(int start, int end) {
        // Sorts four-int records by top y, using the first record as the pivot. Records with a
        // smaller y are moved into the hole ahead of the pivot's final slot, and each side is then
        // sorted recursively; a range of one record or fewer returns at once.
        if (end > start + 4) {
            int pivotSlot = start;
            int pivotX = edges[pivotSlot];
            int pivotY = edges[pivotSlot + 1];
            int pivotSlope = edges[pivotSlot + 2];
            int pivotVal = edges[pivotSlot + 3];
            for (int i = start + 4; i < end; i += 4) {
                int candY = edges[i + 1];
                if (candY < pivotY) {
                    edges[pivotSlot] = edges[i];
                    edges[1 + pivotSlot] = candY;
                    edges[pivotSlot + 2] = edges[i + 2];
                    edges[pivotSlot + 3] = edges[3 + i];
                    pivotSlot += 4;
                    edges[i] = edges[pivotSlot];
                    edges[i + 1] = edges[1 + pivotSlot];
                    edges[2 + i] = edges[2 + pivotSlot];
                    edges[i + 3] = edges[pivotSlot + 3];
                }
            }
            edges[pivotSlot] = pivotX;
            edges[pivotSlot + 1] = pivotY;
            edges[2 + pivotSlot] = pivotSlope;
            edges[pivotSlot + 3] = pivotVal;
            quickSortEdges(start, pivotSlot);
            quickSortEdges(pivotSlot + 4, end);
        }
    }
    private static final void initEdges(int minY) {
        // With no edges, scanY is set so that the first advanceScanline step reaches
        // Integer.MAX_VALUE, which ends the fill at once for any limit.
        if (edgeCount <= 0) {
            activeStart = 0;
            cursorEnd = 0;
            cursor = 0;
            scanY = 2147483646;
        } else {
            quickSortEdges(0, edgeCount);
            int firstY = edges[1];
            // Rows above minY are never drawn, so edges that start earlier are activated at minY
            // instead.
            if (firstY < minY) {
                firstY = minY;
            }
            int activeBegin = 0;
            int idx;
            for (idx = 0; idx < edgeCount; idx += 4) {
                int ey = edges[1 + idx];
                if (firstY < ey) {
                    break;
                }
                int ex = edges[idx];
                // Each edge that has already started by firstY gets its slope and an x advanced by
                // (firstY - ey) rows. An edge from (0, 0) to (10, 20) with firstY 4 has slope
                // 32768 and x 32768 + 4 * 32768, which is 2.5.
                int slope = (edges[idx + 2] - ex << 16) / (edges[3 + idx] - ey);
                edges[idx] = (ex << 16) + 32768 + (firstY - ey) * slope;
                edges[2 + idx] = slope;
            }
            // cursor equals cursorEnd and scanY is one row early, so the first advanceScanline
            // call moves to firstY, retires finished edges and sorts by x before emitting any
            // span.
            activeStart = activeBegin;
            cursorEnd = idx;
            cursor = idx;
            scanY = firstY - 1;
        }
    }
    public static void release() {
        // addEdges allocates a new array on its next call when edges is null.
        edges = null;
    }
    static final void rasterizeWithMasks(Canvas3 target, int[] vertices, int color, int[] offsets, int[] lengths) {
        rasterizeMasked(target, vertices, 0, vertices.length, color, offsets, lengths);
    }
    static final void rasterizePlain(Canvas3 target, int[] vertices, int color) {
        rasterizeMasked(target, vertices, 0, vertices.length, color, null, null);
    }
    private static final void bubbleSortEdges(int start, int end) {
        // Each pass moves the largest x to the end and shrinks the range by one record, and a pass
        // with no swap ends the sort. A swap exchanges the x, slope and bottom y fields but leaves
        // the top y field in place.
        for (; end >= start + 8; end -= 4) {
            boolean sorted = true;
            for (int i = start + 4; i < end; i += 4) {
                int prev = edges[i - 4];
                int cur = edges[i];
                if (prev > cur) {
                    sorted = false;
                    edges[i - 4] = cur;
                    edges[i] = prev;
                    prev = edges[i - 2];
                    edges[i - 2] = edges[i + 2];
                    edges[i + 2] = prev;
                    prev = edges[i - 1];
                    edges[i - 1] = edges[i + 3];
                    edges[i + 3] = prev;
                }
            }
            if (sorted) {
                return;
            }
        }
    }
    private static final void clearEdges() {
        edgeCount = 0;
    }
}
