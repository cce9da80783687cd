/** A value that SceneBase.initScene drops with the old scene; no file reads it. */
final class SceneHolder {
	static Object current;
}
