/*
 * Formats a Date as a compact digit string, either as a full date-time or as a time of day, and
 * returns null when given a null date.
 */
package unnamed;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormatUtil {
    public static String formatDateTime(Date datetime) {
        if (datetime != null) {
            // A new formatter is built on each call, so no formatter state is shared between
            // callers.
            return new SimpleDateFormat("yyyyMMddHHmmss").format(datetime);
        } else return null;

    }

    public static String formatTime(Date time) {
        if (time != null) {
            // Uses the 24-hour clock in the default time zone; for example, 9:05:03 in the evening
            // gives "210503".
            return new SimpleDateFormat("HHmmss").format(time);
        } else return null;

    }
}
