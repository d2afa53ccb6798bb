/*
 * Converts between server date and time strings and epoch milliseconds or Date values, and
 * rewrites date fields inside ContentValues. Three groups of methods share static SimpleDateFormat
 * instances: plain datetime, parsed in the device's default zone with a date-only fallback;
 * datetime with milliseconds at a fixed +01:00 offset; and time of day. The lenient variants
 * return a caller-chosen fallback instead of throwing when parsing fails or the result is
 * negative.
 */
package de.bradetor.mobil.commons.sync;

import android.content.ContentValues;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class Converter {

    /*************** String : serverdatetime   **************/
    protected static final SimpleDateFormat serverDatetimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.GERMANY);
    protected static final SimpleDateFormat serverDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.GERMANY);

    public static String convertDatetime(final Date value) {
        return serverDatetimeFormat.format(value);
    }

    /**
     * Replaces the named entry in place with epoch millis. An unparseable string becomes the
     * current time, and a missing key is stored as 0.
     */
    public static void convertDatetime(final ContentValues contentValues, final String name) {
        if (contentValues.containsKey(name)) {
            contentValues.put(name, convertDatetime(contentValues.getAsString(name)));
        }
        else {
            contentValues.put(name, 0);
        }
    }

    /**
     * Tries the full yyyy-MM-dd'T'HH:mm:ss pattern first, then the date alone, which gives local
     * midnight; the second ParseException propagates. DateFormat.parse(String) does not need to
     * consume the whole input, so text after the seconds is ignored.
     */
    public static long convertDatetimeOrFail(final String value) throws ParseException {
        try {
            return Converter.serverDatetimeFormat.parse(value).getTime();
        }
        catch (ParseException e) {
            return Converter.serverDateFormat.parse(value).getTime();
        }
    }

    public static long convertDatetime(final String value) {
        return convertDatetime(value, System.currentTimeMillis());
    }

    /**
     * -1 marks failure. Because the check is result >= 0, a parsed instant before 1970 also yields
     * failureMillis.
     */
    public static long convertDatetime(final String value, final long failureMillis) {
        long result = -1;
        try {
            result = convertDatetimeOrFail(value);
        }
        catch (ParseException ignored) { }

        return result >= 0 ? result : failureMillis;
    }

    /*************** String : serverdatetime incl ms  **************/
    private static final SimpleDateFormat exactServerDatetimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.GERMANY);

    static {
        // A fixed offset with no daylight-saving switch, so the formatted offset is always +0100,
        // which convertDatetimeWithMillis(Date) rewrites into the colon form.
        exactServerDatetimeFormat.setTimeZone(TimeZone.getTimeZone("GMT+01:00"));
    }

    public static String convertDatetimeWithMillis(final Date value) {
        // The server uses the zone offset with a colon ("+01:00").
        return exactServerDatetimeFormat.format(value).replace("+0100", "+01:00");
    }

    public static long convertDatetimeWithMillis(final String value) {
        return convertDatetimeWithMillis(value, System.currentTimeMillis());
    }

    /**
     * Only the literal "+01:00" is rewritten into the form the Z pattern reads; any value that
     * then fails to parse yields failureMillis.
     */
    public static long convertDatetimeWithMillis(final String value, final long failureMillis) {
        long result = -1;
        try {
            // The formatter expects the zone offset without a colon ("+0100").
            String clearValue = value.replace("+01:00", "+0100");
            result = exactServerDatetimeFormat.parse(clearValue).getTime();
        }
        catch (ParseException ignored) { }

        return result >= 0 ? result : failureMillis;
    }

    /*************** String : servertime   **************/

    protected static final SimpleDateFormat fromServerTimeFormat = new SimpleDateFormat("HH:mm:ss", Locale.GERMANY);
    protected static final SimpleDateFormat toServerTimeFormat = new SimpleDateFormat("HH:mm:ss", Locale.GERMANY);

    static {
        // Outgoing times are formatted in GMT, while fromServerTimeFormat parses in the default
        // zone.
        toServerTimeFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    public static String convertTime(final Date value) {
        return toServerTimeFormat.format(value);
    }

    /**
     * A failure maps to 0, which is midnight, and not to the current time as in the datetime
     * variants.
     */
    public static long convertTime(final String value) {
        return convertTime(value, 0);
    }

    public static long convertTime(final String value, final long failureMillis) {
        long result = -1;
        try {
            result = convertTimeOrFail(value);
        }
        catch (ParseException ignored) { }

        return result >= 0 ? result : failureMillis;
    }

    /**
     * The string is parsed and its fields are read back in the default zone, then summed. For
     * example, "08:30:00" gives 8·3600000 + 30·60000 + 0 = 30600000.
     */
    public static long convertTimeOrFail(final String value) throws ParseException {
        final Date date = fromServerTimeFormat.parse(value);

        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        return TimeUnit.MILLISECONDS.convert(calendar.get(Calendar.HOUR_OF_DAY), TimeUnit.HOURS)
                + TimeUnit.MILLISECONDS.convert(calendar.get(Calendar.MINUTE), TimeUnit.MINUTES)
                + TimeUnit.MILLISECONDS.convert(calendar.get(Calendar.SECOND), TimeUnit.SECONDS);
    }
}
