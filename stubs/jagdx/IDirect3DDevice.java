// Stand-in for the Direct3D binding's device: its library is not on this machine, so every call throws UnsatisfiedLinkError.
package jagdx;

public final class IDirect3DDevice {
	/** Creates a texture. */
	public native IDirect3DTexture a(int width, int height, int levels, int usage, int format, int pool);

	public native IDirect3DCubeTexture createCubeTexture(int size, int levels, int usage, int format, int pool);

	/** Creates a vertex buffer of length bytes in place of old. */
	public native IDirect3DVertexBuffer a(int length, int usage, int vertexFormat, int pool, IDirect3DVertexBuffer old);

	/** Creates an index buffer of length bytes in place of old. */
	public native IDirect3DIndexBuffer a(int length, int usage, int format, int pool, IDirect3DIndexBuffer old);

	/** Creates a vertex shader from its compiled code. */
	public native IDirect3DVertexShader a(byte[] code);

	public native int SetVertexShader(IDirect3DVertexShader shader);

	public native int SetVertexShaderConstantF(int register, float[] values, int count);

	/** Sets a 4x4 matrix into four vertex-shader constant registers from register. */
	public native int a(int register, float[] matrix);

	/** Sets one vertex-shader constant register. */
	public native int a(int register, float x, float y, float z, float w);
}
