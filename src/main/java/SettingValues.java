/** The value of each setting that CacheUtil.applyPlayerSetting sends (SettingsSender.send). */
final class SettingValues {
	static int[] values = new int[2048];
}
