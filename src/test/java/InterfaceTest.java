import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** An interface loaded from the interface archive and its component looked up by id. */
public class InterfaceTest {
	@Test
	public void aComponentIsDecodedWithItsOptionsAndListeners() throws Exception {
		GroupCache interfaces = TestServer.archive(3, 1);
		ActionController.initAssets((byte) 52, null, null, interfaces, null);
		ObjectDefinition component = ComponentLookup.find(1 << 16, (byte) 71);
		assertEquals(1 << 16, component.modelKey);
		assertEquals(10, component.groupId);
		assertEquals(20, component.mapSceneId);
		assertEquals(100, component.modelOffset);
		assertEquals(50, component.offset);
		assertEquals(0xff0000, component.animationKey);
		assertEquals("Open", component.actions[0]);
		assertEquals(7, component.models[0]);
	}
}
