/** The y coordinate given with the script target (ActorEntity.setGlobalTarget). */
final class TargetCoords {
	static int targetY;
}
