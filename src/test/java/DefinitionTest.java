import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Loc types read from the config archive by their loader, opcode by opcode. */
public class DefinitionTest {
	@Test
	public void aLocTypeIsDecodedFromItsGroup() throws Exception {
		NpcTypeLoader locs = new NpcTypeLoader(null, 0, true, TestServer.archive(16, 0), null);
		ObjectDefinition4 tree = locs.get(0, (byte) 0);
		assertEquals("Tree", tree.objectName);
		assertEquals(2, tree.sizeX);
		assertEquals(3, tree.sizeY);
		assertEquals(500, tree.decorationId);
		// an id the archive doesn't hold gets the defaults
		assertEquals(1, locs.get(300, (byte) 0).sizeX);
	}
}
