/** One slot of a PooledList, in use while lent out. */
final class PoolSlot {
	boolean inUse;
}
