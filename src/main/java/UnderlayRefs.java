/** The floor underlay definitions. */
final class UnderlayRefs {
	static AssetCache underlayTypes;
}
