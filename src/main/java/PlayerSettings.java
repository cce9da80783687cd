/**
 * The setting flags that CacheUtil.applyPlayerSetting tests before it sends a setting's value. No
 * file of the first commit sets one, so every flag stays off.
 */
final class PlayerSettings {
	static boolean[] flags = new boolean[2048];

	static final boolean isSet(int flag, int check) {
		return flags[flag];
	}
}
