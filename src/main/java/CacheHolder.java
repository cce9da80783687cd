/**
 * Holds a shared TypeFactory and StreamPump; clearAll nulls both whatever its argument.
 */
final class CacheHolder {

	static TypeFactory cache = new TypeFactory(24, 8);
	static StreamPump sceneRef = null;

	public static void clearAll(int check) {
		if(check != 24) {
			sceneRef = null;
		}

		sceneRef = null;
		cache = null;
	}
}
