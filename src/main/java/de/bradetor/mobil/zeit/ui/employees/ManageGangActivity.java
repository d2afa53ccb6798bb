/*
 * Creates, edits or deletes a gang, meaning its title and which employees belong to it. The gang
 * id comes from the intent, and -1 means a new gang. Members are read once into gangEmployees, the
 * checkboxes of the inner EmployeeAdapter add and remove ids in that list, and save writes the
 * title and membership back. Membership changes stay in memory until a successful save, while
 * delete removes a saved gang at once. The employee list comes from a loader, optionally narrowed
 * by a name search, and is sorted by last name so the AlphabetIndexer behind fast scrolling can
 * find its sections.
 */
package de.bradetor.mobil.zeit.ui.employees;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AlphabetIndexer;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.core.app.NavUtils;
import androidx.core.view.MenuItemCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import de.velvorio.ms.util.microwave.rt.ResourceCursorAdapter;
import de.bradetor.mobil.zeit.R;
import de.bradetor.mobil.zeit.data.employee.Employee;
import de.bradetor.mobil.zeit.data.employee.EmployeeCursor;
import de.bradetor.mobil.zeit.data.employee.EmployeeEditor;
import de.bradetor.mobil.zeit.data.employee.EmployeeQuery;
import de.bradetor.mobil.zeit.data.gang.GangCursor;
import de.bradetor.mobil.zeit.data.gang.GangEditor;
import de.bradetor.mobil.zeit.data.gang.GangQuery;
import de.bradetor.mobil.zeit.ui.ActionBarActivityGA;
import de.bradetor.mobil.zeit.util.Capabilities;
import de.bradetor.mobil.zeit.util.DriverUtil;
import de.bradetor.mobil.zeit.util.EventCategory;

import java.lang.reflect.Field;
import java.util.LinkedList;

public class ManageGangActivity extends ActionBarActivityGA implements LoaderManager.LoaderCallbacks<Cursor>, SearchView.OnQueryTextListener {

    /**
     * Intent extra key for the gang id; when it is absent, INVALID_ID is used.
     */
    public static final String GANG_ID = "gang_id";
    public static final String QUERY_TEXT = "query_text";

    private static final int INVALID_ID = -1;

    private Context ctx;
    /**
     * Server id of the logged-in user, read from App.UserId. It is used to preselect that user's
     * employee for a new gang and, in bindView, to lock that user's checkbox.
     */
    private String userId;
    private long gangId;
    private String gangTitle;
    /**
     * Ids of the checked employees, shared by bindView, the checkbox listener and save.
     */
    private LinkedList<Long> gangEmployees;
    private ActionBar actionBar;
    private EditText etxGang;
    private ListView livEmployees;
    private EmployeeAdapter employeeAdapter;
    private SearchView searchView;
    /**
     * Whether the search field has focus, kept by its focus listener for onQueryTextChange.
     */
    private boolean hasFocus;

    public static Intent newIntent(Context ctx) {
        return newIntent(ctx, INVALID_ID);
    }

    public static Intent newIntent(Context ctx, long gangId) {
        Intent intent = new Intent(ctx, ManageGangActivity.class);
        Bundle args = new Bundle();
        args.putLong(GANG_ID, gangId);
        intent.putExtras(args);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_manage_gang);

        ctx = this;
        SharedPreferences prefs = getSharedPreferences("App.Preferences", Context.MODE_PRIVATE);
        userId = prefs.getString("App.UserId", "");

        etxGang = findViewById(R.id.etx_gang);
        livEmployees = findViewById(R.id.liv_employees);

