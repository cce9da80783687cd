/*
 * Sets up a Direct3D water draw. The constructor loads the transparent_water vertex shader from
 * the dx files only when the landscape parameters report loaded and the device passes the
 * shader-version check. handleToggle binds the shader, assigns texture stages, leaves
 * fixed-function mode and uploads transform, scaled texture matrix, view and fog constants;
 * handleTriple binds the animated water texture; handleAction unbinds it. With no shader the
 * constant uploads are skipped while stage setup still runs.
 */
import jagdx.IDirect3DDevice;
import jagdx.IDirect3DVertexShader;

final class WaterShaderPass extends PacketHandler {

	private LandscapeLoader waterParams;
	private GraphicsDevice graphics;
	// The same toolkit, for its texture-stage and fog state.
	private GraphicsDevice renderer;
	private IDirect3DVertexShader waterShader;
	/**
	 * One static scratch array serves all instances; each upload overwrites it.
	 */
	private static float[] matrixBuffer = new float[0x10];

	final void setOwnerIf(int mode) {
		if (mode != 8)
			handleWithArg(-10, 28, (Texturable) null);
		if (waterShader != null) {
			graphics.d3dDevice.a(0, graphics.getTransform(3).toMatrixArray((byte) 119, matrixBuffer));
		}
	}

	final void handleWithArg(int code, int flag, Texturable target) {
		if (flag != 8)
			handleWithArg(100, -69, (Texturable) null);
	}

	final void debugAssert(byte key) {
		if (null != waterShader) {
			IDirect3DDevice device = graphics.d3dDevice;
			renderer.getTextureMatrix(0).writeFloatArray(matrixBuffer, 0);
			// Scale the first two rows of the texture matrix
			matrixBuffer[0x2] *= 0.25F;
			matrixBuffer[0x6] *= 0.25F;
			matrixBuffer[0x0] *= 0.25F;
			matrixBuffer[0x5] *= 0.25F;
			matrixBuffer[0x3] *= 0.25F;
			matrixBuffer[0x7] *= 0.25F;
			matrixBuffer[0x1] *= 0.25F;
			matrixBuffer[0x4] *= 0.25F;
			// SetVertexShaderConstantF with count 2 fills registers 8 and 9 from the first eight
			// floats.
			device.SetVertexShaderConstantF(8, matrixBuffer, 2);
		}
		int ratio = 115 / ((key - 38) / 46);
	}

	final void handleAction(int level) {
		if (level < 32)
			setOwnerIf(-105);
		// Unbinds the shader and hands texture stages 0 to 2 back to fixed-function state, undoing
		// handleToggle.
		graphics.d3dDevice.SetVertexShader(null);
		renderer.setTextureOp(CubeMapTexture2.pool, 0, -117);
		renderer.setTextureOp(TileSceneRenderer.tilePool, 1, -112);
		renderer.setTextureOp(OverlayHandler.cache, 2, -62);
		renderer.setFixedFunction(true, -19894);
	}

	final void markDirty(byte level) {
		// Only levels of -122 or below upload the transform.
		if (level > -122)
			return;
		if (null != waterShader) {
			graphics.d3dDevice.a(0, graphics.getTransform(3).toMatrixArray((byte) 83, matrixBuffer));
		}
	}

	final void resetValue(int level) {
		if (null != waterShader) {
			graphics.d3dDevice.a(4, renderer.fillViewTransform(false, matrixBuffer));
		}
		if (level >= -95)
			setOwnerIf(8);
	}

	WaterShaderPass(GraphicsDevice g, GroupCache cache, LandscapeLoader params) {
		super(g);
		graphics = g;
		renderer = g;
		waterParams = params;
		// Requires vertex shader model 1.1 or later
		if (waterParams.isLoaded(72) && -258 >= ~(0xffff & graphics.caps.VertexShaderVersion)) {
			waterShader = graphics.d3dDevice.a(cache.getFile("dx", "transparent_water", -121));
		} else {
			waterShader = null;
		}
	}

	final void handleToggle(boolean enabled, int threshold) {
		graphics.d3dDevice.SetVertexShader(waterShader);
		renderer.setTextureOp(CubeMapTexture2.pool, 0, -60);
		if (threshold < 37)
			waterParams = (LandscapeLoader) null;
		renderer.setTextureOp(OverlayHandler.cache, 1, -118);
		renderer.setTextureOpFull(false, 2, true, -21480, TileSceneRenderer.tilePool);
		renderer.setFixedFunction(false, -19894);
		setOwnerIf(8);
		debugAssert((byte) 114);
		resetValue(-126);
		clearOwnerIf(false);
	}

	final boolean isReady(byte code) {
		if (code != 75)
			return false;
		return null != waterShader;
	}

	final void handleTriple(int code, int start, int length) {
		if (code != -16595)
			isReady((byte) 127);
		IDirect3DDevice device = graphics.d3dDevice;
		if (!waterParams.usesAlternate) {
			// Without alternate mode, 16 textures cycle every 4000 ticks; e.g. tickCount 2500
			// selects 16*2500/4000 = 10, and constant 11 is zeroed.
			int slot = 16 * (renderer.tickCount % 4000) / 4000;
			renderer.bindTexture(waterParams.sectionsAlt[slot], -2);
			device.a(11, 0.0F, 0.0F, 0.0F, 0.0F);
		} else {
			// Alternate mode binds one texture and passes the phase in [0,1) to constant 11; e.g.
			// tickCount 6000 gives 0.5.
			float phase = renderer.tickCount % 4000 / 4000.0F;
			renderer.bindTexture(waterParams.overlayBlock, -2);
			device.a(11, phase, 0.0F, 0.0F, 0.0F);
		}
	}

	final void clearOwnerIf(boolean clear) {
		if (waterShader != null) {
			IDirect3DDevice device = graphics.d3dDevice;
			// Fog applies when fogMode is positive, since ~fogMode < -1 means fogMode > 0. With
			// fogStart 3000 and fogEnd 4000 the constant gets 2488, 1/512, 3000 and 1/1000.
			if (~renderer.fogMode < -1) {
				float nearDist = renderer.fogEnd;
				float farDist = renderer.fogStart;
				float nearPlane = farDist - 512.0F;
				device.a(10, nearPlane, 1.0F / (farDist - nearPlane), farDist, 1.0F / (-farDist + nearDist));
			} else {
				device.a(10, 0.0F, 0.0F, 0.0F, 0.0F);
			}
			renderer.applyState(renderer.baseState, (byte) 85);
		}
		// A true argument repeats the upload once with false.
		if (clear)
			clearOwnerIf(false);
	}

	final void handleBoolean(boolean enabled, int code) {
		renderer.setBlendFactors(false, BlendFactor.primary, FailingOutputStream.store);
		if (code != -18)
			waterParams = (LandscapeLoader) null;
	}

}
