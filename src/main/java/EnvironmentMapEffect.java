import jaggl.OpenGL;

final class EnvironmentMapEffect extends BaseEffect {
    private TextureImage texture;
    static int texGenCount = 0;
    static int blendCount = 0;
    static int flagCount = 0;
    static int reserveCount = 0;
    static int updateCount = 0;
    static int stateCount = 0;
    static int matrixCount = 0;
    static TypeFactory pool = new TypeFactory(28, 11);
    private DisplayListBatch texEnv;
    static int frameCount = 0;
    static int setupCount = 0;
    private TextureAtlas settings;
    static int sliceCount = 0;
    static ColorTexture[] textureArray;
    static IntCache lookupTable = new IntCache(9, 0);
    static int mode;

    static final boolean configure(MidiSynth synth, byte code, GroupCache nameCache, GroupCache loader, GroupCache tables) {
        frameCount++;
        if(code > -67) {
            mode = 79;
        }
        SceneHelper.lastPending = tables;
        SoundMixer.cachedSource = synth;
        NameHasher.nameCache = nameCache;
        TileLayer.loader = loader;
        return true;
    }

    final boolean reset(boolean flushFlag) {
        if(flushFlag) {
            pool = null;
        }
        reserveCount++;
        return true;
    }

    final void endTexGen(int i) {
        texEnv.callList((byte)32, '\u0001');
        updateCount++;
        if(context.fogDepth > 0) {
            context.setActiveTexture(1, (byte)23);
            context.bindTexture((byte)-117, (BaseTexture)null);
            context.setTexGenParams(98, 0.0F, 1.0F);
            context.setActiveTexture(0, (byte)23);
        }
        context.setTexEnvCombine(8448, 34161, 8448);
        if(i != 6) {
            return;
        } else {
            OpenGL.glMatrixMode(5890);
            OpenGL.glPopMatrix();
            OpenGL.glMatrixMode(5888);
            return;
        }
    }

    private final void setupTexGen(int i) {
        texEnv = new DisplayListBatch(context, 2);
        setupCount++;
        texEnv.newList(4864, 0);
        context.setActiveTexture(1, (byte)23);
        if(i <= 74) {
            skipFrame((byte)-104, null, -47);
        }
        context.setTexEnvCombine(260, 34161, 7681);
        context.setTexEnvSource(768, 34168, 0, true);
        OpenGL.glTexGeni(8192, 9472, 9216);
        OpenGL.glEnable(3168);
        context.setActiveTexture(0, (byte)23);
        OpenGL.glTexEnvf(8960, 34163, 2.0F);
        if(settings.useCompact) {
            OpenGL.glTexGeni(8194, 9472, 9217);
            OpenGL.glTexGeni(8195, 9472, 9217);
            float[] plane = new float[4];
            plane[3] = 1.0F;
            OpenGL.glTexGenfv(8195, 9473, plane, 0);
            OpenGL.glEnable(3170);
            OpenGL.glEnable(3171);
        }
        texEnv.endList(-20555);
        texEnv.newList(4864, 1);
        context.setActiveTexture(1, (byte)23);
        context.setTexEnvCombine(8448, 34161, 8448);
        context.setTexEnvSource(768, 5890, 0, true);
        OpenGL.glDisable(3168);
        context.setActiveTexture(0, (byte)23);
        OpenGL.glTexEnvf(8960, 34163, 1.0F);
        if(settings.useCompact) {
            OpenGL.glDisable(3170);
            OpenGL.glDisable(3171);
        }
        texEnv.endList(-20555);
    }

    EnvironmentMapEffect(RenderContext renderContext, TextureAtlas textureAtlas) {
        super(renderContext);
        settings = textureAtlas;
        setupTexGen(104);
        RenderContext renderContext2 = context;
        byte abyte0[] = new byte[2];
        abyte0[1] = -1;
        texture = new TextureImage(renderContext2, 6406, 2, abyte0, 6406);
        texture.setWrapMode(10497, false);
    }

