package de.bradetor.mobil.zeit.ui.onsite;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import de.velvorio.ms.util.microwave.rt.Query;
import de.bradetor.mobil.commons.utils.nfc.MitarbeiterZeitNFCTag;
import de.bradetor.mobil.zeit.PDSApplication;
import de.bradetor.mobil.zeit.R;
import de.bradetor.mobil.zeit.data.employee.Employee;
import de.bradetor.mobil.zeit.data.employee.EmployeeCursor;
import de.bradetor.mobil.zeit.data.employee.EmployeeQuery;
import de.bradetor.mobil.zeit.data.enums.ReportType;
import de.bradetor.mobil.zeit.data.project.Project;
import de.bradetor.mobil.zeit.data.project.ProjectCursor;
import de.bradetor.mobil.zeit.data.project.ProjectQuery;
import de.bradetor.mobil.zeit.data.report.Report;
import de.bradetor.mobil.zeit.data.report.ReportEditor;
import de.bradetor.mobil.zeit.data.report.ReportHelper;
import de.bradetor.mobil.zeit.data.report.ReportParcelable;
import de.bradetor.mobil.zeit.data.reporttext.ReportText;
import de.bradetor.mobil.zeit.data.reporttext.ReportTextQuery;
import de.bradetor.mobil.zeit.manager.NFCManager;
import de.bradetor.mobil.zeit.ui.ActionBarActivityGA;
import de.bradetor.mobil.zeit.ui.SettingsActivity;
import de.bradetor.mobil.zeit.ui.employees.EmployeeAdapter;
import de.bradetor.mobil.zeit.ui.nfc.NFCReportHelper;
import de.bradetor.mobil.zeit.ui.projects.LocationFragment;
import de.bradetor.mobil.zeit.ui.projects.ProjectAdapter;
import de.bradetor.mobil.zeit.ui.reports.DatetimeSettingActivity;
import de.bradetor.mobil.zeit.ui.reports.ReportTextAdapter;
import de.bradetor.mobil.zeit.util.BookingValidator;
import de.bradetor.mobil.zeit.util.DriverUtil;
import de.bradetor.mobil.zeit.util.EventCategory;
import de.bradetor.mobil.zeit.util.TimeTicker;
import de.bradetor.mobil.zeit.util.TimeUtil;

import java.util.Date;
import java.util.LinkedList;

public class OnSiteReportActivity extends ActionBarActivityGA implements LoaderManager.LoaderCallbacks<Cursor>, EmployeeAdapter.EmployeeManager {

	/**
	 * Loader ids only need to be distinct from each other within this activity's LoaderManager.
	 */
	public static final int REPORT_TEXT_LOADER_ID = 11111;
	public static final int PROJECT_LOADER_ID = 22222;
	public static final int EMPLOYEE_LOADER_ID = 33333;
	private static final String NFC_TAG_READ = "NFC_TAG_READ";
	private static final String QUERY_TEXT = "queryText";

	private Context ctx;

	private TextView txtTime, txtDate;
	private View datetime;
	// selected from report texts
	private ReportType lastSelectedType;
	private ListView livReportTexts, livProjects, livEmployees;
	// BEGIN search related stuff
	private EditText editQuery;
	private ImageView btnClearSearch;
	private LinearLayout llSearchLayout;
	private ActionBar actionBar;
	// selected employees
	private LinkedList<Long> reportEmployees;
	private Button btnReport;
	// BEGIN Adapter, ids, loader id
	private long reportId;
	// for booking validation
	private BookingValidator bookingValidator;
	private ReportTextAdapter reportTextAdapter;
	private ProjectAdapter projectAdapter;
	private EmployeeAdapter employeeAdapter;
	// END Adapter, ids, loader id
	// NFC tag of the employee to book for; the activity finishes after one booking
	private MitarbeiterZeitNFCTag nfcTag;
	private boolean singleBooking = false;
	/**
	 * The time ticker. Ticking time...
	 */
	private TimeTicker ticker;
	private NFCManager nfcManager;

	private boolean searchActive;

	private LocationFragment locationFragment;

