import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A world map area from the map archive: its sections turn game tiles into map tiles and back. */
public class WorldMapTest {
	@Test
	public void anAreaMapsGameTilesToItsSectionsAndBack() throws Exception {
		MapArea area = ModelDecoder.decodeModel(TestServer.archive(24, 0), (byte) -38, 0, 0);
		assertEquals("main", area.fileName);
		assertEquals("Main map", area.name);
		int[] out = new int[3];
		assertTrue(area.worldToMap(3210, 0, 0, 3220, out));
		assertEquals(10, out[1]);
		assertEquals(84, out[2]);
		assertTrue(area.mapToWorld(84, out, 0, 10));
		assertArrayEquals(new int[] {0, 3210, 3220}, out);
		// another plane, or a tile outside every section
		assertFalse(area.worldToMap(3210, 0, 1, 3220, out));
		assertFalse(area.worldToMap(3100, 0, 0, 3220, out));
	}
}
