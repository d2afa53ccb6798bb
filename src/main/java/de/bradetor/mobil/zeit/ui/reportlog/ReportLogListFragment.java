/*
 * Lists the logged reports of one calendar day, a given number of days away from today, loaded
 * through a loader. newInstance stores the day offset. onCreateView builds a row adapter, computes
 * the day's millisecond bounds and starts a loader keyed by the offset. onCreateLoader queries
 * reports inside those bounds, and the result is swapped into the adapter. While resumed, the
 * fragment listens on the application bus, and each DateChanged event moves the bounds and
 * restarts the loader. After each load, the fragment with offset 0 asks its host ReportLogActivity
 * to return the pager to the centre page, so the host has to be that activity.
 */
package de.bradetor.mobil.zeit.ui.reportlog;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.squareup.otto.Subscribe;

import de.velvorio.ms.util.microwave.rt.ResourceCursorAdapter;
import de.bradetor.mobil.zeit.PDSApplication;
import de.bradetor.mobil.zeit.R;
import de.bradetor.mobil.zeit.data.enums.ReportType;
import de.bradetor.mobil.zeit.data.loggedreport.LoggedReport;
import de.bradetor.mobil.zeit.data.loggedreport.LoggedReportParcelable;
import de.bradetor.mobil.zeit.data.loggedreport.LoggedReportQuery;
import de.bradetor.mobil.zeit.data.project.ProjectHelper;
import de.bradetor.mobil.zeit.util.TimeUtil;

import java.util.Calendar;

public class ReportLogListFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private ResourceCursorAdapter<LoggedReport> adapter;
    /**
     * Local midnight at the start of the shown day, in epoch milliseconds. The query excludes this
     * exact instant.
     */
    private long morning;
    /**
     * Local midnight at the end of the shown day. The query includes this exact instant.
     */
    private long night;
    private static final String DELTA = "delta";
    /**
     * Unique per page: offsets -1, 0 and +1 give 999, 1000 and 1001. The value 1000 therefore also
     * identifies the centre page in onLoadFinished.
     */
    private int LOADER_ID;

    public static ReportLogListFragment newInstance(int delta) {
        ReportLogListFragment fragment = new ReportLogListFragment();
        Bundle args = new Bundle();
        args.putInt(DELTA, delta);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {

        View rootview = inflater.inflate(R.layout.fragment_report_log_list, container, false);

        ListView listview = (ListView) rootview.findViewById(R.id.reportloglist);

        // Binds one cursor row, already mapped to a LoggedReport, into a row view. Views are
        // reused, so every field is set on each bind.
        adapter = new ResourceCursorAdapter<LoggedReport>(getActivity(), R.layout.rowlayout_report_log) {
            @Override public void bindView(View view, Context context, LoggedReport report) {
                ((TextView) view.findViewById(R.id.txt_time)).setText(TimeUtil.TIME_FMT.format(report.getDate()));
                ((TextView) view.findViewById(R.id.txt_date)).setText(TimeUtil.DATE_FMT.format(report.getDate()));
                ((TextView) view.findViewById(R.id.txt_report_text)).setText(report.getReportText());
                // START, DRIVE, PAUSE and END get an icon. Any other or null type sets a null
                // drawable, which clears an icon left over from a reused row.
                ReportType reportType = report.getReportType();
                Drawable drawable = null;
                if (reportType != null) {
                    switch (reportType) {
                        case START:
                            drawable = ReportLogListFragment.this.getResources().getDrawable(R.drawable.ic_action_playback_play);
                            break;
                        case DRIVE:
                            drawable = ReportLogListFragment.this.getResources().getDrawable(R.drawable.ic_action_car);
                            break;
                        case PAUSE:
                            drawable = ReportLogListFragment.this.getResources().getDrawable(R.drawable.ic_action_playback_pause);
                            break;
                        case END:
                            drawable = ReportLogListFragment.this.getResources().getDrawable(R.drawable.ic_action_playback_stop);
                            break;
                        default:
                            break;
                    }
                }
                ((ImageView) view.findViewById(R.id.img_report_text)).setImageDrawable(drawable);
                ((TextView) view.findViewById(R.id.txt_employee_count)).setText(String.valueOf(report.getEmployeeCount()));
                view.findViewById(R.id.view_type).setBackgroundResource(ProjectHelper.getProjectTypeColor(report.getProjectType()));

                // The listener reads the report from the tag rather than capturing it, so a reused
                // row always opens the report it currently shows.
                view.findViewById(R.id.layout_logged_report).setTag(report.getParcelableInstance());
                view.findViewById(R.id.layout_logged_report).setOnClickListener(v -> {
                    LoggedReportParcelable report1 = (LoggedReportParcelable) v.getTag();
                    Intent intent = ReportLogDetailsActivity.newIntent(ReportLogListFragment.this.getActivity(), report1);
                    ReportLogListFragment.this.startActivity(intent);
                });
            }
        };

        int deltaDays = getArguments().getInt(DELTA);

        // Example: with offset -1, today's midnight moved back one day gives yesterday's midnight
        // as morning, and one more day forward gives today's midnight as night.
        Calendar time = Calendar.getInstance();
        time.set(Calendar.HOUR_OF_DAY, 0);
        time.set(Calendar.MINUTE, 0);
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        time.add(Calendar.DAY_OF_YEAR, deltaDays);

        morning = time.getTimeInMillis();
        // Adding a calendar day instead of a fixed 24 hours keeps night on a midnight even across
        // a daylight-saving change.
        time.add(Calendar.DAY_OF_YEAR, 1);
        night = time.getTimeInMillis();

        listview.setAdapter(adapter);

        LOADER_ID = 1000 + deltaDays;
        // With an id that is already active, initLoader reuses the existing loader and its data
        // instead of querying again.
        LoaderManager.getInstance(this).initLoader(LOADER_ID, null, this);
        return rootview;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Bus events arrive only between this call and onPause.
        PDSApplication.bus.register(this);
    }

    @Override
    public void onPause() {
        PDSApplication.bus.unregister(this);
        super.onPause();
    }

    @Subscribe
    public void notifyDateChanged(ReportLogActivity.DateChanged dateChanged) {
        // Both bounds move by whole calendar days and the query reruns. For example, a delta of +1
        // moves each to the next local midnight, so the page keeps its offset from the new centre day.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(morning);
        cal.add(Calendar.DAY_OF_YEAR, dateChanged.getDelta());
        morning = cal.getTimeInMillis();
        cal.add(Calendar.DAY_OF_YEAR, 1);
        night = cal.getTimeInMillis();
        LoaderManager.getInstance(this).restartLoader(LOADER_ID, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Reports are sorted by time and limited to morning < date <= night, using the bounds as
        // they are when the loader is created or restarted.
        return LoggedReportQuery.all()
          .orderBy("date")
          .where("date > " + Long.toString(morning)
           + " AND date <= " + Long.toString(night))
          .createLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        adapter.swapCursor(data);
        // Only the centre page triggers the reset, so the pager returns to the middle after a date
        // shift without every page asking for it.
        if (LOADER_ID == 1000)
            ((ReportLogActivity) getActivity()).resetPosition();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's cursor so it no longer holds data the loader is releasing.
        adapter.swapCursor(null);
    }

}
