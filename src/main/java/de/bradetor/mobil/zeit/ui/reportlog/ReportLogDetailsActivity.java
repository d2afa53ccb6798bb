/*
 * Shows the details of one logged report, passed as a parcelable extra built by newIntent.
 * onCreate reads the extra, fills the views through displayInfo and turns on up navigation.
 * displayInfo shows the text with a per-type icon, the time, the project and the employees. It
 * hides the note section when there is nothing to show. It also looks up the local project by its
 * server id, so the project row opens ProjectDetailsActivity only when that project exists
 * locally. The same extra key is read by LoggedReportLocationFragment from its host activity's
 * intent.
 */
package de.bradetor.mobil.zeit.ui.reportlog;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import de.bradetor.mobil.zeit.R;
import de.bradetor.mobil.zeit.data.enums.ReportType;
import de.bradetor.mobil.zeit.data.loggedreport.LoggedReport;
import de.bradetor.mobil.zeit.data.loggedreport.LoggedReportParcelable;
import de.bradetor.mobil.zeit.data.project.ProjectCursor;
import de.bradetor.mobil.zeit.data.project.ProjectQuery;
import de.bradetor.mobil.zeit.ui.ActionBarActivityGA;
import de.bradetor.mobil.zeit.ui.projectdetails.ProjectDetailsActivity;
import de.bradetor.mobil.zeit.util.EnumUtil;
import de.bradetor.mobil.zeit.util.TimeUtil;

public class ReportLogDetailsActivity extends ActionBarActivityGA {

    private LoggedReport loggedReport;
    /**
     * Intent extra key shared with LoggedReportLocationFragment, which reads the report from its
     * host activity's intent under this key.
     */
    public static final String LOGGED_REPORT = "logged_report";
    private Context ctx;

    /**
     * onCreate reads the extra back and casts it to LoggedReport, so the object passed here has to
     * be one.
     */
    public static Intent newIntent(Context context, LoggedReportParcelable report) {
        Intent intent = new Intent(context, ReportLogDetailsActivity.class);
        intent.putExtra(LOGGED_REPORT, report);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_log_details);
        ctx = this;
        // If the extra is missing, this is null and displayInfo leaves the inflated views as they
        // are.
        loggedReport = (LoggedReport) getIntent().getParcelableExtra(LOGGED_REPORT);
        displayInfo(loggedReport);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void displayInfo(LoggedReport report) {
        if (report != null) {
            TextView textReportText = (TextView) findViewById(R.id.txt_report_text);
            TextView textTime = (TextView) findViewById(R.id.txt_time);
            TextView textDate = (TextView) findViewById(R.id.txt_date);

            View layoutProject = findViewById(R.id.layout_project);
            TextView textProjectName = (TextView) findViewById(R.id.txt_project_name);
            TextView textProjectType = (TextView) findViewById(R.id.txt_project_type);
            TextView textProjectNumber = (TextView) findViewById(R.id.txt_project_number);

            TextView textEmployees = (TextView) findViewById(R.id.txt_employees);
            TextView textNote = (TextView) findViewById(R.id.txt_note);

            textReportText.setText(report.getReportText());
            setDrawable(report.getReportType(), textReportText);

            textTime.setText(TimeUtil.TIME_FMT.format(report.getDate()));
            textDate.setText(TimeUtil.DATE_FMT.format(report.getDate()));

            textProjectName.setText(report.getProjectTitle());
            textProjectType.setText(EnumUtil.lookUpProjectType(report.getProjectType()));
            textProjectNumber.setText(report.getProjectNumber());

            textEmployees.setText(report.getEmployees());

            // A null or empty note hides the whole note section rather than showing an empty box.
            if (report.getNotes() != null && !report.getNotes().isEmpty()) {
                findViewById(R.id.layout_note).setVisibility(View.VISIBLE);
                textNote.setText(report.getNotes());
            } else {
                findViewById(R.id.layout_note).setVisibility(View.GONE);
            }

            // Finds the locally stored project with the report's server id. The cursor is closed
            // after either branch.
            ProjectCursor cursor = ProjectQuery.byServerId(report.getProjectServerId()).execute(ctx);

            if (cursor.moveToFirst()) {
                // The id is copied out before the cursor is closed, so the click listener never
                // touches the cursor.
                long projectId = cursor.getId();
                layoutProject.setOnClickListener(view -> startActivity(ProjectDetailsActivity.newIntent(ctx, Long.valueOf(projectId))));
            } else {
                // When no local project matches, the row is made non-clickable, so tapping it does
                // nothing.
                layoutProject.setClickable(false);
            }
            cursor.close();
        }
    }

    /**
     * Puts the report-type icon on the right side of the text. A null or unlisted type clears the
     * icon and leaves the padding unchanged. With an icon and a content padding of 16px, the
     * padding becomes 16, 16, 32, 16, leaving extra room on the icon side.
     */
    private void setDrawable(ReportType reportType, TextView txt_report_text) {
        Drawable drawable = null;
        if (reportType != null) {
            switch (reportType) {
                case START:
                    drawable = this.getResources().getDrawable(R.drawable.ic_action_playback_play);
                    break;
                case DRIVE:
                    drawable = this.getResources().getDrawable(R.drawable.ic_action_car);
                    break;
                case PAUSE:
                    drawable = this.getResources().getDrawable(R.drawable.ic_action_playback_pause);
                    break;
                case END:
                    drawable = this.getResources().getDrawable(R.drawable.ic_action_playback_stop);
                    break;
                default:
                    break;
            }
        }
        txt_report_text.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        if (drawable != null) {
            int padding = getResources().getDimensionPixelSize(R.dimen.content_padding);
            txt_report_text.setPadding(padding, padding, padding * 2, padding);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Up acts like back and returns to the screen that opened this one, instead of
            // starting a new parent activity.
            this.onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }
}
