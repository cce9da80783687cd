/**
 * The minimap dots: 0 items, 1 NPCs, 2 players, 3 friends, 4 team mates, 5 clan members,
 * 6 highlighted players.
 */
final class MinimapSprites {
	static ColorTexture[] dots;
}
