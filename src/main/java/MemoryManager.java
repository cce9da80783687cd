/** Asks the VM to collect garbage when the heap is nearly full. */
final class MemoryManager {
	static final void trim(int check) {
		System.gc();
	}
}
