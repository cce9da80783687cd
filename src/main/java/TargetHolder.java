/** The object a script last targeted, set by ActorEntity.setGlobalTarget. */
final class TargetHolder {
	static ScriptTarget target;
}
