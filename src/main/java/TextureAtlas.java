/**
 * Builds the noise textures for a RenderContext in one of two layouts chosen by compactTextures.
 * Either it makes sixteen 128×128 2D textures each from LightNoise and ColorNoise, or it makes one
 * 16-deep 3D texture per noise set. In the 3D layout it also adds a depth map produced by generate
 * when the capability allows.
 */
final class TextureAtlas {
	Texture2D[] bigTextures;
	Texture3D colorMap;
	Texture3D lightMap;
	boolean useCompact;
	Texture2D[] smallTextures;
	Texture3D depthMap;

	TextureAtlas(RenderContext ctx) {
		colorMap = null;
		lightMap = null;
		bigTextures = null;
		smallTextures = null;
		depthMap = null;
		useCompact = ctx.compactTextures;
		TextureSetup.init((byte) 98, ctx);
		if (!useCompact) {
			smallTextures = new Texture2D[16];
			for (int idx = 0; idx < 16; idx++) {
				// Each slice is 32768 bytes (128×128×2) at offset idx×32768, for idx 0 to 15.
				byte[] data = ArrayUtil.slice(2 * (idx * 128 * 128), 32768, LightNoise.data,
						(byte) 50);
				smallTextures[idx] = new Texture2D(ctx, 3553, 6410, 128, 128, true, data,
						6410, false);
			}
			bigTextures = new Texture2D[16];
			for (int idx = 0; idx < 16; idx++) {
				byte[] data = ArrayUtil.slice(2 * (16384 * idx), 32768, ColorNoise.data, (byte) 50);
				bigTextures[idx] = new Texture2D(ctx, 3553, 6410, 128, 128, true, data, 6410,
						false);
			}
		} else {
			byte[] data = NoiseUtil.expand(true, LightNoise.data, false);
			lightMap = new Texture3D(ctx, 6410, 128, 128, 16, data, 6410);
			byte[] data1 = NoiseUtil.expand(true, ColorNoise.data, false);
			colorMap = new Texture3D(ctx, 6410, 128, 128, 16, data1, 6410);
			Capabilities caps = ctx.capabilities;
			// depthMap stays null when this capability is missing or generate fails; the temporary
			// depth16 texture is deleted either way.
			if (caps.supports(35632)) {
				byte[] data2 = NoiseUtil.expand(true, DepthNoise.data, false);
				depthMap = new Texture3D(ctx, 6408, 128, 128, 16);
				Texture3D depth16 = new Texture3D(ctx, 6409, 128, 128, 16, data2, 6409);
				if (!caps.generate(depth16, 2.0F, depthMap, (byte) 76)) {
					depthMap.delete((byte) -122);
					depthMap = null;
				} else {
					depthMap.commit((byte) -99);
				}
				depth16.delete((byte) -122);
			}
		}
	}
}
