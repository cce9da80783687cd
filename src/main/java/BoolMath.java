/** Non-short-circuit boolean or, as LandscapeGrid folds its edge flags. */
final class BoolMath {
	static final boolean either(boolean a, boolean b) {
		return a | b;
	}
}
