/*
 * Lets the user choose which employees belong to the current report, listing all employees with an
 * optional name search. On creation it reads the report id and collects the ids of employees
 * already on that report into reportEmployees. It then hands the adapter this activity as its
 * EmployeeManager, so the adapter and the activity share that one list. A submitted search
 * restarts the employee loader with the text, and the finished cursor is swapped into the adapter.
 * A chosen gang arrives as a GangSelectedEvent over the application bus while the screen is
 * resumed, and the save action passes the current ids to SaveGangDialog as a long array.
 */
package de.bradetor.mobil.zeit.ui.employees;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.core.app.NavUtils;
import androidx.core.view.MenuItemCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.squareup.otto.Subscribe;

import de.bradetor.mobil.zeit.PDSApplication;
import de.bradetor.mobil.zeit.R;
import de.bradetor.mobil.zeit.data.employee.Employee;
import de.bradetor.mobil.zeit.data.employee.EmployeeCursor;
import de.bradetor.mobil.zeit.data.employee.EmployeeQuery;
import de.bradetor.mobil.zeit.data.report.ReportEditor;
import de.bradetor.mobil.zeit.data.report.ReportHelper;
import de.bradetor.mobil.zeit.ui.ActionBarActivityGA;
import de.bradetor.mobil.zeit.ui.reports.ReportOverviewActivity;
import de.bradetor.mobil.zeit.util.DriverUtil;
import de.bradetor.mobil.zeit.util.EventCategory;
import de.bradetor.mobil.zeit.util.GangSelectedEvent;

import java.lang.reflect.Field;
import java.util.LinkedList;

