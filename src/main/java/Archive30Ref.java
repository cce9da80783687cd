/** Archive 30, the native libraries' archive, and the param types. */
final class Archive30Ref {
	static GroupCache archive30;
	static ParamTypeLoader paramTypes;
}