        etxGang.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any edit clears the error that save shows for an empty title.
                etxGang.setError(null);
            }
        });

        Intent intent = getIntent();
        gangId = intent.getLongExtra(GANG_ID, INVALID_ID);
        // Runs after gangId is read, because it decides from that id whether to load members or
        // preselect the user.
        setupGangEmployees();

        // For a new gang the query finds no row, so the title field stays empty.
        GangCursor cursor = GangQuery.byId(gangId).execute(this);
        if (cursor.moveToFirst()) {
            gangTitle = cursor.getTitle();
            etxGang.setText(gangTitle);
        }
        cursor.close();

        // The inner adapter reads ctx, userId and gangEmployees, so it must be created after they
        // are set.
        employeeAdapter = new EmployeeAdapter();
        livEmployees.setAdapter(employeeAdapter);
        livEmployees.setFastScrollEnabled(true);

        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);

        LoaderManager.getInstance(this).initLoader(0, null, this);
    }

    private boolean save() {
        // The title is trimmed, so one made only of spaces counts as missing and the screen stays
        // open.
        final String gangTitle = etxGang.getText().toString().trim();
        if (gangTitle.isEmpty()) {
            etxGang.setError("Bezeichnung fehlt");
            return false;
        }

        GangEditor editor = null;
        if (gangId == INVALID_ID) {
            editor = GangEditor.create();
        } else {
            editor = GangEditor.update(gangId);
        }
        // The id returned by commit becomes gangId, which the relation rows below and a later
        // delete then use.
        gangId = editor.setTitle(gangTitle).commit(ctx);
        sendEvent(EventCategory.GANG_MANAGEMENT, getString(R.string.ga_action_gang_added_or_updated));

        //the information of the relation-table are always fully deleted and inserted again
        EmployeeCursor oldGangEmployees = EmployeeQuery.byGangId(gangId).execute(this);
        while (oldGangEmployees.moveToNext()) {
            EmployeeEditor.deleteFromGang(this, oldGangEmployees, gangId);
        }
        oldGangEmployees.close();

        for(long id : gangEmployees) {
            EmployeeEditor.addToGang(this, id, gangId);
        }
        return true;
    }

    private void setupGangEmployees() {
        gangEmployees = new LinkedList<>();
        if (gangId != INVALID_ID) {
            EmployeeCursor employeeCursor = EmployeeQuery.byGangId(gangId).execute(this);
            while (employeeCursor.moveToNext()) {
                gangEmployees.add(employeeCursor.getId());
            }
            employeeCursor.close();
        } else {
            // For a new gang, the first employee whose server id equals the user id is
            // preselected. With no match the list starts empty.
            EmployeeCursor employeeCursor = EmployeeQuery.byServerId(userId).execute(this);
            if (employeeCursor.moveToFirst()) {
                gangEmployees.add(employeeCursor.getId());
            }
            employeeCursor.close();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.actionbar_manage_gang, menu);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        final MenuItem searchItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setOnQueryTextListener(this);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setIconifiedByDefault(false);

        searchView.setQueryHint(getResources().getString(R.string.search_hint_employees));
        SharedPreferences prefs = ctx.getSharedPreferences("App.Preferences", Context.MODE_PRIVATE);
        String filter = prefs.getString("Project.Filter", "");
        // Sets the stored filter without submitting it; hasFocus is still false here, so
        // onQueryTextChange does not reload.
        searchView.setQuery(filter, false);

        // Each time the field gains focus, a non-empty stored filter is written back into it
        // without submitting.
        searchView.setOnQueryTextFocusChangeListener((view, hasFocusOnQueryTextView) -> {
            hasFocus = hasFocusOnQueryTextView;
            SharedPreferences prefs1 = ctx.getSharedPreferences("App.Preferences", Context.MODE_PRIVATE);
            String filter1 = prefs1.getString("Project.Filter", "");
            if (hasFocusOnQueryTextView && (filter1 != null) && !filter1.isEmpty()) {
                searchView.setQuery(filter1, false);
            }
        });

        // If the runtime class lacks this field or it is not a LinearLayout, the exception is
        // swallowed and the default background stays.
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
            case R.id.action_save:
                // Finishes only after a successful save, so a missing title keeps the screen open
                // with its error.
                if (save()) {
                    finish();
                }
                return true;
            case android.R.id.home:
                NavUtils.navigateUpTo(this, GangListActivity.newIntent(ctx));
                return true;
            case R.id.actionbar_delete:
                // An unsaved gang has nothing stored, so only the screen is closed.
                if(gangId != INVALID_ID) {
                    GangEditor.delete(ctx, gangId);
                }
                finish();
                return true;
            case R.id.actionbar_delete_cancel:
            // The entries that open or cancel the delete menu need no action of their own.
            case R.id.actionbar_delete_menu:
                return true;
            case R.id.action_search:
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    //change search query
    @Override
    public boolean onQueryTextSubmit(String filter) {
        // Restarts loader 0 with the text; the keyboard is then hidden if a focused view exists,
        // otherwise the catch skips that.
        restartLoader(filter);

        InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = getCurrentFocus();
        try {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
        }

        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Only clearing the focused field reloads all employees; returning false keeps the
        // SearchView's default handling.
        if (hasFocus && (newText == null || newText.isEmpty())) {
            restartLoader(null);
        }
        return false;
    }

    private void restartLoader(String filter) {
        Bundle queryArgs = new Bundle();
        queryArgs.putString(QUERY_TEXT, filter);
        LoaderManager.getInstance(this).restartLoader(0, queryArgs, this);
    }

    //data loader
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String queryText = null;
        if (args != null) {
            queryText = args.getString(QUERY_TEXT);
        }
        // Example: "mei" binds "%mei%" to both placeholders, matching last or first names that
        // contain it. A null or empty text lists all employees, always sorted by last name.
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
        // This screen has a single loader, so no id check is needed.
        employeeAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        employeeAdapter.swapCursor(null);
    }

    public class EmployeeAdapter extends ResourceCursorAdapter<Employee> implements SectionIndexer {

        /**
         * Starts with no cursor and is rebuilt in swapCursor for each new cursor. It indexes the
         * lastname column with one section for a space and one for each letter A to Z, and relies
         * on the rows being sorted by last name, as onCreateLoader does.
         */
        private AlphabetIndexer alphaIndexer;
        /**
         * Id of the selected driver, read once; the matching row gets a suffix on its label.
         */
        private final long driverId;

        public EmployeeAdapter() {
            super(ctx, R.layout.employee_entry_w_checkbox);

            DriverUtil driverUtil = new DriverUtil(ctx);
            this.driverId = driverUtil.getSelectedDriverId();
            this.alphaIndexer = new AlphabetIndexer(null, 0, " ABCDEFGHIJKLMNOPQRSTUVWXYZ");
        }

        @Override
        public void bindView(View view, Context context, Employee employee) {
            CheckBox checkBox = view.findViewById(R.id.checkbox);
            // Other employees stay enabled, including the user's own row once NEW_EMPLOYEE_KEYS is
            // supported.
            if (!Capabilities.NEW_EMPLOYEE_KEYS.isSupported() &&
                    userId.equals(employee.getServerId())) {    // current user cannot be removed from a gang
                checkBox.setEnabled(false);
            } else {
                checkBox.setEnabled(true);
            }
            // Shows the last name, a comma, then the first name.
            String text = String.format("%s, %s", employee.getLastname(), employee.getFirstname());
            if(driverId == employee.getId()) {
                text += " (Fahrer)";
            }
            checkBox.setText(text);

            // The listener is detached before the checked state is set. Otherwise a recycled row's
            // checkbox would report the change for the newly bound employee and alter
            // gangEmployees without a tap.
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setChecked(gangEmployees.contains(employee.getId()));
            checkBox.setOnCheckedChangeListener(onCheckboxChanged);
        }

        @Override
        public Object[] getSections() {
            return alphaIndexer.getSections();
        }

        @Override
        public int getPositionForSection(int sectionIndex) {
            return alphaIndexer.getPositionForSection(sectionIndex);
        }

        @Override
        public int getSectionForPosition(int position) {
            return alphaIndexer.getSectionForPosition(position);
        }

        @Override
        public Cursor swapCursor(Cursor cursor) {
            // A null cursor keeps the previous indexer.
            if (cursor != null) {
                alphaIndexer = new AlphabetIndexer(cursor, cursor.getColumnIndex("lastname"), " ABCDEFGHIJKLMNOPQRSTUVWXYZ");
            }
            return super.swapCursor(cursor);
        }

        private CompoundButton.OnCheckedChangeListener onCheckboxChanged = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton checkBoxView, boolean checked) {
                // getIdByView maps the toggled checkbox back to its employee id. The long is
                // boxed, so remove uses the object overload and drops that id rather than an
                // index.
                long employeeId = getIdByView(checkBoxView);
                if (checked) {
                    gangEmployees.add(employeeId);
                } else {
                    gangEmployees.remove(employeeId);
                }
            }
        };
    }

}
