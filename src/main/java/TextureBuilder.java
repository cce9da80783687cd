/*
 * Builds seeded multi-octave lattice noise and feeds it to a subclass. The constructor stores
 * seed, octave count (size), width, height and gain, then runs initPowers and shufflePermutation
 * in that order, which fill the tables generate reads. generate calls flush once. It then computes
 * one value per octave at every z, y, x point by blending eight corner gradients, hands each value
 * to renderRow, and closes the point with writeSample. A static part holds slots and sharedState
 * and empties several caches.
 */
import java.util.Random;

abstract class TextureBuilder {
    private short[] powers;
    int size;
    static int tickCount;
    static int resetCount;
    private int seed;
    static TypeFactory sharedState;
    static int fillCount;
    private int heightFactor;
    private int gain;
    static DefinitionLoader[] slots;
    private int widthFactor;
    static int initCount;
    private short[] permutation;
    static int buildCount;

    /**
     * Drops slots and sharedState. Any mode but 37 also runs clearCaches, which with 74 nulls
     * sharedState again.
     */
    public static void release(byte mode) {
        TextureBuilder.slots = null;
        TextureBuilder.sharedState = null;
        if (mode != 37) {
            TextureBuilder.clearCaches((byte)74);
        }
    }

    abstract void writeSample(byte mode);

    /**
     * The same seed always yields the same table, so the noise can be reproduced. An identity fill
     * covers indices 0 to 254. A backward swap pass then runs from slot 255 down to 1, taking each
     * swap index from NodeResolver.rollRandomInt with the slot as its argument.
     */
    private final void shufflePermutation(int mode) {
        boolean test = client.controlFlag != 0;
        initCount++;
        Random random = new Random(this.seed);
        // with the client's control flag set, the first bound check is skipped
        boolean skipCheck = test;
        for (int i = 0; skipCheck || i < 255; i++) {
            skipCheck = false;
            this.permutation[i] = (short)i;
        }
        skipCheck = test;
        for (int step = 0; skipCheck || step < 255; step++) {
            skipCheck = false;
            int slot = 255 - step;
            int swapIndex = NodeResolver.rollRandomInt((byte)-120, slot, random);
            short temp = this.permutation[swapIndex];
            this.permutation[swapIndex] = this.permutation[slot];
            // The value placed at slot is also written at slot + 256. The hash sums in generate
            // add two table entries and can reach past 255, and this upper half then reads the
            // same shuffled values.
            this.permutation[slot + 256] = temp;
            this.permutation[slot] = temp;
        }
        // The constructor passes -91, so renderRow is not called from here.
        if (mode >= -82) {
            this.renderRow((byte)-24, 76, -12);
        }
    }

    // SceneHelper2's name for clearCaches: the cached models and sprites of the old toolkit go.
    // Its mode is a guard of its own; clearCaches takes the one (-106) that keeps sharedState, the
    // ignore-add packet's type (VertexBuffer.validateName), which the toolkit's change has no part in.
    static final void reset(byte mode) {
        clearCaches((byte) -106);
    }

    /**
     * Empties five caches, each with clear(false). Only mode -106 keeps sharedState; every other
     * mode nulls it.
     */
    static final void clearCaches(byte mode) {
        resetCount++;
        DefinitionLoader3.sharedCache.clear(false);
        InterfaceMessageDispatcher.entityCache.clear(false);
        TerrainRenderer.objectPool.clear(false);
        ScrollWidget.cache.clear(false);
        RenderCacheEntry.pool.clear(false);
        if (mode != -106) {
            TextureBuilder.sharedState = null;
        }
    }

    abstract void renderRow(byte mode, int octave, int value);

    /**
     * Sets powers[i] to 2^i for each octave; a short holds these exactly only up to i = 14. The
     * constructor passes -89, which skips the generate call.
     */
    private final void initPowers(byte mode) {
        boolean test = client.controlFlag != 0;
        buildCount++;
        this.powers = new short[this.size];
        boolean skipCheck = test;
        for (int i = 0; skipCheck || i < this.size; i++) {
            skipCheck = false;
            this.powers[i] = (short)Math.pow(2.0, i);
        }
        if (mode != -89) {
            this.generate(-107, -26, -35, -9);
        }
    }

