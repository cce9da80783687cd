/**
 * Called by CacheUtil.applyPlayerSetting with a setting's value. Nothing calls applyPlayerSetting,
 * so no job passes here: the options' script ops (6001 brightness, 6018 and 6019 the volumes,
 * 6031 the toolkit, 5307 the window mode) keep their settings in Preferences themselves, saved to
 * the cache folder and sent to the server once a session (Preferences.writeState). Where this
 * value would go is not recovered; it does nothing.
 */
final class SettingsSender {
	static final void send(int check, int value, int mode) {
	}
}
