/** The lowest plane the scene draws from (StaticElementLoader.loadStatics after a region is built). */
final class PlaneView {
	// GlTexture.updateRegion draws the planes from SceneBase.tileCount up.
	static final void setPlane(int plane) {
		SceneBase.tileCount = plane;
	}
}
