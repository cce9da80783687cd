// Stand-in for the Direct3D binding's device capabilities: filled by a device, and none exists here.
package jagdx;

public final class D3DCAPS {
	/** The vertex shader version: major in bits 8-15, minor in bits 0-7. */
	public int VertexShaderVersion;
}
