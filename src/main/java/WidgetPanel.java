/**
 * A client script as TerrainLighter.decodeModel reads it: opcodes with their int and string
 * operands, the counts of int and string locals and arguments, and the switch tables.
 */
final class WidgetPanel extends NodeLink {
	// The buffer data array that SceneRenderer3 hands to SceneRenderer2.renderScene each frame.
	static int[] scratch;
	String name;
	/** Printed in place of the name when a script without one fails. */
	String label;
	/** Opcodes, one per instruction. */
	int[] offsets;
	/** Int operands, one per instruction. */
	int[] indices;
	/** String operands of opcode 3, one per instruction. */
	String[] names;
	/** Int locals. */
	int tileX;
	/** String locals. */
	int mode;
	/** Int arguments. */
	int tileY;
	/** String arguments. */
	int slot;
	/** The kind a script loaded by id runs for (Cursor.loadWidget). */
	ScriptToken target;
	/** Switch tables of opcode 51, keyed by case value. */
	NodeCache[] children;
}
