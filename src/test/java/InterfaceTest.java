import static org.junit.Assert.assertEquals;

import java.awt.Canvas;
import org.junit.Test;

/** An interface loaded from the interface archive, its component looked up by id, laid out and drawn. */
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

	@Test
	public void anOpenInterfaceIsLaidOutAndDrawn() throws Exception {
		ActionController.initAssets((byte) 52, null, null, TestServer.archive(3, 1), null);
		Canvas canvas = new Canvas();
		canvas.setSize(160, 120);
		SoftwareRenderer2 toolkit = (SoftwareRenderer2) ToolkitFactory.create((byte) 0, 0, canvas, 0, null, null);
		LocationSpawn.activeRenderer = toolkit;
		TileRenderer3.cullMode = 160;
		CanvasHeight.height = 120;
		ProgramUtil.activeGroupId = 1;
		DefinitionStore.refresh(false, false);
		Projectile2.drawInterface(0, 1, 0, 0, 120, 0, 160, (byte) 62, 0, 0);
		// the red rectangle at 10, 20, 100 wide and 50 high
		assertEquals(0xff0000, toolkit.pixels[25 * 160 + 15] & 0xffffff);
		assertEquals(0xff0000, toolkit.pixels[69 * 160 + 109] & 0xffffff);
		assertEquals(0, toolkit.pixels[25 * 160 + 9] & 0xffffff);
		assertEquals(0, toolkit.pixels[19 * 160 + 15] & 0xffffff);
		assertEquals(0, toolkit.pixels[25 * 160 + 110] & 0xffffff);
		assertEquals(0, toolkit.pixels[70 * 160 + 15] & 0xffffff);
	}
}
