/** The primary shared model buffer (see PrimaryCache). */
final class PrimaryCacheData {
	static Object buffer;
}
