/** The object a script targets (ActorEntity.setGlobalTarget keeps it in TargetHolder). */
abstract class ScriptTarget {
}