	/**
	 * Creates an intent to start this activity.
	 *
	 * @param context The Context in which the new Activity will be started.
	 * @return An intent for {@link OnSiteReportActivity} with no extras.
	 */
	public static Intent newIntent(Context context) {
		return new Intent(context, OnSiteReportActivity.class);
	}

	/**
	 * Creates an intent to start this activity.
	 *
	 * @param context The Context in which the new Activity will be started.
	 * @param tag     The tag data for the new instance.
	 * @return An intent for {@link OnSiteReportActivity} with the tag data in the
	 * Intent.
	 */
	public static Intent newIntent(Context context, MitarbeiterZeitNFCTag tag) {
		Intent intent = new Intent(context, OnSiteReportActivity.class);
		intent.putExtra(NFC_TAG_READ, tag);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_on_site_report);
		ctx = this;

		reportId = ReportHelper.getReportId(ctx);

		// inflate widgets
		datetime = findViewById(R.id.datetime_clickbg);
		txtTime = (TextView) findViewById(R.id.txt_time);
		txtDate = (TextView) findViewById(R.id.txt_date);
		livReportTexts = (ListView) findViewById(R.id.liv_report_texts);
		livProjects = (ListView) findViewById(R.id.liv_projects);
		livEmployees = (ListView) findViewById(R.id.liv_employees);
		llSearchLayout = (LinearLayout) findViewById(R.id.search_layout);
		btnReport = (Button) findViewById(R.id.btn_report);

		// BEGIN header search
		btnClearSearch = (ImageView) findViewById(R.id.btn_clear_search);
		editQuery = (EditText) findViewById(R.id.edit_query);
		btnClearSearch.setOnClickListener(view -> editQuery.setText(""));
		// END

		// booking validator
		bookingValidator = new BookingValidator(this);

		// create the adapters and set to this
		reportTextAdapter = new ReportTextAdapter(this);
		livReportTexts.setAdapter(reportTextAdapter);
		// The selection is saved to the draft first; the report is then re-read and the list
		// re-checked from the stored value.
		livReportTexts.setOnItemClickListener((adapterView, view, position, id) -> {
			String serverId = reportTextAdapter.getItemByView(view).getServerId();
			// save type for later
			lastSelectedType = reportTextAdapter.getItemByView(view).getType();
			// save as draft
			ReportHelper.getReportEditor(OnSiteReportActivity.this)
					.setReportTextServerId(serverId)
					.commit(OnSiteReportActivity.this);

			selectReportText(ReportHelper.getReport(ctx));
		});

		// set the ProjectAdapter and set to this
		projectAdapter = new ProjectOnSiteAdapter(this);
		livProjects.setAdapter(projectAdapter);
		livProjects.setOnItemClickListener((adapterView, view, position, id) -> {
			// save as draft
			Project item = projectAdapter.getItemByView(view);

			ReportHelper.getReportEditor(OnSiteReportActivity.this)
					.setProjectServerId(item.getServerId())
					.commit(OnSiteReportActivity.this);

			selectProject(ReportHelper.getReport(ctx));
		});

		// create employee adapter
		employeeAdapter = new EmployeeAdapter(ctx, this, DriverUtil.NOBODY_ID);
		setupReportEmployees();
		livEmployees.setAdapter(employeeAdapter);
		livEmployees.setFastScrollEnabled(true);

		btnReport.setOnClickListener(view -> {
			// For an NFC booking the report is created for the tag's employee with the selected
			// report text, or "" when there is no draft. The activity then closes after this one
			// booking. Otherwise the screen stays open for the next booking.
			if (singleBooking) {
				ReportParcelable r = ReportHelper.getReport(ctx);
				NFCReportHelper.getInstance()
						.justCreateNewLastReport(nfcTag,
								r != null ? r.getReportTextServerId() : "",
								lastSelectedType);
				cleanUp();
				finish();
			} else {
				cleanUp();
			}
		});

		ticker = new TimeTicker() {
			@Override
			public void tick(Date time) {
				setTimeAndDate(time);
			}
		};

		if (deviceAllowsManualTimeRecordings()) {
			datetime.setOnClickListener(view -> startActivity(DatetimeSettingActivity.newIntent(OnSiteReportActivity.this)));
		} else {
			datetime.setEnabled(false);
		}

		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayShowTitleEnabled(true);

