/*
 * Maps a project's type to display resources, either a background color or a localized plural
 * label. It also builds the project list query from settings saved in the "App.Preferences" shared
 * preferences. getProjectCursorQuery adds the text search, the accounting-category exclusion, a
 * column order and the type filter. getProjectCursorQueryWithDistance starts from that query and,
 * for the distance sort only, orders by an expression built from the caller's coordinates.
 * createProjectAddress and hasContent join address parts into one line.
 */
package de.bradetor.mobil.zeit.data.project;

import android.content.Context;
import android.view.View;

import de.velvorio.ms.util.microwave.rt.Query;
import de.bradetor.mobil.zeit.R;
import de.bradetor.mobil.zeit.data.enums.ProjectType;

public class ProjectHelper {

    /**
     * Order value that is not a column; getProjectCursorQuery leaves it out so the distance method
     * can order by a computed expression instead.
     */
    public final static String DISTANCE = "distance";

    /**
     * Types without a case leave the background unchanged; a null type throws a
     * NullPointerException from the enum switch.
     */
    public static void setProjectTypeColors(Project project, View view) {
        switch (project.getType()) {
            case PROJEKTAKTE:
                view.setBackgroundResource(R.color.project_file);
                break;
            case AUFTRAG:
                view.setBackgroundResource(R.color.job);
                break;
            case SERVICEAUFTRAG:
                view.setBackgroundResource(R.color.service_job);
                break;
            case BUCHUNGSKATEGORIE:
                view.setBackgroundResource(R.color.accounting_category);
                break;
            case AUFMASS:
                view.setBackgroundResource(R.color.measurement);
                break;
            case ANGEBOT:
                view.setBackgroundResource(R.color.offer);
                break;
            default:
                break;
        }
    }

    public static int getProjectTypeColor(Project project) {
        return getProjectTypeColor(project.getType());
    }


    /**
     * Same mapping as setProjectTypeColors, but -1 marks a type without a color, so callers must
     * check for it before using the value as a resource.
     */
    public static int getProjectTypeColor(ProjectType type) {
        switch (type) {
            case PROJEKTAKTE:
                return R.color.project_file;
            case AUFTRAG:
                return R.color.job;
            case SERVICEAUFTRAG:
                return R.color.service_job;
            case BUCHUNGSKATEGORIE:
                return R.color.accounting_category;
            case AUFMASS:
                return R.color.measurement;
            case ANGEBOT:
                return R.color.offer;
            default:
                return -1;
        }
    }

    /**
     * Unlisted types give an empty string, not null.
     */
    public static String getProjectTypesPlural(Context context, ProjectType projectType) {
        switch (projectType) {
            case PROJEKTAKTE:
                return context.getResources().getString(R.string.project_files);
            case AUFTRAG:
                return context.getResources().getString(R.string._jobs);
            case SERVICEAUFTRAG:
                return context.getResources().getString(R.string._service_jobs);
            case BUCHUNGSKATEGORIE:
                return context.getResources().getString(R.string.accounting_categories);
            case AUFMASS:
                return context.getResources().getString(R.string._measurements);
            case ANGEBOT:
                return context.getResources().getString(R.string._offers);
            default:
                return "";
        }
    }

    public static Query<ProjectCursor> getProjectCursorQuery(Context context) {
        Query<ProjectCursor> projectCursorQuery = ProjectQuery.all();

        String[] columns = new String[]{ProjectQuery.TitleColumn, ProjectQuery.ProjectNumberColumn, ProjectQuery.NumberColumn, ProjectQuery.AddressNameColumn, ProjectQuery.AddressStreetColumn, ProjectQuery.AddressCityColumn};
        // With every default, there is no search, no order and no type filter, and accounting
        // categories are shown.
        String searchFilter = context.getSharedPreferences("App.Preferences", Context.MODE_PRIVATE).getString("Project.Filter", "");
        String orderBy = context.getSharedPreferences("App.Preferences", Context.MODE_PRIVATE).getString("Project.Order", "");
        String orderDirection = context.getSharedPreferences("App.Preferences", Context.MODE_PRIVATE).getString("Project.OrderDirection", "");
        int projectTypeFilter = context.getSharedPreferences("App.Preferences", Context.MODE_PRIVATE).getInt("Project.FilterType", 0);

        boolean alwaysShowAccountingCategories = context.getSharedPreferences("App.Preferences", Context.MODE_PRIVATE)
                .getBoolean("App.AlwaysShowAccountingCategories", true);

        // search filter
        if (!searchFilter.isEmpty()) {
            // One clause per column, joined with OR and each bound to the same pattern: the filter
            // "Ber" gives six "( column LIKE ? )" clauses with six "%Ber%" arguments, so a match
            // in any of the columns keeps the project.
            StringBuilder queryBuilder = new StringBuilder();
            String[] searchQuery = new String[columns.length];

            for (int i = 0; i < columns.length; i++) {
                queryBuilder.append("( " + columns[i] + " LIKE ? )");
                if (i < columns.length - 1) {
                    queryBuilder.append(" OR ");
                }
                searchQuery[i] = "%" + searchFilter + "%";
            }
            projectCursorQuery.appendWhere(queryBuilder.toString(), searchQuery);
        }

        if (!alwaysShowAccountingCategories) {
            // The type column holds the numeric id, bound here as text.
            projectCursorQuery.appendWhere("type != ?", Integer.toString(ProjectType.BUCHUNGSKATEGORIE.getId()));
        }

        // The direction is appended as stored, so it must carry its own leading space, as in "
        // DESC".
        if (!orderBy.isEmpty() && !orderBy.equals(DISTANCE)) {
            projectCursorQuery.orderBy(orderBy + orderDirection);
        }

        // type filter
        if (projectTypeFilter > 0) {
            // The default 0 means all types; a positive value is a type id.
            projectCursorQuery.appendWhere("type = ?", Integer.toString(projectTypeFilter));
        }

        return projectCursorQuery;
    }