    final void beginTexGen(boolean mirror, byte code) {
        if(code != 127) {
            return;
        }
        if(~context.fogDepth < -1) {
            float f = -0.5F / context.fogDepth;
            context.setActiveTexture(1, (byte)23);
            ColorBlurFilter.scratch[0] = 0.0F;
            ColorBlurFilter.scratch[2] = f;
            ColorBlurFilter.scratch[1] = 0.0F;
            ColorBlurFilter.scratch[3] = 0.25F + f * context.fogOffset;
            OpenGL.glPushMatrix();
            OpenGL.glLoadIdentity();
            OpenGL.glTexGenfv(8192, 9474, ColorBlurFilter.scratch, 0);
            OpenGL.glPopMatrix();
            context.setTexGenParams(94, context.fogDepth, 0.5F);
            context.bindTexture((byte)47, texture);
            context.setActiveTexture(0, (byte)23);
        }
        matrixCount++;
        texEnv.callList((byte)32, '\0');
        OpenGL.glMatrixMode(5890);
        OpenGL.glPushMatrix();
        OpenGL.glScalef(0.25F, 0.25F, 1.0F);
        OpenGL.glMatrixMode(5888);
    }

    final void skipFrame(byte code, BaseTexture material, int index) {
        if(code != 75) {
            return;
        } else {
            flagCount++;
            return;
        }
    }

    public static void releaseStatics(int i) {
        if(i < 5) {
            return;
        } else {
            lookupTable = null;
            textureArray = null;
            pool = null;
            return;
        }
    }

    final void applyTexGen(int i, boolean flag, int j) {
        int k = client.controlFlag;
        if(flag) {
            skipFrame((byte)94, null, 46);
        }
        if(~(i & 1) != -2) {
            if(settings.useCompact) {
                context.bindTexture((byte)127, settings.lightMap);
                ColorBlurFilter.scratch[1] = 0.0F;
                ColorBlurFilter.scratch[0] = 0.0F;
                ColorBlurFilter.scratch[3] = 0.0F;
                ColorBlurFilter.scratch[2] = 0.0F;
                OpenGL.glTexGenfv(8194, 9473, ColorBlurFilter.scratch, 0);
                if(k == 0) {
                    texGenCount++;
                    return;
                }
            }
            context.bindTexture((byte)95, settings.smallTextures[0]);
            if(k == 0) {
                texGenCount++;
                return;
            }
        }
        if(!settings.useCompact) {
            int l = context.animationTime % 4000 * 16 / 4000;
            context.bindTexture((byte)-92, settings.smallTextures[l]);
            if(k == 0) {
                texGenCount++;
                return;
            }
        }
        context.bindTexture((byte)-96, settings.lightMap);
        ColorBlurFilter.scratch[2] = 0.0F;
        ColorBlurFilter.scratch[0] = 0.0F;
        ColorBlurFilter.scratch[1] = 0.0F;
        ColorBlurFilter.scratch[3] = (float)(context.animationTime % 4000) / 4000F;
        OpenGL.glTexGenfv(8194, 9473, ColorBlurFilter.scratch, 0);
        texGenCount++;
    }

    static final MapArea getSharedState(byte code) {
        if(code < 53) {
            return null;
        } else {
            stateCount++;
            return WorldMap.area;
        }
    }

    final void applyBlend(boolean mirror, int argb) {
        context.setTexEnvCombine(8448, 34161, 260);
        blendCount++;
        if(argb >= 79) {
            return;
        } else {
            endTexGen(-87);
            return;
        }
    }

	// The pipeline's operations (BaseEffect), under this effect's names.
	final boolean isSupported(boolean check) {
		return reset(check);
	}

	final void enable(boolean enabled, byte check) {
		beginTexGen(enabled, check);
	}

	final void disable(int check) {
		endTexGen(check);
	}

	final void refresh(boolean enabled, int check) {
		applyBlend(enabled, check);
	}

	final void setParameters(int primaryArg, boolean check, int modeArg) {
		applyTexGen(primaryArg, check, modeArg);
	}

	final void applyTarget(byte check, BaseTexture target, int value) {
		skipFrame(check, target, value);
	}
}
