/** Nonzero while the loaded map area is built from instanced chunks. */
final class InstanceState {
	static int mode;
}
