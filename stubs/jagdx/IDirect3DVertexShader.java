// Stand-in for the Direct3D binding's vertex shader: a handle that only a device can create, and none exists here.
package jagdx;

public final class IDirect3DVertexShader {
}
