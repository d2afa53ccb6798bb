/*
 * Fills the support action bar's dropdown with section labels and, on a selection, replaces the
 * current activity with that section's activity. The constructor builds the list and installs it,
 * so the activity must already have its support action bar. Labels are matched as strings in
 * getIndexForSectionName and onNavigationItemSelected, so the arrays and the switch must stay in
 * step.
 */
package de.bradetor.mobil.zeit.util;

import android.content.Intent;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import de.bradetor.mobil.zeit.R;
import de.bradetor.mobil.zeit.data.employee.EmployeeCursor;
import de.bradetor.mobil.zeit.data.employee.EmployeeQuery;
import de.bradetor.mobil.zeit.manager.NFCManager;
import de.bradetor.mobil.zeit.ui.employees.GangListActivity;
import de.bradetor.mobil.zeit.ui.nfc.NFCAdminActivity;
import de.bradetor.mobil.zeit.ui.notification.NotificationListActivity;
import de.bradetor.mobil.zeit.ui.reportlog.ReportLogActivity;
import de.bradetor.mobil.zeit.ui.reports.ReportOverviewActivity;

import java.util.ArrayList;
import java.util.Arrays;

public class ActionBarNavigationUtil implements ActionBar.OnNavigationListener {

	/**
	 * "Kolonnenverwaltung" appears only when at least one employee is stored; see
	 * getActiveSections.
	 */
	private static String[] sectionsWithGangManagement = new String[]{"Buchung", "Buchungsprotokoll", "Kolonnenverwaltung", "Erinnerungen"};
	private static String[] sectionsWithoutGangManagement = new String[]{"Buchung", "Buchungsprotokoll", "Erinnerungen"};

	private final AppCompatActivity activity;
	private       String[]          sections;
	/**
	 * Label of the last accepted section. A rejected NFC choice reselects it, and while it is
	 * still empty, index 0 is chosen.
	 */
	private       String            lastSelectedNagivationItem = "";

	public ActionBarNavigationUtil(AppCompatActivity activity) {
		this.activity = activity;
		sections = getActiveSections();
		setupActionBar(this.activity);
	}

	private String[] getActiveSections() {
		EmployeeCursor cursor = EmployeeQuery.all().execute(activity);
		try {
			String[] sections;
			if(cursor.getCount() == 0)
				sections = sectionsWithoutGangManagement;
			else
				sections = sectionsWithGangManagement;

			// A copy is needed because Arrays.asList is fixed-size and add would throw; it also
			// keeps the static arrays unchanged. The finally block closes the cursor even if this
			// throws.
			ArrayList<String> list = new ArrayList<String>(Arrays.asList(sections));
			if(activity.getSharedPreferences(C.PREFS, 0).getBoolean(C.PREF_ALLOW_NFC_ADMINISTRATION, false))
				list.add("NFCAdmin");

			return list.toArray(new String[list.size()]);
		} finally {
            cursor.close();
        }
	}

	private void setupActionBar(AppCompatActivity activity) {
		ActionBar actionBar = activity.getSupportActionBar();

		// Set up the action bar to show a dropdown list.
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);

		// Set up the dropdown list navigation in the action bar.
		actionBar.setListNavigationCallbacks(
		// Specify a SpinnerAdapter to populate the dropdown list.
			new ArrayAdapter<String>(
				actionBar.getThemedContext(),
				R.layout.dropdown_list_menu_item,
				android.R.id.text1,
				sections
			),
			this
		);
	}

	public void selectNavigationItem(String navigationText) {
		// Unknown labels fall back to index 0.
		int index = getIndexForSectionName(navigationText);
		activity.getSupportActionBar().setSelectedNavigationItem(index);
	}

	private int getIndexForSectionName(String sectionName) {
		for(int i = 0; i < sections.length; i++)
			if((sectionName).equals(sections[i]))
					return i;
		return 0;
	}

	@Override
	public boolean onNavigationItemSelected(int position, long itemId) {
		// When the given dropdown item is selected, show its contents in the
		// container view.
		int index = -1;
		// Labels map to fixed indexes because positions shift when "Kolonnenverwaltung" is
		// missing. Without employees, position 2 is "Erinnerungen", which maps to 3 and opens
		// NotificationListActivity.
		switch (sections[position]) {
			case "Buchung":
				index = 0;
				break;
			case "Buchungsprotokoll":
				index = 1;
				break;
			case "Kolonnenverwaltung":
				index = 2;
				break;
			case "Erinnerungen":
				index = 3;
				break;
			case "NFCAdmin":
				index = 4;
				break;
		}
		switch (index) {
			case 0:
				changeActivityIfNeeded(ReportOverviewActivity.class);
				break;
			case 1:
				changeActivityIfNeeded(ReportLogActivity.class);
				break;
			case 2:
				changeActivityIfNeeded(GangListActivity.class);
				break;
			case 3:
				changeActivityIfNeeded(NotificationListActivity.class);
				break;
			case 4:
			    // Without NFC hardware, or with NFC off, a toast is shown and the previous section
			    // is reselected, returning before lastSelectedNagivationItem changes.
			    if(!NFCManager.deviceHasNFC(activity)) {
			        Toast.makeText(activity, R.string.error_no_nfc, Toast.LENGTH_LONG).show();
			        selectNavigationItem(lastSelectedNagivationItem);
			        return true;
			    } else if(!NFCManager.nfcIsEnabled(activity)) {
			        Toast.makeText(activity, R.string.nfc_not_enabled, Toast.LENGTH_LONG).show();
			        selectNavigationItem(lastSelectedNagivationItem);
			        return true;
			    }
				changeActivityIfNeeded(NFCAdminActivity.class);
				break;
		}
		lastSelectedNagivationItem = sections[position];
		return true;
	}

	/**
	 * Selecting the section already shown does nothing. Otherwise the new activity starts and the
	 * current one finishes, so sections replace each other instead of stacking.
	 */
	private void changeActivityIfNeeded(Class<?> activityToChangeTo) {
		if(activityToChangeTo.equals(activity.getClass()))
			return;

		activity.startActivity(new Intent(activity, activityToChangeTo));
		activity.finish();
	}
}
