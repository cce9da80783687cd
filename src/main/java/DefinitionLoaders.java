/**
 * The definition loaders that entity code reaches under this name: the animation sequence loader
 * (the same loader other files hold as ClientGlobals.musicPlayer) and the spot-anim loader.
 */
final class DefinitionLoaders {
	static AnimationLoader tileDefinitions;
	static SpotAnimationLoader modelBuilders;
}
