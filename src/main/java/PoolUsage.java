/** How many lists each of BatchPools.pools holds, by list length. */
final class PoolUsage {
	static int[] counts = new int[BatchPools.pools.length];
}
