import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** A model read from the model archive: vertices from their deltas, faces from their index codes. */
public class ModelTest {
	@Test
	public void aModelIsDecodedFromItsArchive() throws Exception {
		ModelData2 model = ModelLoader4.load(TestServer.archive(7, 0), 0, 0, 0);
		assertEquals(3, model.vertexCount);
		assertArrayEquals(new int[] {0, 100, 0}, model.vertexX);
		assertArrayEquals(new int[] {0, 0, -50}, model.vertexY);
		assertArrayEquals(new int[] {0, 0, 100}, model.vertexZ);
		assertEquals(1, model.faceCount);
		assertEquals(0, model.faceColorA[0]);
		assertEquals(1, model.faceTexA[0]);
		assertEquals(2, model.faceTextureIds[0]);
		assertEquals(0x1234, model.faceColorD[0]);
	}
}
