// Stand-in for the Direct3D binding's base texture: its library is not on this machine, so every call throws UnsatisfiedLinkError.
package jagdx;

public abstract class IDirect3DBaseTexture {
}
