import jaclib.memory.Buffer;

import jagdx.D3DCAPS;
import jagdx.IDirect3DDevice;
import jagdx.PixelBuffer;

/**
 * Base of the Direct3D toolkit: the device, its capabilities, the shared buffers that textures and
 * vertex and index buffers are locked into, and the device state that the Direct3D textures and
 * shader passes use. Its device comes from the Direct3D binding; the toolkit itself is loaded by
 * ToolkitLoader.
 */
abstract class GraphicsDevice extends RenderContext2 {
	IDirect3DDevice d3dDevice;
	D3DCAPS caps;
	// Locked vertex and index data, and locked texels.
	Buffer lockBuffer;
	PixelBuffer pixelBuffer;
	boolean nonPowerOfTwoSupported;
	// The device can build a texture's mipmap chain (usage 1024); both names are read.
	boolean supportsAutoMipmaps;
	boolean mipmapGenerationSupported;
	int tickCount;
	// Fog: 0 off; otherwise its start and end distances.
	int fogMode;
	float fogStart;
	float fogEnd;
	// The render state block that the fixed-function passes return to.
	int baseState;

	GraphicsDevice(Callback2 textureSource) {
		super(textureSource);
	}

	// The Direct3D format of texels of the given component type and layout.
	static final int toD3DFormat(TextureFormat type, FaultSentinel layout, int guard) {
		if (type == TextureFormat.unsignedByte) {
			if (layout == PlasmaTexture.rgbaFormat)
				return 21;
			if (layout == SmoothFilter.buffer)
				return 22;
			if (layout == CacheIndex.alphaFormat)
				return 28;
			if (layout == WidgetFactory.queue)
				return 50;
			if (layout == CacheEntry.luminanceAlphaFormat)
				return 51;
		} else if (type == TextureFormat.halfFloat) {
			if (layout == PlasmaTexture.rgbaFormat)
				return 113;
			if (layout == WidgetFactory.queue || layout == CacheIndex.alphaFormat)
				return 111;
		} else if (type == TextureFormat.float32) {
			if (layout == PlasmaTexture.rgbaFormat)
				return 116;
			if (layout == WidgetFactory.queue || layout == CacheIndex.alphaFormat)
				return 114;
		}
		throw new IllegalArgumentException();
	}

	final Transform getTextureMatrix(int guard) {
		return getTextureMatrix((byte) guard);
	}

	// Sets the texture on the device's current stage with its filter and addressing.
	abstract void updateTexture(TextureBase texture, int guard);

	// The device transform of the given Direct3D transform state.
	abstract Transform getTransform(int state);

	abstract float[] fillViewTransform(boolean guard, float[] out);

	// Texture stage arguments and the switch between shaders and the fixed-function pipeline.
	abstract void setTextureOp(CharConverter argument, int stage, int guard);

	abstract void setTextureOpFull(boolean alpha, int stage, boolean colour, int guard, CharConverter argument);

	abstract void setFixedFunction(boolean enabled, int guard);

	abstract void applyState(int state, byte guard);
}
