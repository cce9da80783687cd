/** Archives 16 and 19, read by the NPC and varbit type loaders. */
final class TypeArchives {
	static GroupCache archive16;
	static GroupCache archive19;
}
