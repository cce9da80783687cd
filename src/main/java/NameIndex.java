/** Clan channel member lookup by name. */
final class NameIndex {
	/** The index of the clan channel member called name, ignoring case, or -1 (3628). */
	static final int lookup(int check, String name) {
		if (ParticleEmitter.entries == null) {
			return -1;
		}
		for (int index = 0; index < ScrollBarWidget.count; index++) {
			if (ParticleEmitter.entries[index] != null && name.equalsIgnoreCase(ParticleEmitter.entries[index].name)) {
				return index;
			}
		}
		return -1;
	}
}
