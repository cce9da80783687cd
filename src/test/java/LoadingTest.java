import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The fonts and sprite sets that the loading sequence waits for, their ids read from the stand-in's
 * data by name as its stages read them (DefaultsInit.init, CacheSetup.prepare).
 */
public class LoadingTest {
	@Test
	public void theFontsAndSpriteSetsThatLoadingWaitsForAreFoundByName() throws Exception {
		GroupCache defaults = TestServer.archive(32, -1);
		GroupCache metrics = TestServer.archive(13, -1);
		GroupCache sprites = TestServer.archive(8, -1);
		DefaultsInit.init((byte) 77, defaults);
		CacheSetup.prepare(false, sprites);
		int[] fonts = TerrainRenderer2.getTextureIds(1);
		assertEquals(3, java.util.Arrays.stream(fonts).distinct().count());
		for (int font : fonts) {
			assertTrue(ArchiveReader.loadEntry(font, 0, -29213, metrics).lineHeight > 0);
			assertEquals(256, IndexedSprite.loadFrames(defaults, font).length);
		}
		// the progressWait stage: every sprite group and each font's metrics and glyphs in
		ModelData3.setSharedState(fonts, metrics, 9216, sprites);
		assertEquals(NoiseGenerator.getPreferredSize((byte) 97) + BufferPool.getBufferSize(0), GlTexture2.countFlags(127, sprites) + BufferStats.count(23384));
		assertEquals(7, IndexedSprite.loadFramesFromGroup(sprites, MinimapDotIds.groupId, 0).length);
		assertEquals(8, IndexedSprite.loadFramesFromGroup(sprites, CrossSpriteIds.groupId, 0).length);
	}
}
