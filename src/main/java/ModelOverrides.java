/** Font ids whose fonts are held ready in OverrideModels.models, at the same index; null for none. */
final class ModelOverrides {
	static int[] ids;
}
