/**
 * Named global particle effectors: the first time a particle asks for a name key, the name gets
 * a slot of ObjectPool.entries, with an effector that pushes nothing until its values are set,
 * and Lookups.byName keeps the slot index (StateHolder.pageIndex) under the key.
 */
final class NameCheck {
	static final void verify(byte check, long key) {
		if (Lookups.byName.get(59, key) != null)
			return;
		int index = ObjectPool.entries == null ? 0 : ObjectPool.entries.length;
		ModelData3[] entries = new ModelData3[index + 1];
		if (index > 0)
			System.arraycopy(ObjectPool.entries, 0, entries, 0, index);
		entries[index] = new ModelData3();
		ObjectPool.entries = entries;
		Lookups.byName.put(key, -1, new StateHolder(index));
	}
}
