import jaggl.OpenGL;

final class SphereMapEffect extends BaseEffect {
    private CubeMapTexture2[] textures;
    static int flushCount;
    static IntCache tableCache= new IntCache(37, 5);
    static int initCount;
    static int bindCount;
    private boolean dualPass;
    static int unbindCount;
    private DisplayListBatch envBlend;
    static int tableFillCount;
    private boolean textureBound = false;
    static long[] bitFlags;
    static int skipCount;
    static int applyCount;
    static int pendingState = 0;
    static int blendCount;
    static int renderCount;
    static int cachedIndex = -1;
    static int projectCount;

    final boolean tryAdvance(boolean skip) {
        if (skip) return false;
        skipCount++;
        return true;
    }

    private final void initSphereMap(byte guard) {
        initCount++;
        envBlend = new DisplayListBatch(this.context, 2);
        envBlend.newList(4864, 0);
        this.context.setActiveTexture(1, (byte) 23);
        OpenGL.glTexGeni(8192, 9472, 34065);
        OpenGL.glTexGeni(8193, 9472, 34065);
        OpenGL.glTexGeni(8194, 9472, 34065);
        OpenGL.glEnable(3168);
        OpenGL.glEnable(3169);
        OpenGL.glEnable(3170);
        OpenGL.glMatrixMode(5890);
        OpenGL.glLoadIdentity();
        OpenGL.glRotatef(22.5F, 1.0F, 0.0F, 0.0F);
        OpenGL.glMatrixMode(5888);
        if (!dualPass) {
            this.context.setTexEnvCombine(8448, 34161, 7681);
            this.context.setTexEnvSource(768, 34168, 0, true);
            this.context.setActiveTexture(2, (byte) 23);
            this.context.setTexEnvCombine(7681, 34161, 260);
            this.context.setTexEnvSource(768, 34168, 0, true);
            this.context.setTexEnvSource(770, 34168, 1, true);
            this.context.setCombineAlphaSource(8960, 770, 0, 34167);
        } else {
            this.context.setTexEnvCombine(7681, 34161, 260);
            this.context.setTexEnvSource(770, 5890, 0, true);
            this.context.setCombineAlphaSource(8960, 770, 0, 34167);
        }
        this.context.setActiveTexture(0, (byte) 23);
        envBlend.endList(-20555);
        envBlend.newList(4864, 1);
        this.context.setActiveTexture(1, (byte) 23);
        OpenGL.glDisable(3168);
        OpenGL.glDisable(3169);
        OpenGL.glDisable(3170);
        OpenGL.glMatrixMode(5890);
        OpenGL.glLoadIdentity();
        OpenGL.glMatrixMode(5888);
        if (dualPass) {
            this.context.setTexEnvCombine(8448, 34161, 8448);
            this.context.setTexEnvSource(768, 5890, 0, true);
            this.context.setCombineAlphaSource(8960, 770, 0, 5890);
        } else {
            this.context.setTexEnvCombine(8448, 34161, 8448);
            this.context.setTexEnvSource(768, 5890, 0, true);
            this.context.setActiveTexture(2, (byte) 23);
            this.context.setTexEnvCombine(8448, 34161, 8448);
            this.context.setTexEnvSource(768, 5890, 0, true);
            this.context.setTexEnvSource(768, 34168, 1, true);
            this.context.setCombineAlphaSource(8960, 770, 0, 5890);
        }
        this.context.setActiveTexture(0, (byte) 23);
        envBlend.endList(-20555);
        int ignored = 122 % ((guard - 75) / 49);
    }

