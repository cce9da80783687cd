/**
 * The pools of released PooledLists, one by list length (ArchiveLoader.recycle; PoolUsage counts
 * what each holds, at most 200). No code of the first commit fills the table, so it starts empty
 * and no list is pooled.
 */
final class BatchPools {
	static BatchPools[] pools = new BatchPools[0];

	private PooledList[] lists = new PooledList[200];
	private int count;

	final void release(int check, PooledList list) {
		lists[count++] = list;
	}
}
