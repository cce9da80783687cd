/** Whether the advanced options are on: a staff account's shift-click then goes one component deeper (ArchiveLoader.updateFocus). */
final class GameOptions {
	static boolean advanced;
}