    static final float[] buildRotationMatrix(float scaleY, int zeroIndex, float scaleZ, int crossProduct,
                                      float scaleX, int angle, int normalY, int normalZ) {
        projectCount++;
        float[] rotA = new float[9];
        float[] out = new float[9];
        float cosA = (float) Math.cos(0.024543693F * angle);
        float sinA = (float) Math.sin(angle * 0.024543693F);
        rotA[zeroIndex] = 0.0F;
        rotA[4] = 1.0F;
        float oneMinusCos = 1.0F - cosA;
        rotA[7] = 0.0F;
        rotA[1] = 0.0F;
        rotA[0] = cosA;
        rotA[2] = sinA;
        rotA[3] = 0.0F;
        rotA[8] = cosA;
        rotA[6] = -sinA;
        float[] rotB = new float[9];
        float c3 = 1.0F;
        float a4 = (float) normalY / 32767.0F;
        float c5 = 0.0F;
        float b6 = 1.0F - a4;
        float c7 = -(float) Math.sqrt(1.0F - a4 * a4);
        float root = (float) Math.sqrt(normalZ * normalZ - -(crossProduct
                * crossProduct));
        done: {
            if (root == 0.0F && a4 == 0.0F) {
                out = rotA;
                if (client.controlFlag == 0)
                    break done;
            }
            if (root != 0.0F) {
                c5 = (float) normalZ / root;
                c3 = (float) -crossProduct / root;
            }
            rotB[5] = c3 * c7;
            rotB[1] = c7 * c5;
            rotB[6] = c3 * c5 * b6;
            rotB[0] = a4 + c3 * c3 * b6;
            rotB[8] = b6 * (c5 * c5) + a4;
            rotB[4] = a4;
            rotB[2] = c5 * c3 * b6;
            rotB[7] = -c3 * c7;
            rotB[3] = c7 * -c5;
            out[0] = rotB[0] * rotA[0] + rotA[1] * rotB[3] + rotA[2] * rotB[6];
            out[1] = rotB[7] * rotA[2] + (rotA[0] * rotB[1] + rotB[4] * rotA[1]);
            out[2] = rotA[1] * rotB[5] + rotA[0] * rotB[2] + rotA[2] * rotB[8];
            out[3] = rotB[6] * rotA[5] + (rotA[3] * rotB[0] + rotB[3] * rotA[4]);
            out[4] = rotB[7] * rotA[5] + (rotA[4] * rotB[4] + rotA[3] * rotB[1]);
            out[6] = rotA[8] * rotB[6] + (rotB[0] * rotA[6] + rotB[3] * rotA[7]);
            out[5] = rotB[2] * rotA[3] + rotB[5] * rotA[4] + rotB[8] * rotA[5];
            out[7] = rotA[8] * rotB[7] + (rotA[7] * rotB[4] + rotA[6] * rotB[1]);
            out[8] = rotA[6] * rotB[2] + rotA[7] * rotB[5] + rotA[8] * rotB[8];
        }
        out[4] *= scaleY;
        out[2] *= scaleX;
        out[8] *= scaleZ;
        out[6] *= scaleZ;
        out[0] *= scaleX;
        out[7] *= scaleZ;
        out[3] *= scaleY;
        out[1] *= scaleX;
        out[5] *= scaleY;
        return out;
    }

    final void applyBlend(boolean flag, int guard) {
        renderCount++;
        if (guard <= 79) applyBlend(true, -10);
        this.context.setTexEnvCombine(7681, 34161, 8448);
    }

    static final void flushStates(byte guard, int value) {
        DefinitionLoader3.sharedCache.clean(value, 14583);
        flushCount++;
        if (guard != 117) return;
        InterfaceMessageDispatcher.entityCache.clean(value, guard ^ 0x3882);
        RendererCache.objectPool.clean(value, guard ^ 0x3882);
        ModelResources.cache.clean(value, guard ^ 0x3882);
        PoolResources.pool.clean(value, 14583);
    }

