import jaggl.OpenGL;

final class EnvMapper extends BaseEffect {

	
	static int bindCount;
	static int validateCount;
	private TextureAtlas settings;
	static int enableCount;
	
	
	final boolean isReady(boolean ready) {
		enableCount++;
		if (ready)
			return true;
		return true;
	}
	
	
	static int coordCount;
	static int[] indexTable = new int[14];
	
	public static void clearTable(int arg0) {
		int i = -33 / ((arg0 - 83) / 32);
		indexTable = null;
	}
	private DisplayListBatch stage;
	static int toggleCount;
	static float offset;
	
	final void bindTo(byte mode, BaseTexture texture, int slot) {
		bindCount++;
		if (mode != 75)
			indexTable = null;
		context.bindTexture((byte) 120, texture);
		context.setTexEnv(slot, 14);
	}
	
	
	EnvMapper(RenderContext context, TextureAtlas atlas) {
		super(context);
		settings = atlas;
		stage = new DisplayListBatch(context, 2);
		// Stage 0 turns texture coordinate generation on for unit 1, stage 1 turns it off
		stage.newList(4864, 0);
		context.setActiveTexture(1, (byte) 23);
		
		if (settings.useCompact) {
			
			OpenGL.glTexGeni(8194, 9472, 9217);
			OpenGL.glEnable(3170);
		}
		
		OpenGL.glTexGeni(8192, 9472, 9216);
		OpenGL.glTexGeni(8193, 9472, 9216);
		
		OpenGL.glEnable(3168);
		OpenGL.glEnable(3169);
		context.setActiveTexture(0, (byte) 23);
		stage.endList(-20555);
		stage.newList(4864, 1);
		context.setActiveTexture(1, (byte) 23);
		if (settings.useCompact)
			OpenGL.glDisable(3170);
		OpenGL.glDisable(3168);
		OpenGL.glDisable(3169);
		context.setActiveTexture(0, (byte) 23);
		stage.endList(-20555);
	}
	static int releaseCount;
	
	final void release(boolean arg0, int arg1) {
		if (arg1 < 79)
			stage = null;
		releaseCount++;
	}
	static int overlayCount;
	
	static final boolean isValidMode(int arg0, int arg1) {
		validateCount++;
		if (arg1 != -5)
			return false;
		if (arg0 == 0 || ~arg0 == -5)
			return true;
		return false;
	}
	
	final void unbind(boolean arg0, byte arg1) {
		toggleCount++;
		if (arg1 != 127)
			offset = -2.1518047F;
		stage.callList((byte) 32, '\0');
		if (settings.useCompact) {
			context.setActiveTexture(1, (byte) 23);
			context.bindTexture((byte) 103, settings.colorMap);
			context.setActiveTexture(0, (byte) 23);
		}
	}
	
	final void applyScroll(int flags, boolean reset, int slot) {
		int flag = client.flowFlag;
		coordCount++;
		float scrollU = -0.0005F * ((flags & 3) - -1);
		float scrollV = 0.0005F * (1 + ((flags & 24) >> -1495376765));
		float step = (flags & 64) != 0
				? 0.0009765625F
				: 4.8828125E-4F;
		if (reset)
			settings = null;
		
		int mode = ~(flags & 128) == -1 ? 0 : 1;
		context.setActiveTexture(1, (byte) 23);
		if (mode == 0 && flag == 0) {
			ModelEntity.glParams[0] = 0.0F;
			ModelEntity.glParams[1] = 0.0F;
			ModelEntity.glParams[2] = step;
			ModelEntity.glParams[3] = 0.0F;
		} else {
			ModelEntity.glParams[2] = 0.0F;
			ModelEntity.glParams[3] = 0.0F;
			ModelEntity.glParams[1] = 0.0F;
			ModelEntity.glParams[0] = step;
		}
		
		OpenGL.glTexGenfv(8192, 9474, ModelEntity.glParams, 0);
		ModelEntity.glParams[1] = step;
		ModelEntity.glParams[2] = 0.0F;
		ModelEntity.glParams[3] = context.elapsedTime * scrollU % 1.0F;
		ModelEntity.glParams[0] = 0.0F;
		OpenGL.glTexGenfv(8193, 9474, ModelEntity.glParams, 0);
		
		int frameIdx;
		if (settings.useCompact) {
			ModelEntity.glParams[2] = 0.0F;
			ModelEntity.glParams[0] = 0.0F;
			ModelEntity.glParams[3] = scrollV * context.elapsedTime % 1.0F;
			ModelEntity.glParams[1] = 0.0F;
			OpenGL.glTexGenfv(8194, 9473, ModelEntity.glParams, 0);
			if (flag != 0) {
				frameIdx = (int) (16.0F * (scrollV * context.elapsedTime));
				context.bindTexture((byte) 87, settings.bigTextures[frameIdx % 16]);
			}
		} else {
			frameIdx = (int) (16.0F * (scrollV * context.elapsedTime));
			context.bindTexture((byte) 87, settings.bigTextures[frameIdx % 16]);
		}
		context.setActiveTexture(0, (byte) 23);
	}
	
	final void render(int phase) {
		stage.callList((byte) 32, '\u0001');
		overlayCount++;
		context.setActiveTexture(1, (byte) 23);
		context.bindTexture((byte) 73, (BaseTexture) null);
		context.setActiveTexture(0, (byte) 23);
		if (phase != 6) {
			applyScroll(-24, true, -126);
		}
	}
}
