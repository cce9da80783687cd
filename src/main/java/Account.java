/** The logged-in account: its display name, else its name hash (6905). */
final class Account {
	static Account current;
	String displayName;
	long nameHash;
}
