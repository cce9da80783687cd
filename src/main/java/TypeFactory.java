/**
 * Holds an id set at construction and provides createType, which maps type ids 0 to 39 to new
 * instances of BaseTerrain subclasses and returns null for any other id. Id 39 yields a
 * TextureSprite only while client.controlFlag is 0, and otherwise a DefaultTerrain, the same class
 * as id 0. toString always throws IllegalStateException, and the static counters record calls.
 */
final class TypeFactory {
    private int id;
    static int createdCount;
    static int toStringCalls;
    static int factoryCalls;
    static int callCount;
    static int unusedFlag;
    public final String toString() {
        // The counter is incremented before the throw, so every call is recorded.
        toStringCalls++;
        throw new IllegalStateException();
    }
    /**
     * Each call builds a fresh instance with nothing cached, so two calls with the same id return
     * distinct objects.
     */
    static final BaseTerrain createType(int guard, int typeId) {
        factoryCalls++;
        if (guard != 39) {
            createType(61, 74);
        }
        // The cases run from 0 through 39 with no gaps.
        switch (typeId) {
            case 0:
                return new DefaultTerrain();
            case 1:
                return new TerrainType1();
            case 2:
                return new Stats();
            case 3:
                return new PixelSource();
            case 4:
                return new NoiseGenerator();
            case 5:
                return new ColorBlurFilter();
            case 6:
                return new LoginSession();
            case 7:
                return new TerrainType7();
            case 8:
                return new TerrainType8();
            case 9:
                return new MirrorSampler();
            case 10:
                return new GradientPalette();
            case 11:
                return new TerrainType11();
            case 12:
                return new Counters2();
            case 13:
                return new MonthNames();
            case 14:
                return new TerrainType14();
            case 15:
                return new LinkFactory();
            case 16:
                return new AudioEnvelope();
            case 17:
                return new GouraudParams();
            case 18:
                return new ItemSlotRenderer();
            case 19:
                return new TerrainType19();
            case 20:
                return new PixelSampler();
            case 21:
                return new TerrainBlender();
            case 22:
                return new TerrainType22();
            case 23:
                return new ScrollLimit();
            case 24:
                return new SmoothFilter();
            case 25:
                return new Toggles();
            case 26:
                return new AlphaMaskBuilder();
            case 27:
                return new TerrainLightmap();
            case 28:
                return new PlasmaTexture();
            case 29:
                return new TileLoader();
            case 30:
                return new ScaleFilter();
            case 31:
                return new FractalRenderer();
            case 32:
                return new WaveSynth();
            case 33:
                return new TerrainShader();
            case 34:
                return new SoundFilter();
            case 35:
                return new WorldView();
            case 36:
                return new TerrainType36();
            case 37:
                return new AudioFilter();
            case 38:
                return new TerrainShader2();
            case 39:
                if (client.controlFlag == 0) {
                    return new TextureSprite();
                }
                return new DefaultTerrain();
            default:
                return null;
        }
    }
    final int getId(int guard) {
        // For guard from -8 through 94, (guard - 43) / 52 truncates to zero and the division
        // throws ArithmeticException before id is returned; guard 95 gives a divisor of 1.
        int i = -62 / ((-43 + guard) / 52);
        callCount++;
        return id;
    }
    static {
        createdCount = 0;
        unusedFlag = 0;
    }
    /**
     * Only value is kept, as id; extra is not stored.
     */
    TypeFactory(int value, int extra) {
        id = value;
    }
}
