/**
 * A wall decoration that stands on a tile for another loc, parent, which supplies its model
 * (NodeResolver, layer 1). Nothing in the project places one yet.
 */
abstract class LocNode extends AbstractWidget {
	AbstractWidget parent;

	LocNode(int originX, int originY, int originZ, int offsetX, int offsetZ, int config, int flags, AbstractWidget parent) {
		super(originX, originY, originZ, offsetX, offsetZ, config, flags);
		this.parent = parent;
	}
}
