/*
 * Lets the user pick one employee from a searchable list and returns that employee to the calling
 * activity as a result extra named "Employee". Before the list loads, the ids of the employees
 * already on the current report are read once into reportEmployees, which the adapter reads
 * through the EmployeeManager interface. Search text goes through restartLoader to onCreateLoader,
 * which builds either the full list sorted by last name or a LIKE filter on last name or first
 * name. The activity listens on the application bus only between onResume and onPause.
 */
package de.bradetor.mobil.zeit.ui.nfc;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import de.bradetor.mobil.zeit.PDSApplication;
import de.bradetor.mobil.zeit.R;
import de.bradetor.mobil.zeit.data.employee.Employee;
import de.bradetor.mobil.zeit.data.employee.EmployeeCursor;
import de.bradetor.mobil.zeit.data.employee.EmployeeQuery;
import de.bradetor.mobil.zeit.data.report.ReportHelper;
import de.bradetor.mobil.zeit.ui.ActionBarActivityGA;
import de.bradetor.mobil.zeit.ui.employees.EmployeeAdapter;
import de.bradetor.mobil.zeit.util.DriverUtil;

import java.lang.reflect.Field;
import java.util.LinkedList;

public class EmployeeActivity extends ActionBarActivityGA implements LoaderManager.LoaderCallbacks<Cursor>, SearchView.OnQueryTextListener, EmployeeAdapter.EmployeeManager {

    public static final int EMPLOYEE_LOADER_ID = 0;
    public static final int GANG_LOADER_ID = 1;
    /**
     * Bundle key that carries the search text from restartLoader to onCreateLoader.
     */
    public static final String QUERY_TEXT = "query_text";
    public static final String REPORT_EMPLOYEES = "report_employees";

    private EmployeeAdapter employeeAdapter;
    private ListView livEmployees;
    private SearchView searchView;
    /**
     * Tracks focus on the search field. onQueryTextChange uses it so that empty text reloads the
     * full list only while the user is in the field.
     */
    private boolean hasFocus;

    private ActionBar actionBar;

    /**
     * Filled once in onCreate and returned by reference through getReportEmployees.
     */
    private LinkedList<Long> reportEmployees;
    private long reportId;

    private Context ctx;

    public static Intent newIntent(Context context)
    {
        return new Intent(context, EmployeeActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_list_employees);
        this.ctx = this;

        // Must be set before setupReportEmployees, which queries employees by this id.
        reportId = ReportHelper.getReportId(ctx);

        livEmployees = findViewById(R.id.liv_employees);
        setupReportEmployees();

        employeeAdapter = new EmployeeAdapter(ctx, EmployeeActivity.this, new DriverUtil(ctx).getSelectedDriverId(), true);

        livEmployees.setAdapter(employeeAdapter);
        livEmployees.setFastScrollEnabled(true);

        actionBar = getSupportActionBar();

        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);

        LoaderManager.getInstance(this).initLoader(EMPLOYEE_LOADER_ID, null, this);
        // onCreateLoader ignores the id, so both loaders start with the same unfiltered query.
        LoaderManager.getInstance(this).initLoader(GANG_LOADER_ID, null, this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Paired with the unregister in onPause, so bus events arrive only while the activity is
        // in the foreground.
        PDSApplication.bus.register(this);
    }

    @Override
    public void onPause() {
        PDSApplication.bus.unregister(this);

        super.onPause();
    }

    private void setupReportEmployees() {
        reportEmployees = new LinkedList<Long>();

        // The cursor is read once and closed here.
        EmployeeCursor employees = EmployeeQuery.byReportId(reportId).execute(EmployeeActivity.this);
        while (employees.moveToNext()) {
            reportEmployees.add(employees.getId());
        }
        employees.close();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.actionbar_select_employee, menu);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchMenuItem = menu.findItem(R.id.action_search);

        searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
        searchView.setOnQueryTextListener(this);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setIconifiedByDefault(false);
        searchView.setQueryHint(getResources().getString(R.string.search_hint_employees));

        // Pre-fills the saved "Project.Filter" text. The false argument only prevents a submit.
        // The text change still reaches onQueryTextChange, which filters the list if the text is
        // longer than two characters.
        searchView.setQuery(ctx.getSharedPreferences("App.Preferences",MODE_PRIVATE).getString("Project.Filter", ""),false);
        // Each time the field gains focus, the saved filter is put back if one is stored.
        searchView.setOnQueryTextFocusChangeListener((v, b) -> {
            hasFocus = b;

            String filter = ctx.getSharedPreferences("App.Preferences",MODE_PRIVATE).getString("Project.Filter", "");

            if( b && filter!=null && !filter.isEmpty()) {
                searchView.setQuery(filter, false);
            }
        });

