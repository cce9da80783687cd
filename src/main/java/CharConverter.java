/**
 * A texture-stage token of the hardware toolkits (a combine operation, operand source or blend
 * factor). Each token is one shared instance; a toolkit maps it to its own API's value.
 */
final class CharConverter {

	/**
	 * Puts node into old's place in its list (ResourceLoader's age order), just before old, which
	 * the caller then unlinks.
	 */
	static final void transfer(int check, NodeLink old, NodeLink node) {
		if (node.prev2 != null) {
			node.unlink2(-29226);
		}
		node.prev2 = old.prev2;
		node.next2 = old;
		node.prev2.next2 = node;
		node.next2.prev2 = node;
	}
}
