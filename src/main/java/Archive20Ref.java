/** Archive 20, read by the light type loader, and the variables the world map reads (VarState). */
final class Archive20Ref {
	static GroupCache archive20;
	static VarState modelStore;
}
