/** The render-animation definition of actors without one (MobileEntity.getDefinition), with its defaults. */
final class DefinitionDefaults {
	static ObjectDefinition2 emptyObject = new ObjectDefinition2();
}