		// get location just now
		locationFragment = LocationFragment.getInstance(this);

		// check, if an employee should be assigned
		if (getIntent().getExtras() != null) {
			this.nfcTag = getIntent().getParcelableExtra(NFC_TAG_READ);
			if (nfcTag != null) {
				singleBooking = true;
				TextView txtNfcEmployee = (TextView) findViewById(R.id.txt_single_employee);
				txtNfcEmployee.setVisibility(View.VISIBLE);
				txtNfcEmployee.setText(String.format("%s, %s", nfcTag.getName(), nfcTag.getFirstname()));

				// INVISIBLE rather than GONE, so the list still takes up its space in the layout.
				livEmployees.setVisibility(View.INVISIBLE);

				// The tag can allow manual time entry even when the device does not. If the tag
				// does not allow it, the device setting applied above stays in force.
				if (nfcTag.isAllowManualTimeRecording()) {
					datetime.setEnabled(true);
					datetime.setOnClickListener(view -> startActivity(DatetimeSettingActivity.newIntent(this)));
				} else {
					if (!deviceAllowsManualTimeRecordings())
						datetime.setEnabled(false);
				}
			}
		}

		// query text watcher
		editQuery.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int i, int i2, int i3) {
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
				String query = charSequence.toString();
				Bundle b = new Bundle();
				b.putString(QUERY_TEXT, query);
				// on empty query restore original loader
				if (charSequence.toString().isEmpty()) {
					LoaderManager.getInstance(OnSiteReportActivity.this).restartLoader(PROJECT_LOADER_ID, null, OnSiteReportActivity.this);
					btnClearSearch.setImageResource(R.drawable.ic_search);
				} else {
					btnClearSearch.setImageResource(R.drawable.ic_clear);
				}
				if (!charSequence.toString().isEmpty()) {
					LoaderManager.getInstance(OnSiteReportActivity.this).restartLoader(PROJECT_LOADER_ID, b, OnSiteReportActivity.this);
					searchActive = true;
					// needed for correct validation
					bookingValidator.setProject(null);
					selectProject(ReportHelper.getReport(ctx));
				} else {
					searchActive = false;
				}
			}

			@Override
			public void afterTextChanged(Editable editable) {
			}
		});

		nfcManager = NFCManager.getManagerForActivity(this);
	}

	private boolean deviceAllowsManualTimeRecordings() {
		SharedPreferences sp = getSharedPreferences("App.Preferences", Context.MODE_PRIVATE);
		return sp.getBoolean("App.AllowManualTimeRecording", false);
	}

	private void cleanUp() {
		// now set the report fix
		ReportHelper.endCurrentReport(this, locationFragment.getLocation(), nfcTag);
		sendEvent(EventCategory.REPORT_ON_SITE, getString(R.string.ga_action_report_set));

		// draft begins!
		ReportHelper.beginNewReport(this);
		Report r = ReportHelper.getReport(ctx);
		ticker.setEnabled(true);
		livReportTexts.clearChoices();
		livProjects.clearChoices();
		reportEmployees.clear();
		// re-initialize report text and projects
		selectReportText(r);
		selectProject(r);
		employeeAdapter.notifyDataSetChanged();
	}

	/**
	 * Sets the time and date text based on the given Date.
	 *
	 * @param time The time and date to display.
	 */
	private void setTimeAndDate(Date time) {
		txtTime.setText(TimeUtil.TIME_FMT.format(time));
		txtDate.setText(TimeUtil.DATE_FMT.format(time));
	}

	@Override
	public void onResume() {
		super.onResume();

		if (ReportHelper.getReportId(this) == ReportHelper.INVALID_ID) {
			ReportHelper.beginNewReport(this);
		}

		// All three loaders are restarted on every resume so that changes made elsewhere, such as
		// in DatetimeSettingActivity, are shown. Bus and ticker registration here are paired with
		// the unregistration in onPause.
		ticker.register(this);
		// load report texts
		LoaderManager.getInstance(this).restartLoader(REPORT_TEXT_LOADER_ID, null, this);
		// load projects
		LoaderManager.getInstance(this).restartLoader(PROJECT_LOADER_ID, null, this);
		// load employees
		LoaderManager.getInstance(this).restartLoader(EMPLOYEE_LOADER_ID, null, this);

		PDSApplication.bus.register(this);
	}

	@Override
	public void onPause() {
		PDSApplication.bus.unregister(this);
		ticker.unregister(this);

		super.onPause();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.actionbar_report_overview, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			default:
				return super.onOptionsItemSelected(item);
			case R.id.action_imprint:
				startActivity(SettingsActivity.newIntent(this));
				return true;
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
		switch (id) {
			case REPORT_TEXT_LOADER_ID: {
				// report text loader
				return ReportTextQuery.all()
						.orderBy("type, title")
						.createLoader(this);
			}
			// A missing bundle or a missing query key loads all projects.
			case PROJECT_LOADER_ID: {
				String queryText = null;
				if (bundle != null) {
					queryText = bundle.getString(QUERY_TEXT);
				}
				if (queryText != null) {
					return createProjectQuery(queryText).createLoader(this);
				} else {
					return ProjectQuery.all().createLoader(this);
				}
			}
			case EMPLOYEE_LOADER_ID: {
				return EmployeeQuery.all()
						.orderBy("lastname")
						.createLoader(this);
			}
			default:
				return null;
		}
	}

	/**
	 * Builds one LIKE clause per column, joined by OR, so a project matches if any of the six
	 * columns contains the text. For "abc" the selection is "( title LIKE ? ) OR ... OR (
	 * addressCity LIKE ? )" with six arguments, each "%abc%". Only the user text is passed as a
	 * bound argument; the column names come from the fixed array.
	 */
	private Query<ProjectCursor> createProjectQuery(String queryText) {
		Query<ProjectCursor> query = ProjectQuery.all();
		String[] queryTexts = new String[]{
				"title",
				"projectNumber",
				"number",
				"addressName",
				"addressStreet",
				"addressCity"
		};
		StringBuilder selections = new StringBuilder();
		String[] queries = new String[queryTexts.length];
		for (int i = 0; i < queryTexts.length; i++) {
			selections.append("( " + queryTexts[i] + " LIKE ? )");
			if (i < queryTexts.length - 1) {
				selections.append(" OR ");
			}
			queries[i] = "%" + queryText + "%";
		}
		query.appendWhere(selections.toString(), queries);
		return query;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		Report report = ReportHelper.getReport(this);
		if (cursor != null) {
			// based on loader get cursor to adapter
			switch (loader.getId()) {
				case REPORT_TEXT_LOADER_ID:
					reportTextAdapter.swapCursor(cursor);

					if (report != null) {
						selectReportText(report);

						// set field time or set on site current
						Date d = report.getDate();
						// A report date of 0 means no fixed time was set, so the live ticker
						// drives the display. Any other value is shown as stored, and the ticker
						// is stopped so it does not overwrite it.
						if (d.getTime() == 0) {
							ticker.setEnabled(true);
						} else {
							ticker.setEnabled(false);
							setTimeAndDate(d);
						}
					}
					break;
				case PROJECT_LOADER_ID:
					projectAdapter.swapCursor(cursor);

					// if there is only one project and no search is active,
					// hide project list and search field
					if (cursor.getCount() == 1 && !searchActive) {
						livProjects.setVisibility(View.GONE);
						llSearchLayout.setVisibility(View.GONE);

						// set the only project as action bar title
						if (cursor.moveToFirst()) {
							// The cast relies on the project loader's cursor also being a Project
							// positioned on the current row.
							actionBar.setTitle(((Project) cursor).getTitle());
							actionBar.setSubtitle(((Project) cursor).getNumber());
							// direct change in DB
							// since we know we have a unique project here
							ReportEditor.update(ReportHelper.getReportId(ctx))
									.setProjectServerId(((Project) cursor).getServerId())
									.commit(ctx);

							bookingValidator.setProject(((Project) cursor).getParcelableInstance());
						}
					} else {
						llSearchLayout.setVisibility(View.VISIBLE);
						livProjects.setVisibility(View.VISIBLE);
						actionBar.setTitle("");
						actionBar.setSubtitle("");
					}

					if (report != null) {
						// prefer the default project for NFC bookings
						if (getIntent().hasExtra(NFC_TAG_READ)
								&& getIntent().getParcelableExtra(NFC_TAG_READ) != null) {
							SharedPreferences sp = getSharedPreferences("App.Preferences", Context.MODE_PRIVATE);
							String serverId = sp.getString("PREF_NFC_DEFAULT_VORGANG_ID", "");
							if (!"".equals(serverId)) {
								// direct change
								report.edit().setProjectServerId(serverId).commit(ctx);
								// Re-read so selectProject sees the project id that was just
								// written.
								report = ReportHelper.getReport(ctx);
							}
						}
						selectProject(report);
					}
					break;
				case EMPLOYEE_LOADER_ID:
					employeeAdapter.swapCursor(cursor);
					break;
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		switch (loader.getId()) {
			case REPORT_TEXT_LOADER_ID:
				reportTextAdapter.swapCursor(null);
				break;
			case PROJECT_LOADER_ID:
				projectAdapter.swapCursor(null);
				break;
			case EMPLOYEE_LOADER_ID:
				employeeAdapter.swapCursor(null);
				break;
		}
	}

	@Override
	public LinkedList<Long> getReportEmployees() {
		return reportEmployees;
	}

	@Override
	public void employeeSelected(Employee employee) {
		// not used here
	}

	/**
	 * Checks the report text of the given Report in the list.
	 *
	 * @param report The given {@link Report}
	 */
	private void selectReportText(Report report) {
		if (report == null
				|| report.getReportTextServerId() == null
				|| report.getReportTextServerId().isEmpty()) {
			updateReportButton();
			return;
		}

		for (int position = 0; position < reportTextAdapter.getCount(); position++) {
			ReportText reportText = (ReportText) reportTextAdapter.getItem(position);
			if (report.getReportTextServerId().equals(reportText.getServerId())) {
				livReportTexts.setItemChecked(position, true);
				updateReportButton();
				return;
			}
		}
		updateReportButton();
	}

	/**
	 * Checks the project of the given Report in the list.
	 *
	 * @param report The given {@link Report}
	 */
	private void selectProject(Report report) {
		if (report == null
				|| report.getProjectServerId() == null
				|| report.getProjectServerId().isEmpty()) {
			updateReportButton();
			return;
		}

		for (int position = 0; position < projectAdapter.getCount(); position++) {
			Project project = (Project) projectAdapter.getItem(position);
			if (report.getProjectServerId().equals(project.getServerId())) {
				livProjects.setItemChecked(position, true);
				bookingValidator.setProject(project.getParcelableInstance());
				updateReportButton();
				return;
			}
		}
		updateReportButton();
	}

	/**
	 * Resets the internal list of employees for this report
	 */
	private void setupReportEmployees() {
		reportEmployees = new LinkedList<>();

		// get employees by report id from DB
		EmployeeCursor c = EmployeeQuery.byReportId(reportId).execute(this);
		while (c.moveToNext()) {
			reportEmployees.add(c.getId());
		}
		c.close();

		updateReportButton();
	}

	/**
	 * Without an NFC tag, booking also needs at least one selected employee. With a tag, the
	 * employee is fixed by the tag.
	 */
	@Override
	public void updateReportButton() {
		if (nfcTag == null) {
			// at least one employee must be selected
			btnReport.setEnabled(bookingValidator.isAllowedToBook(null) && reportEmployees.size() > 0);
		} else {
			// employee checks are done on NFC part
			btnReport.setEnabled(bookingValidator.isAllowedToBook(null));
		}
	}

	/**
	 * Row click handlers and distance loading are turned off, so a tap on a row is handled only by
	 * the list's item click listener.
	 */
	public class ProjectOnSiteAdapter extends ProjectAdapter {

		public ProjectOnSiteAdapter(ActionBarActivityGA context) {
			super(context, R.layout.project_on_site_entry, null);
		}

		@Override
		protected void setupOnclickHandlers(Holder holder, Project project) {
			// empty click listeners for project on site
		}

		@Override
		protected void setupDistanceLoader(Holder holder, Project project) {
			// empty handlers for distance
		}
	}
}
