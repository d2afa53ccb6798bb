/*
 * Binds one LoggedReport per row of the log list. It shows the booking time, the project title, a
 * type label and a white-tinted icon that depends on the report type. When the report text looks
 * like a UUID, the capitalised report type is shown in place of the raw text.
 */
package de.bradetor.mobil.zeit.ui.nfc;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.velvorio.ms.util.microwave.rt.ResourceCursorAdapter;
import de.bradetor.mobil.zeit.R;
import de.bradetor.mobil.zeit.data.loggedreport.LoggedReport;

import java.text.SimpleDateFormat;

public class LogAdapter extends ResourceCursorAdapter<LoggedReport> {
    public LogAdapter(Context context) {
        super(context, R.layout.report_text_entry_log);
    }

    @Override
    public void bindView(View view, Context context, LoggedReport loggedReport) {
        TextView txtViewReportTime = (TextView) view.findViewById(R.id.txt_report_time);
        TextView txtViewReportText = (TextView) view.findViewById(R.id.txt_report_text);
        TextView txtViewReportType = (TextView) view.findViewById(R.id.txt_report_type);

        ImageView imgViewReportType = (ImageView) view.findViewById(R.id.img_report_type);

        final String content = loggedReport.getReportText();
        boolean isUUID;
        // Only the length and the number of dash-separated parts are checked, not the characters.
        // A 36-character 8-4-4-4-12 string gives 5 parts and counts as a UUID.
        final String[] uuidParts = content.split("-");
        isUUID = content.length()==36 && uuidParts.length==5;

        // Stays empty when the report type is null, so UUID-like text with no type shows a blank
        // label.
        String prefix = "";

        if(loggedReport.getReportType()!=null) {
            // Lowercases the type's text and capitalises its first letter; a type whose text is
            // PAUSE becomes Pause.
            String rs = loggedReport.getReportType().toString().toLowerCase();
            String suffix = rs.substring(1);
            String upperC = rs.substring(0, 1).toUpperCase();

            prefix = upperC + suffix;
        }
        txtViewReportType.setText( isUUID ? prefix : content );
        // Shows day.month.two-digit year, then hours:minutes in 24-hour form, using the default
        // locale.
        txtViewReportTime.setText( new SimpleDateFormat( "dd.MM.yy HH:mm" ).format( loggedReport.getDate() ) );
        txtViewReportText.setText(loggedReport.getProjectTitle());

        // The white tint is set before the icon is chosen, so it applies to whichever image
        // follows.
        imgViewReportType.setColorFilter(Color.WHITE);


        // With no type, the icon is cleared and the method returns early, after the text fields
        // have already been filled.
        if (loggedReport.getReportType() == null) {
            imgViewReportType.setImageDrawable(null);
            return;
        }

        // Any type other than the four listed falls to default and clears the icon.
        switch(loggedReport.getReportType()) {
            case START:
                imgViewReportType.setImageResource(R.drawable.ic_action_playback_play);
                break;

            case PAUSE:
                imgViewReportType.setImageResource(R.drawable.ic_action_playback_pause);
                break;

            case DRIVE:
                imgViewReportType.setImageResource( R.drawable.ic_action_car );
                break;

            case END:
                imgViewReportType.setImageResource(R.drawable.ic_action_playback_stop);
                break;

            default:
                imgViewReportType.setImageDrawable(null);
                break;

        }
    }
}
