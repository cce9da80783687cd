/**
 * A country of the world list: the flag sprite's index and the name shown.
 */
final class Country {
	int flag;
	String name;
}
