/**
 * A member of the clan channel the player is in (ParticleEmitter.entries, ScrollBarWidget.count of
 * them). Scripts read name (3632, 3624 compares it with the local player's), label (3613), world
 * (firstValue, 3614), rank (secondValue, 3615) and extraLabel (3626).
 */
final class ClanMember {
	String name;
	String label;
	String extraLabel;
	int firstValue;
	int secondValue;
}
