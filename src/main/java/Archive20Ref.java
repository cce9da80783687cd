/** Archive 20, read by the light type loader, and the model store loading builds. */
final class Archive20Ref {
	static GroupCache archive20;
	static ModelCacheStore modelStore;
}