    /**
     * Starts from the filtered query above and only adds the distance order when that sort is
     * chosen and a location is known, so not both coordinates are zero. Otherwise the query comes
     * back with no order set.
     */
    public static Query<ProjectCursor> getProjectCursorQueryWithDistance(Context context, double lat, double lng) {
        Query<ProjectCursor> projectCursorQuery = getProjectCursorQuery(context);

        // TODO pull out, same as above
        String orderBy = context.getSharedPreferences("App.Preferences", Context.MODE_PRIVATE).getString("Project.Order", "");
        String orderDirection = context.getSharedPreferences("App.Preferences", Context.MODE_PRIVATE).getString("Project.OrderDirection", "");

        // The literal equals DISTANCE; lat 0 with lng 10 still passes, since only both coordinates
        // being zero skips the order.
        if (orderBy.equals("distance") && (lat != 0 || lng != 0)) {
            // Degrees to radians: 48 degrees gives about 0.838.
            double rlat = lat * Math.PI / 180;
            double rlng = lng * Math.PI / 180;

            double slat = Math.sin(rlat);
            double clat = Math.cos(rlat);
            double slng = Math.sin(rlng);
            double clng = Math.cos(rlng);

            // cosine of the angular distance; larger values are closer
            StringBuilder distanceQuery = new StringBuilder();
            distanceQuery.append("(");
            // Together these lines form latSin*sin(lat) + latCos*cos(lat)*(longCos*cos(lng) +
            // longSin*sin(lng)), which matches the spherical law of cosines only if the columns
            // hold the sine and cosine of each project's own coordinates.
            distanceQuery.append(ProjectQuery.AddressLatSinColumn).append("*").append(String.valueOf(slat)).append("+");
            distanceQuery.append(ProjectQuery.AddressLatCosColumn).append("*").append(String.valueOf(clat)).append("* (").append(ProjectQuery.AddressLongCosColumn).append("*").append(String.valueOf(clng)).append("+");
            distanceQuery.append(ProjectQuery.AddressLongSinColumn).append("*").append(String.valueOf(slng)).append(")");
            distanceQuery.append(")");

            // Since larger values are nearer, the direction is flipped: " DESC" becomes ASC and
            // sorts farthest first, while any other value becomes DESC and sorts nearest first.
            if (orderDirection.equals(" DESC")) {
                distanceQuery.append(" ASC");
            } else {
                distanceQuery.append(" DESC");
            }

            projectCursorQuery = projectCursorQuery.orderBy(distanceQuery.toString());
        }
        return projectCursorQuery;
    }

    /**
     * Parts without content are dropped along with their separator: name "Site A", no city and
     * street "Main St 1" give "Site A - Main St 1", while a city alone gives "Berlin, ".
     */
    public static String createProjectAddress(Project project) {
        return (hasContent(project.getAddressName()) ? project.getAddressName() + " - " : "") + (hasContent(project.getAddressCity()) ? project.getAddressCity() + ", " : "") + (hasContent(project.getAddressStreet()) ? project.getAddressStreet() : "");
    }

    public static boolean hasContent(String s) {
        // The text "null" counts as empty, like null and the empty string.
        return (s != null && !s.equals("null") && !s.equals(""));
    }
}
