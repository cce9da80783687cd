/**
 * Called once a region's terrain and locs are in the scene (StaticElementLoader.loadStatics). The first commit shows only
 * this call, so what it does is not recovered; it does nothing: the region is drawn, its locs with
 * their menus, without it.
 */
final class SceneLoader {
	static final void finish(boolean check) {
	}
}