    SphereMapEffect(RenderContext context) {
        super(context);
        if (!context.cubeMapsSupported) return;
        dualPass = ~context.textureUnitCount > -4;
        int intensity = dualPass ? 48 : 127;
        // per-face specular falloff tables for the exponents 12, 36 and 96
        byte[][] power12 = new byte[6][4096];
        byte[][] power36 = new byte[6][4096];
        byte[][] power96 = new byte[6][4096];
        int pixel = 0;
        for (int row = 0; row < 64; row++) {
            for (int column = 0; column < 64; column++) {
                float rowCoord = -1.0F + (float) (2 * row) / 64.0F;
                float columnCoord = (float) (column * 2) / 64.0F - 1.0F;
                float invLength = (float) (1.0 / Math
                        .sqrt(rowCoord * rowCoord + (columnCoord * columnCoord + 1.0F)));
                float dirRow = rowCoord * invLength;
                float dirColumn = columnCoord * invLength;
                for (int face = 0; face < 6; face++) {
                    float component;
                    if (~face == -1)
                        component = -dirColumn;
                    else if (~face == -2)
                        component = dirColumn;
                    else if (face == 2)
                        component = dirRow;
                    else if (~face == -4)
                        component = -dirRow;
                    else if (face == 4)
                        component = invLength;
                    else
                        component = -invLength;
                    int value96 = 0;
                    int value36 = 0;
                    int value12 = 0;
                    if (component > 0.0F) {
                        value96 = (int) (intensity
                                * Math.pow(component, 96.0));
                        value36 = (int) (intensity
                                * Math.pow(component, 36.0));
                        value12 = (int) (Math.pow(component, 12.0)
                                * intensity);
                    }
                    power96[face][pixel] = (byte) value96;
                    power36[face][pixel] = (byte) value36;
                    power12[face][pixel] = (byte) value12;
                }
                pixel++;
            }
        }
        textures = new CubeMapTexture2[3];
        textures[0] = new CubeMapTexture2(this.context, 6406, 64, false,
                power96, 6406);
        textures[1] = new CubeMapTexture2(this.context, 6406, 64, false,
                power36, 6406);
        textures[2] = new CubeMapTexture2(this.context, 6406, 64, false, power12,
                6406);
        initSphereMap((byte) 127);
    }

    static final void fillTileTable(int guard) {
        tableFillCount++;
        int marked = 0;
        for (int x = 0; x < MapSize.areaWidth; x++) {
            for (int y = 0; y < SpriteData.areaLength; y++) {
                if (PathFinder.markReachable(ValueResolver.levelData, marked, x,
                        (byte) -127, true, y))
                    marked++;
                if (~marked <= -513)
                    return;
            }
        }
        if (guard != 23057)
            pendingState = 108;
    }

    final void renderWithState(byte guard, BaseTexture texture, int mode) {
        this.context.bindTexture((byte) -96, texture);
        applyCount++;
        if (guard != 75)
            buildRotationMatrix(-0.6821047F, 123, -1.1948029F, 9, 0.42085725F, -23, 81, -90);
        this.context.setTexEnv(mode, guard ^ 0x45);
    }

    final void bindTexture(int index, boolean force, int extra) {
        if (force) textureBound = true;
        if (textureBound) {
            this.context.setActiveTexture(1, (byte) 23);
            this.context.bindTexture((byte) 96, textures[-1 + index]);
            this.context.setActiveTexture(0, (byte) 23);
        }
        bindCount++;
    }

    public static void releaseStatics(boolean keep) {
        if (keep) return;
        bitFlags = null;
        tableCache = null;
    }

    final void enableEnvMapping(boolean enable, byte guard) {
        if (guard != 127) pendingState = -111;
        if (envBlend != null && enable) {
            if (!dualPass) {
                this.context.setActiveTexture(2, (byte) 23);
                this.context.bindTexture((byte) -101, context.defaultTexture);
                this.context.setActiveTexture(0, (byte) 23);
            }
            envBlend.callList((byte) 32, '\0');
            textureBound = true;
            if (client.controlFlag != 0)
                this.context.setCombineAlphaSource(8960, 770, 0, 34168);
        } else this.context.setCombineAlphaSource(8960, 770, 0, 34168);
        blendCount++;
    }

    final void restoreState(int mode) {
        done: {
            if (!textureBound) {
                this.context.setCombineAlphaSource(8960, 770, 0, 5890);
                if (client.controlFlag == 0)
                    break done;
            }
            if (!dualPass) {
                this.context.setActiveTexture(2, (byte) 23);
                this.context.bindTexture((byte) 127, (BaseTexture) null);
            }
            this.context.setActiveTexture(1, (byte) 23);
            this.context.bindTexture((byte) -124, (BaseTexture) null);
            this.context.setActiveTexture(0, (byte) 23);
            envBlend.callList((byte) 32, '\u0001');
            textureBound = false;
        }
        unbindCount++;
        this.context.setTexEnvCombine(8448, mode + 34155, 8448);
        if (mode != 6)
            dualPass = false;
    }

    static {
        bitFlags = new long[32];
    }
}
