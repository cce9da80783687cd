/**
 * The wall flags of the four rotations for straight wall shapes (AnimationFrame.lookupTable), and
 * the cursor in use, -1 for the default one (ActionController.updateHoverTarget).
 */
final class RotationTableA {
	static int[] offsets = {1, 2, 4, 8};
	static int activeCursor = -1;
}
