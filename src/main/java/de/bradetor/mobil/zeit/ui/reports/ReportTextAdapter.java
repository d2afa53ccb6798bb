/*
 * Binds report text items into rows of the report_text_entry layout. Each row's tag holds the
 * item's server id, the title fills the text view, and the item's type picks a play, car, pause or
 * stop icon. Any other type shows no icon.
 */
package de.bradetor.mobil.zeit.ui.reports;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.velvorio.ms.util.microwave.rt.ResourceCursorAdapter;
import de.bradetor.mobil.zeit.R;
import de.bradetor.mobil.zeit.data.reporttext.ReportText;

/**
 * Adapter for displaying a list of {@link ReportText}
 */
public class ReportTextAdapter extends ResourceCursorAdapter<ReportText> {

    public ReportTextAdapter(Context context) {
        super(context, R.layout.report_text_entry);
    }

    @Override
    public void bindView(View view, Context context, ReportText item) {
        // The tag lets code holding only the row view read the item's server id with getTag.
        view.setTag(item.getServerId());

        TextView txtReportText = (TextView) view.findViewById(R.id.txt_report_text);
        ImageView imgReportText = (ImageView) view.findViewById(R.id.img_report_text);

        txtReportText.setText(item.getTitle());

        switch (item.getType()) {
            case START:
                imgReportText.setImageResource(R.drawable.ic_action_playback_play);
                break;
            case DRIVE:
                imgReportText.setImageResource(R.drawable.ic_action_car);
                break;
            case PAUSE:
                imgReportText.setImageResource(R.drawable.ic_action_playback_pause);
                break;
            case END:
                imgReportText.setImageResource(R.drawable.ic_action_playback_stop);
                break;
            default:
                // The image is cleared, so the row shows no icon rather than one set on this view
                // earlier.
                imgReportText.setImageDrawable(null);
                break;

        }
    }
}
