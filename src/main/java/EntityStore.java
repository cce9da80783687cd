/** A list whose length LinkedNode2.resetState clears, and the entry it drops with it. */
final class EntityStore {
	static EntityStore entities = new EntityStore();
	static Object current;
	int size;
}
