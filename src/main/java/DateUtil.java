import java.util.Calendar;
import java.util.TimeZone;

/**
 * Date helpers: the GMT calendar that cookie dates are formatted with.
 */
final class DateUtil {
	static Calendar gmtCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
}
