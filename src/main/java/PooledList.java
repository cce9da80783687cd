/** A list of slots handed out from BatchPools and given back by ArchiveLoader.recycle. */
final class PooledList {
	Object owner;
	PoolSlot[] slots;
}
