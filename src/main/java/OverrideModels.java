/** The fonts held ready for the ids of ModelOverrides.ids (FileCache.loadModelCached). */
final class OverrideModels {
	static PendingName[] models;
}
