import java.util.Calendar;
import java.util.TimeZone;

/**
 * Date helpers: the GMT calendar that cookie dates are formatted with.
 */
final class DateUtil {
	/** When the preferences were last saved (GlVertexBuffer.processFrame saves at most once a minute). */
	static long lastTime;
	static int parseCount;
	// The z tile where the last route search stopped (PathResult.finalX holds its x).
	static int resetCount;
	// Name suffixes by title index, appended to player name labels; null while none are set.
	static String[] suffixes;
	static Calendar gmtCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));

	/** Puts a ground decoration on a scene tile, making the tile first when it has none (TileDrawer.placeLocation). */
	static final void setSpriteCallback(int plane, int x, int z, SceneBase decoration) {
		CacheFile.ensureTiles(plane, x, z);
		ValueResolver.levelData[plane][x][z].extraRef = decoration;
	}
}
