/*
 * Fills each list row with one project's title, numbers, address, last-modified time and type
 * colors, and shows how far the device is from the project. A Holder stored in the row's tag
 * caches the child views and the row's running DistanceLoadTask. Tapping the main area stores the
 * project's server id in the report editor and navigates up to the report overview, and tapping
 * the info area opens the project details. The distance task reads the last fix from the shared
 * LocationFragment in the background, then on the main thread shows the distance beyond the
 * project radius, in green inside the radius and red outside it.
 */
package de.bradetor.mobil.zeit.ui.projects;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.NavUtils;

import de.velvorio.ms.util.microwave.rt.ResourceCursorAdapter;
import de.bradetor.mobil.zeit.R;
import de.bradetor.mobil.zeit.data.project.Project;
import de.bradetor.mobil.zeit.data.project.ProjectHelper;
import de.bradetor.mobil.zeit.data.report.ReportHelper;
import de.bradetor.mobil.zeit.ui.ActionBarActivityGA;
import de.bradetor.mobil.zeit.ui.projectdetails.ProjectDetailsActivity;
import de.bradetor.mobil.zeit.ui.reports.ReportOverviewActivity;
import de.bradetor.mobil.zeit.util.BookingValidator;
import de.bradetor.mobil.zeit.util.EventCategory;
import de.bradetor.mobil.zeit.util.TimeUtil;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public class ProjectAdapter extends ResourceCursorAdapter<Project> {

    private ActionBarActivityGA activity;
    private DecimalFormat df;
    private EventCategory eventCategory;

    public ProjectAdapter(ActionBarActivityGA activity, int layout, EventCategory eventCategory) {
        super(activity, layout);
        this.activity = activity;
        this.eventCategory = eventCategory;
        // Whole numbers rounded half up, for example 2500 m becomes 2.5 km and is shown as 3.
        df = new DecimalFormat("#");
        df.setRoundingMode(RoundingMode.HALF_UP);
    }

    @Override
    public void bindView(View view, Context context, Project cursor) {
        // A recycled row keeps its Holder; only a new row builds one.
        if (!(view.getTag() instanceof Holder)) {
            view.setTag(new Holder(view));
        }
        Holder holder = (Holder) view.getTag();

        setupData(holder, cursor);
        setupOnclickHandlers(holder, cursor);
        setupDistanceLoader(holder, cursor);
        ProjectHelper.setProjectTypeColors(cursor, holder.viewType);
    }

    private void setupData(Holder holder, Project project) {
        // Set project title
        holder.txtProjectName.setText(project.getTitle());

        // set project number (and external number)
        String projectNumber = ProjectHelper.hasContent(project.getNumber()) ? project.getNumber() : "";
        // For example number 12 and project number A7 give "12 (A7)"; either part is left out when
        // it has no content.
        String extProjectNumber = ProjectHelper.hasContent(project.getProjectNumber()) ? " (" + project.getProjectNumber() + ")" : "";
        holder.txtProjectNumber.setText(projectNumber + extProjectNumber);

        // set project address
        holder.txtProjectAddress.setText(ProjectHelper.createProjectAddress(project));

        // set project last modified time
        if (project.getLastModified() != null) {
            holder.txtTime.setText(TimeUtil.TIME_FMT.format(project.getLastModified()));
            holder.txtDate.setText(TimeUtil.DATE_FMT.format(project.getLastModified()));
            holder.imgTime.setVisibility(View.VISIBLE);
            holder.datetime.setVisibility(View.VISIBLE);
        } else {
            // Hiding and clearing here keeps a recycled row from showing another project's time.
            holder.imgTime.setVisibility(View.GONE);
            holder.datetime.setVisibility(View.GONE);
            holder.txtTime.setText("");
            holder.txtDate.setText("");
        }
    }

    protected void setupOnclickHandlers(final Holder holder, final Project project) {
        holder.layoutEntry.setOnClickListener(v -> {
            // The project is looked up from the clicked view when tapped; the project parameter is
            // not used.
            Project item = getItemByView(v);
            ReportHelper.getReportEditor(activity).setProjectServerId(item.getServerId()).commit(activity);
            activity.sendEvent(eventCategory, activity.getString(R.string.ga_action_project_chosen));
            NavUtils.navigateUpTo(activity, ReportOverviewActivity.newIntent(activity));
        });

        holder.layoutInfo.setOnClickListener(v -> {
            Intent intent = ProjectDetailsActivity.newIntent(activity, getIdByView(v));
            activity.startActivity(intent);
        });
    }

    protected void setupDistanceLoader(Holder holder, Project project) {
        // Cancel previous job
        if (holder.distanceLoader != null) {
            // The holder may now show a different project, so the old task is cancelled; a
            // cancelled AsyncTask does not call onPostExecute, so it cannot overwrite this row.
            holder.distanceLoader.cancel(true);
        }

        // Start new job
        holder.distanceLoader = new DistanceLoadTask(project.getAddressLatitude(),
                project.getAddressLongitude(), project.getAddressRadius(), holder);
        holder.distanceLoader.execute();
    }

    public class Holder {
        TextView txtProjectName;
        TextView txtProjectNumber;
        TextView txtProjectAddress;
        ImageView imgTime;
        TextView txtTime;
        TextView txtDate;
        View viewType;
        ViewGroup layoutEntry;
        ViewGroup layoutInfo;
        ImageView imgDistance;
        TextView txtDistance;
        DistanceLoadTask distanceLoader;
        ViewGroup datetime;

        Holder(View view) {
            txtProjectName = (TextView) view.findViewById(R.id.txt_project_name);
            txtProjectNumber = (TextView) view.findViewById(R.id.txt_project_number);
            txtProjectAddress = (TextView) view.findViewById(R.id.txt_project_address);
            imgTime = (ImageView) view.findViewById(R.id.img_time);
            txtTime = (TextView) view.findViewById(R.id.txt_time);
            txtDate = (TextView) view.findViewById(R.id.txt_date);
            viewType = view.findViewById(R.id.view_type);
            layoutEntry = (ViewGroup) view.findViewById(R.id.layout_entry);
            layoutInfo = (ViewGroup) view.findViewById(R.id.layout_info);
            imgDistance = (ImageView) view.findViewById(R.id.img_distance);
            txtDistance = (TextView) view.findViewById(R.id.txt_distance);
            datetime = (ViewGroup) view.findViewById(R.id.datetime);

        }
    }

    /**
     * Computes the distance text off the main thread and writes it into its holder afterwards; a
     * null result means nothing to show.
     */
    private class DistanceLoadTask extends AsyncTask<Void, Void, String> {
        private double latitude;
        private double longitude;
        private Holder holder;
        private int radius;
        private boolean isInRadius;
        private LocationFragment locationFragment;

        private DistanceLoadTask(double latitude, double longitude, int radius, Holder holder) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
            this.holder = holder;
            // Looked up here, on the main thread that binds the row, not in the background.
            this.locationFragment = LocationFragment.getInstance(activity);
        }

        @Override
        protected String doInBackground(Void... params) {
            // A zero latitude or longitude is treated as an unset address, and every null return
            // hides the distance. Cancellation is checked between steps.
            if (latitude == 0 || longitude == 0 || isCancelled()) return null;
            if (null == locationFragment || isCancelled()) return null;
            // Null when the location client is not connected or has no fix yet.
            Location location = locationFragment.getLocation();
            if (null == location || isCancelled()) return null;

            Location projectLocation = new Location("");
            projectLocation.setLatitude(latitude);
            projectLocation.setLongitude(longitude);

            float distance = BookingValidator.getSettingsAwareDistance(activity, location, projectLocation);
            // Distance is measured beyond the radius: at 800 m with a 200 m radius the project is
            // outside and shows 600 m in red, while at 150 m it is inside and shows 0 m in green.
            isInRadius = distance <= radius;
            distance = Math.max(distance - radius, 0.f);

            String str;
            // Only a remaining distance above 1000 m switches to kilometres, so 1300 m shows as 1
            // km and exactly 1000 m shows as 1000 m.
            if (distance > 1000) {
                str = df.format(distance / 1000) + activity.getString(R.string._km);
            } else {
                str = df.format(distance) + activity.getString(R.string._m);
            }
            return str;
        }

        @Override
        protected void onPostExecute(String distanceString) {
            // Runs on the main thread; isInRadius was set by doInBackground before it returned.
            if (distanceString != null) {
                holder.imgDistance.setVisibility(View.VISIBLE);
                holder.txtDistance.setText(distanceString);
                int color = activity.getResources().getColor(isInRadius ? R.color.green : R.color.red);
                holder.txtDistance.setTextColor(color);
            } else {
                // Clears the text and hides the icon so a recycled row drops an old distance.
                holder.txtDistance.setText("");
                holder.imgDistance.setVisibility(View.GONE);
            }
        }
    }
}
