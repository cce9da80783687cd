/*
 * Owns a Direct3D swap chain, the surface handed in with it and the back buffer taken from the
 * chain at index 0. It presents through the chain and releases all three together.
 */
import jagdx.IDirect3DSurface;
import jagdx.IDirect3DSwapChain;

final class SurfaceHolder {
	private IDirect3DSurface surface;
	// Purpose: release surfaces.
	final void release(int arg0) {
		// Throws ArithmeticException for arg0 from -13 to 73 before anything is released.
		int guard = 57 / ((30 - arg0) / 44);
		// Each field is nulled after release, so a second call skips it.
		if (this.backBuffer != null) {
			this.backBuffer.a((byte) -62);
			this.backBuffer = null;
		}
		if (null != this.surface) {
			this.surface.a((byte) -47);
			this.surface = null;
		}
		if (null != this.swapChain) {
			this.swapChain.a((byte) -49);
			this.swapChain = null;
		}
	}
	// Frame lifecycle: present the swap chain.
	final int present(int flags, byte arg0) {
		if (arg0 != -15) {
			this.swapChain = null;
		}
		return this.swapChain.Present(flags);
	}
	// Purpose: store the surfaces and fetch the back buffer.
	final void setSurfaces(byte arg0, IDirect3DSurface surface, IDirect3DSwapChain swapChain) {
		if (arg0 <= 45) {
			this.present(-98, (byte) -66);
		}
		this.swapChain = swapChain;
		this.surface = surface;
		// Fetched only after swapChain is assigned, since it comes from the new chain.
		this.backBuffer = this.swapChain.a(0, 0);
	}
	final boolean isReady(int arg0) {
		if (arg0 != 10850) {
			return false;
		}
		// A holder counts as ready until release clears the swap chain.
		return this.swapChain != null;
	}
	private IDirect3DSurface backBuffer;
	private IDirect3DSwapChain swapChain;
	SurfaceHolder(IDirect3DSwapChain swapChain, IDirect3DSurface surface) {
		this.setSurfaces((byte) 76, surface, swapChain);
	}
}
