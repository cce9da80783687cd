/** Archive 23, the world map: the group "details" and one group per area (its "area" file, "{area}_staticelements"). */
final class DetailsArchive {
	static GroupCache archive23;
}
