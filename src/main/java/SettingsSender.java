/**
 * Called by CacheUtil.applyPlayerSetting with a setting's value. The first commit shows only this
 * call, so where the value goes is not recovered; it does nothing.
 */
final class SettingsSender {
	static final void send(int check, int value, int mode) {
	}
}
