/**
 * What a script loaded by id (ScriptInterpreter.loadScript) runs for. Cursor.loadWidget marks the
 * script with it in WidgetPanel.target.
 */
final class ScriptToken {
}
