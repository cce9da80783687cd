/** Whether the preferences were already checked when loading completed. */
final class FirstRun {
	static boolean wasChecked;
}
