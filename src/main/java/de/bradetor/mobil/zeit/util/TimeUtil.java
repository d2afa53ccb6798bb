/*
 * Formats dates with fixed German-locale patterns and writes the time and date of one Date into
 * two text views of a given layout. The formatter instances are shared statics that any caller can
 * use.
 */
package de.bradetor.mobil.zeit.util;

import android.view.View;
import android.widget.TextView;

import de.bradetor.mobil.zeit.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

    /**
     * All patterns use a two-digit year and a 24-hour clock, so nine in the evening shows as
     * 21:00.
     */
    public static final SimpleDateFormat TIME_FMT = new SimpleDateFormat("HH:mm", Locale.GERMANY);
    public static final SimpleDateFormat DATE_FMT = new SimpleDateFormat("dd.MM.yy", Locale.GERMANY);
    public static final SimpleDateFormat DATETIME_FMT = new SimpleDateFormat("dd.MM.yy, HH:mm", Locale.GERMANY);
    public static final SimpleDateFormat DAY_FMT = new SimpleDateFormat("EE, dd.MM.yy", Locale.GERMANY);

    /**
     * The view must contain children with ids txt_time and txt_date, or findViewById yields null
     * and setText fails.
     */
    public static void fillDatetimeUI(View view, Date date) {
        TextView timeView = (TextView)view.findViewById(R.id.txt_time);
        TextView dateView = (TextView)view.findViewById(R.id.txt_date);
        timeView.setText(TIME_FMT.format(date));
        dateView.setText(DATE_FMT.format(date));
    }
}
