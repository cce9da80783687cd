/**
 * A country of the world list: the flag sprite's index and the name shown.
 */
final class Country {
	int flag;
	String name;

	Country() {
	}

	Country(int flag, String name) {
		this.flag = flag;
		this.name = name;
	}
}
