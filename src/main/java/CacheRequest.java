/**
 * A js5 group request, answered from the disk cache (ByteBlock) or from the server
 * (StreamReader). It sits in the loader's request cache and, through prev2/next2, in the queue of
 * whoever serves it.
 */
abstract class CacheRequest extends NodeLink {
	boolean urgent;
	volatile boolean incomplete = true;
	boolean stale;

	abstract byte[] getData(int check);

	abstract int getPercent(int check);
}