        // Reflection on the private mSearchPlate field restyles the search box background. If the
        // field is absent, the exception is ignored and the default look stays.
        Class<?> searchClazz =  searchView.getClass();
        try {
            Field mSearchPlate = searchClazz.getDeclaredField("mSearchPlate");
            mSearchPlate.setAccessible(true);
            LinearLayout layoutSearchView = (LinearLayout) mSearchPlate.get(searchView);
            layoutSearchView.setBackgroundResource(R.drawable.pdscommons_textfield_search_view_holo_dark);

        } catch (Exception e) {

        }


        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The search item is handled by its own action view, so selecting it is only consumed
            // here.
            case R.id.action_search:
                return true;

            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {

        // Submitting filters with any text length, unlike onQueryTextChange, which needs at least
        // three characters.
        restartLoader(query);
        /* Nach dem suchen die innere Tastatur ausblenden */
        InputMethodManager inputManager = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        try{
            // If no view has focus, getCurrentFocus returns null and the exception is swallowed,
            // so the keyboard simply stays open.
            inputManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);	// Tastatur ausblenden
        }catch(Exception ex ) { }
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Clearing the field while it has focus restores the full list. Typing "ab" changes
        // nothing, while "abc" filters. Returning false lets the SearchView apply its default
        // handling.
        if (hasFocus && (newText == null || newText.isEmpty())) {
            this.restartLoader(null);
        }
        if (newText != null && !newText.isEmpty() && newText.length() > 2) {
            this.restartLoader(newText);
        }
        return false;
    }

    private void restartLoader(String filter) {

        Bundle args = new Bundle();
        // A null filter makes onCreateLoader fall back to the full list.
        args.putString(QUERY_TEXT, filter);

        // restartLoader drops the current employee loader and builds a new one from these args.
        // The gang loader is left alone.
        LoaderManager.getInstance(this).restartLoader(EMPLOYEE_LOADER_ID, args, this);
    }

    @Override
    public androidx.loader.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {

        String queryText = null;

        if (args != null) {
            queryText = args.getString(QUERY_TEXT);
        }

        if (queryText == null || queryText.isEmpty()) {

            return EmployeeQuery.all()
                    .orderBy("lastname")
                    .createLoader(ctx);
        } else {

            // Wrapping the text in % matches it anywhere in the name; for example "mei" becomes
            // "%mei%" and matches any name that contains it.
            String querys = "%" + queryText + "%";
            StringBuilder where = new StringBuilder();
            // One bind value for each of the two "?" placeholders, the last-name test and the
            // first-name test.
            final String[] filter = { querys, querys };
            where.append("( ")
                    .append("lastname")
                    .append(" LIKE ?")
                    .append(" )");
            where.append(" OR ");
            where.append("( ")
                    .append("firstname")
                    .append(" LIKE ?")
                    .append(" )");

            return EmployeeQuery.all()
                    .appendWhere(where.toString(), filter)
                    .orderBy("lastname")
                    .createLoader(ctx);
        }
    }

    @Override
    public void onLoadFinished(androidx.loader.content.Loader<Cursor> loader, Cursor cursor) {
        // Only the employee loader's cursor is passed to the adapter; cursors delivered for the
        // gang loader id are not shown.
        if (loader.getId() == EMPLOYEE_LOADER_ID) {
            employeeAdapter.swapCursor(cursor);
        }
    }

    @Override
    public void onLoaderReset(androidx.loader.content.Loader<Cursor> loader) {
        // Releases the adapter's cursor when either loader is reset.
        employeeAdapter.swapCursor(null);
    }


    @Override
    public LinkedList<Long> getReportEmployees() {

        return reportEmployees;
    }

    @Override
    public void employeeSelected(Employee employee) {

        Intent intent = new Intent();

        // The caller reads the chosen employee from the "Employee" extra of the RESULT_OK intent.
        intent.putExtra("Employee", employee.getParcelableInstance());

        setResult(Activity.RESULT_OK,intent);
        finish();
    }

    @Override
    public void updateReportButton() {

    }
}