public class EmployeesActivity extends ActionBarActivityGA implements LoaderManager.LoaderCallbacks<Cursor>, SearchView.OnQueryTextListener,
        EmployeeAdapter.EmployeeManager {

    /**
     * Bundle key under which the selected employee ids are passed to SaveGangDialog.
     */
    public static final String REPORT_EMPLOYEES = "report_employees";
    /**
     * Bundle key that carries the search text from restartLoader to onCreateLoader.
     */
    public static final String QUERY_TEXT = "query_text";

    /**
     * Loader ids; only results of EMPLOYEE_LOADER_ID are put into the adapter.
     */
    public static final int EMPLOYEE_LOADER_ID = 0;
    public static final int GANG_LOADER_ID = 1;

    private Context ctx;
    private long reportId;
    /**
     * Ids of employees on the current report. getReportEmployees returns this same list, not a
     * copy, so changes made here and by whoever holds it are shared.
     */
    private LinkedList<Long> reportEmployees;
    private ActionBar actionBar;
    private SearchView searchView;
    private ListView livEmployees;
    private EmployeeAdapter employeeAdapter;
    /**
     * Whether the search field has focus. The focus listener sets it and onQueryTextChange reads
     * it.
     */
    private boolean hasFocus;

    public static Intent newIntent(Context ctx) {
        return new Intent(ctx, EmployeesActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_list_employees);

        ctx = this;
        reportId = ReportHelper.getReportId(ctx);
        livEmployees = findViewById(R.id.liv_employees);
        // Must follow the reportId assignment, since the query filters by that id.
        setupReportEmployees();

        DriverUtil driverUtil = new DriverUtil(ctx);
        // The adapter receives this activity as its EmployeeManager, together with the selected
        // driver id.
        employeeAdapter = new EmployeeAdapter(ctx, this, driverUtil.getSelectedDriverId());
        livEmployees.setAdapter(employeeAdapter);
        livEmployees.setFastScrollEnabled(true);

        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);

        // initLoader reuses an existing loader with the same id instead of querying again.
        // onCreateLoader ignores the id, so both ids get an employee query.
        LoaderManager.getInstance(this).initLoader(EMPLOYEE_LOADER_ID, null, EmployeesActivity.this);
        LoaderManager.getInstance(this).initLoader(GANG_LOADER_ID, null, EmployeesActivity.this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering only while resumed means handleEvent receives GangSelectedEvent only while
        // this screen is in front. onPause undoes the registration before the activity is paused.
        PDSApplication.bus.register(this);
    }

    @Override
    public void onPause() {
        PDSApplication.bus.unregister(this);       // the event bus is used for updating values in the view
        super.onPause();
    }

    private void setupReportEmployees() {
        reportEmployees = new LinkedList<>();
        // The cursor is closed once the ids are copied. A report with no employees leaves the list
        // empty.
        EmployeeCursor employeeCursor = EmployeeQuery.byReportId(reportId).execute(this);
        while(employeeCursor.moveToNext()) {
            reportEmployees.add(employeeCursor.getId());
        }
        employeeCursor.close();
    }

    /**
     * Makes the report's employees match the chosen gang. Every stored employee is added to or
     * removed from the report.
     */
    @Subscribe
    public void handleEvent(GangSelectedEvent event) {
        // The list is refilled from the gang's members, so the previous selection is replaced, not
        // merged. Example: the report had {2, 4} and the gang holds {4, 6}. The list becomes {4,
        // 6}, employees 4 and 6 are added to the report, and 2 and every other stored employee are
        // deleted from it.
        Long gangId = event.gangId;
        reportEmployees.clear();

        EmployeeCursor cursor = EmployeeQuery.byGangId(gangId).execute(ctx);
        while(cursor.moveToNext()) {
            reportEmployees.add(cursor.getId());
        }
        cursor.close();

        // Goes through all employees, not only the rows the adapter currently holds, so an
        // active search filter does not affect report membership.
        EmployeeCursor allCursor = EmployeeQuery.all().execute(ctx);
        while(allCursor.moveToNext()) {
            long employeeId = allCursor.getId();
            if(reportEmployees.contains(employeeId)) {
                ReportEditor.addToEmployee(ctx, reportId, employeeId);
            } else {
                ReportEditor.deleteFromEmployee(ctx, reportId, employeeId);
            }
        }
        allCursor.close();

        sendEvent(EventCategory.EMPLOYEE, getString(R.string.ga_action_gang_chosen));
        // Asks the list to rebind its rows so the checked states follow the new list.
        employeeAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.actionbar_add_employees, menu);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        final MenuItem searchItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setOnQueryTextListener(this);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setIconifiedByDefault(false);

        searchView.setQueryHint(getResources().getString(R.string.search_hint_employees));
        // The stored Project.Filter preference pre-fills the search text. Passing false only sets
        // the text without submitting it. Because hasFocus is still false at this point,
        // onQueryTextChange does not restart the loader either.
        SharedPreferences prefs = ctx.getSharedPreferences("App.Preferences", Context.MODE_PRIVATE);
        String filter = prefs.getString("Project.Filter", "");
        searchView.setQuery(filter, false);

        // Each time the field gains focus, a non-empty stored filter is written back into it,
        // again without submitting.
        searchView.setOnQueryTextFocusChangeListener((view, hasFocusOnQueryTextView) -> {
            hasFocus = hasFocusOnQueryTextView;
            SharedPreferences prefs1 = ctx.getSharedPreferences("App.Preferences", Context.MODE_PRIVATE);
            String filter1 = prefs1.getString("Project.Filter", "");
            if (hasFocusOnQueryTextView && (filter1 != null) && !filter1.isEmpty()) {
                searchView.setQuery(filter1, false);
            }
        });

        // getDeclaredField looks only at the runtime class of the search view. If the field is
        // missing or is not a LinearLayout, the exception is swallowed and the default background
        // stays.
        Class<?> searchViewClass = searchView.getClass();
        try {
            final Field searchField = searchViewClass.getDeclaredField("mSearchPlate");
            searchField.setAccessible(true);
            LinearLayout searchPlate = (LinearLayout) searchField.get(searchView);
            searchPlate.setBackgroundResource(R.drawable.pdscommons_textfield_search_view_holo_dark);
        } catch (Exception e) {

        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                NavUtils.navigateUpTo(this, ReportOverviewActivity.newIntent(ctx));
                return true;
            case R.id.action_gang:
                ChooseGangDialog chooseGangDialog = new ChooseGangDialog();
                chooseGangDialog.show(getSupportFragmentManager(), "fragment_tag_choose_gang_dialog");
                return true;
            case R.id.action_save:
                SaveGangDialog saveGangDialog = new SaveGangDialog();
                Bundle args = new Bundle();
                // Copied into a primitive array so it fits in the Bundle; a null entry would stay
                // 0. Example: the list [5, 9] gives {5, 9}.
                long[] savedReportEmployees = new long[reportEmployees.size()];
                for(int index = 0 ; index < reportEmployees.size() ; index++) {
                    if(reportEmployees.get(index) != null) {
                        savedReportEmployees[index] = reportEmployees.get(index);
                    }
                }
                args.putLongArray(REPORT_EMPLOYEES, savedReportEmployees);
                saveGangDialog.setArguments(args);

                saveGangDialog.show(getSupportFragmentManager(), "fragment_tag_save_gang_dialog");
                return true;
            // The search item's action view handles input itself, so a tap on the item is only
            // consumed.
            case R.id.action_search:
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    //change search query
    @Override
    public boolean onQueryTextSubmit(String filter) {
        // Restarting discards the previous employee loader and builds a new query with this text.
        restartLoader(filter);

        InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        // If no view has focus, getWindowToken is called on null, and the catch leaves the
        // keyboard as it is.
        View focus = getCurrentFocus();
        try {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
        }

        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Only clearing the field while it has focus resets the list to all employees. Text set
        // from code while the field is unfocused, and non-empty typing, leave the loader unchanged
        // until submit. Returning false lets the SearchView do its default handling.
        if (hasFocus && (newText == null || newText.isEmpty())) {
            restartLoader(null);
        }
        return false;
    }

    private void restartLoader(String filter) {
        Bundle queryArgs = new Bundle();
        // A null filter is stored as a null string, which onCreateLoader treats the same as no
        // filter.
        queryArgs.putString(QUERY_TEXT, filter);
        LoaderManager.getInstance(this).restartLoader(EMPLOYEE_LOADER_ID, queryArgs, this);
    }

    //data loader
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String queryText = null;
        if (args != null) {
            queryText = args.getString(QUERY_TEXT);
        }
        // Example: the text "mei" binds "%mei%" to both placeholders as selection arguments. This
        // matches rows whose last or first name contains it, sorted by last name. A null or empty
        // text returns all employees.
        if (queryText != null && !queryText.isEmpty()) {
            StringBuilder builder = new StringBuilder();
            String[] selectionParams = new String[]{"%" + queryText + "%", "%" + queryText + "%"};
            builder.append("( lastname LIKE ? )");
            builder.append(" OR ");
            builder.append("( firstname LIKE ? )");
            return EmployeeQuery.all().appendWhere(builder.toString(), selectionParams).orderBy("lastname").createLoader(ctx);
        } else {
            return EmployeeQuery.all().orderBy("lastname").createLoader(ctx);
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Only the employee loader's cursor reaches the adapter; a finished gang loader is
        // ignored.
        if (loader.getId() == EMPLOYEE_LOADER_ID) {
            employeeAdapter.swapCursor(data);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's cursor reference before the loader closes that cursor.
        if (loader.getId() == EMPLOYEE_LOADER_ID) {
            employeeAdapter.swapCursor(null);
        }
    }

    @Override
    public LinkedList<Long> getReportEmployees() {
        return reportEmployees;
    }

    @Override
    public void updateReportButton() {
        // no-op
    }

    @Override
    public void employeeSelected(Employee employee) {
        // no-op
    }

}
