/** The horizontal anchors of a placed element, in the index order the templates store (see LocSpawn, CacheUtil.getDefaultSprites for the vertical ones). */
final class SoundRegistry {
	static final SoundTables[] list(int check) {
		return new SoundTables[] {EntityRegistry.alignStart, NameHasher.alignCenter, ActorState.alignEnd};
	}
}