    /**
     * Each axis index is first turned into a fixed-point fraction of its grid: the index is
     * shifted left and divided by the step count, so the positions span the same range whatever
     * the step count. Zero steps on any axis yields no samples, though flush still runs.
     */
    final void generate(int zSteps, int ySteps, int xSteps, int variant) {
        boolean test = client.controlFlag != 0;
        ++TextureBuilder.fillCount;
        if (variant != -23747) {
            this.gain = -113;
        }
        int[] fracX = new int[xSteps];
        int[] fracY = new int[ySteps];
        boolean skipCheck = test;
        for (int x = 0; skipCheck || x < xSteps; x++) {
            skipCheck = false;
            fracX[x] = (x << -1983658708) / xSteps;
        }
        int[] fracZ = new int[zSteps];
        skipCheck = test;
        for (int y = 0; skipCheck || y < ySteps; y++) {
            skipCheck = false;
            fracY[y] = (y << 600333708) / ySteps;
        }
        skipCheck = test;
        for (int z = 0; skipCheck || z < zSteps; z++) {
            skipCheck = false;
            fracZ[z] = (z << -1518769844) / zSteps;
        }
        this.flush((byte)-74);
        boolean skipZ = test;
        for (int z = 0; skipZ || z < zSteps; z++) {
            skipZ = false;
            boolean skipY = test;
            for (int y = 0; skipY || y < ySteps; y++) {
                skipY = false;
                boolean skipX = test;
                for (int x = 0; skipX || x < xSteps; x++) {
                    skipX = false;
                    boolean skipOctave = test;
                    for (int octave = 0; skipOctave || octave < this.size; octave++) {
                        skipOctave = false;
                        // cellScale grows with powers[octave], so each octave samples a finer
                        // lattice. cellXMax, cellYMax and cellZMax are that octave's lattice
                        // sizes: a next-corner index that reaches them wraps to 0, so the noise
                        // repeats across the grid.
                        int cellScale = this.powers[octave] << -1014629012;
                        int cellZ = fracZ[z] * cellScale >> 1770838220;
                        int cellYMax = this.heightFactor * cellScale >> -1937905684;
                        int cellX = cellScale * fracX[x] >> -1374354996;
                        int cellY = cellScale * fracY[y] >> 1767591212;
                        int cellXMax = this.widthFactor * cellScale >> 227378028;
                        int cellZMax = cellScale * this.gain >> -2092089620;
                        int tileZ = cellZ * this.gain;
                        int tileY = cellY * this.heightFactor;
                        int tileX = cellX * this.widthFactor;
                        int cellXBase = tileX >> -1270949684;
                        int cellXNext = cellXBase + 1;
                        // Base corner indices are masked to 0..255 to index the permutation table;
                        // cellXFrac and cellYFrac hold these indices, not fractions.
                        int cellXFrac = cellXBase & 0xFF;
                        int cellYBase = tileY >> 663288652;
                        int cellYNext = cellYBase + 1;
                        int cellYFrac = cellYBase & 0xFF;
                        int cellZBase = tileZ >> 1112776556;
                        int cellZNext = cellZBase + 1;
                        // The low 12 bits, 0 to 4095, give the position inside the cell.
                        // Subtracting 4096 gives the offset from the far corner, which is the form
                        // the gradient calls for the next corners receive.
                        int fracZ_ = tileZ & 0xFFF;
                        int zNextIndex;
                        if (cellZNext < cellZMax) {
                            zNextIndex = cellZNext & 0xFF;
                            if (test) {
                                zNextIndex = 0;
                            }
                        } else {
                            zNextIndex = 0;
                        }
                        if (cellYMax <= cellYNext) {
                            cellYNext = 0;
                            if (test) {
                                cellYNext &= 0xFF;
                            }
                        } else {
                            cellYNext &= 0xFF;
                        }
                        int zBaseIndex = cellZBase & 0xFF;
                        if (cellXMax <= cellXNext) {
                            cellXNext = 0;
                            if (test) {
                                cellXNext &= 0xFF;
                            }
                        } else {
                            cellXNext &= 0xFF;
                        }
                        int xFraction = tileX & 0xFFF;
                        int yFraction = tileY & 0xFFF;
                        short zNextHash = this.permutation[zNextIndex];
                        // ScreenNode.lookupTable maps a 12-bit in-cell position to that axis's
                        // blend weight.
                        int yWeight = ScreenNode.lookupTable[yFraction];
                        int yFractionBack = yFraction - 4096;
                        int xFractionBack = xFraction - 4096;
                        int xWeight = ScreenNode.lookupTable[xFraction];
                        short zBaseHash = this.permutation[zBaseIndex];
                        int zFractionBack = fracZ_ - 4096;
                        int zWeight = ScreenNode.lookupTable[fracZ_];
                        // Corner hashes are chained table lookups: z is looked up first, y is
                        // added, and x is added in the gradient calls.
                        short hashNextNext = this.permutation[zNextHash + cellYNext];
                        short hashBaseNext = this.permutation[cellYNext + zBaseHash];
                        short hashBaseBase = this.permutation[zBaseHash + cellYFrac];
                        short hashNextBase = this.permutation[zNextHash + cellYFrac];
                        // The eight corner gradients are blended linearly, each step being a +
                        // weight * (b - a) >> shift. Blending along x gives four edges, along y
                        // two faces, and the last blend along z becomes the argument to renderRow.
                        int corner000 = Interpolator.gradient(yFraction, fracZ_, xFraction, this.permutation[hashBaseBase + cellXFrac], (byte)-98);
                        int edge00 = (xWeight * (-corner000 + Interpolator.gradient(yFraction, fracZ_, xFractionBack, this.permutation[cellXNext + hashBaseBase], (byte)116)) >> 473244652) + corner000;
                        int corner010 = Interpolator.gradient(yFractionBack, fracZ_, xFraction, this.permutation[cellXFrac + hashBaseNext], (byte)64);
                        int edge10 = (xWeight * (Interpolator.gradient(yFractionBack, fracZ_, xFractionBack, this.permutation[cellXNext + hashBaseNext], (byte)-67) - corner010) >> -621008212) + corner010;
                        int corner001 = Interpolator.gradient(yFraction, zFractionBack, xFraction, this.permutation[hashNextBase + cellXFrac], (byte)-115);
                        int face0 = ((-edge00 + edge10) * yWeight >> 498076908) + edge00;
                        int edge01 = (xWeight * (Interpolator.gradient(yFraction, zFractionBack, xFractionBack, this.permutation[cellXNext + hashNextBase], (byte)106) - corner001) >> -1390982964) + corner001;
                        int corner011 = Interpolator.gradient(yFractionBack, zFractionBack, xFraction, this.permutation[hashNextNext + cellXFrac], (byte)-66);
                        this.renderRow((byte)-116, octave, ((-face0 + ((yWeight * (((Interpolator.gradient(yFractionBack, zFractionBack, xFractionBack, this.permutation[cellXNext + hashNextNext], (byte)-56) - corner011) * xWeight >> 2092059788) + corner011 + -edge01) >> -1550176628) + edge01)) * zWeight >> -1695025268) + face0);
                    }
                    // writeSample runs once per point, after every octave has reported through
                    // renderRow.
                    this.writeSample((byte)92);
                }
            }
        }
    }

    abstract void flush(byte mode);

    /**
     * The defaults of 4 are replaced by the arguments straight away. size must be set before
     * initPowers sizes powers, and seed before shufflePermutation seeds its Random.
     */
    TextureBuilder(int seed, int size, int widthFactor, int heightFactor, int gain) {
        this.gain = 4;
        this.widthFactor = 4;
        this.permutation = new short[512];
        this.seed = 0;
        this.heightFactor = 4;
        this.size = 4;
        this.gain = gain;
        this.size = size;
        this.seed = seed;
        this.widthFactor = widthFactor;
        this.heightFactor = heightFactor;
        this.initPowers((byte)-89);
        this.shufflePermutation(-91);
    }

    static {
        // slots holds 50 entries, and sharedState starts as a fresh TypeFactory.
        sharedState = new TypeFactory(1, -1);
        slots = new DefinitionLoader[50];
        fillCount = 0;
        tickCount = 0;
        resetCount = 0;
        initCount = 0;
        buildCount = 0;
    }
}
