/*
 * Moves the app user from shared preferences into the employee table, then links that employee to
 * the current report, to every gang, and to the driver selection. The steps share the userId
 * field. migrateUser sets it, and each later step reads it, so the order in migrate must stay as
 * it is.
 */
package de.bradetor.mobil.zeit.util.migration;

import android.content.Context;
import android.content.SharedPreferences;

import de.bradetor.mobil.zeit.data.employee.EmployeeCursor;
import de.bradetor.mobil.zeit.data.employee.EmployeeEditor;
import de.bradetor.mobil.zeit.data.employee.EmployeeQuery;
import de.bradetor.mobil.zeit.data.gang.GangCursor;
import de.bradetor.mobil.zeit.data.gang.GangQuery;
import de.bradetor.mobil.zeit.data.report.ReportHelper;
import de.bradetor.mobil.zeit.data.report.ReportParcelable;
import de.bradetor.mobil.zeit.util.DriverUtil;

public class SelfToDBMigration {
    private final Context context;
    private long userId;

    public SelfToDBMigration(Context context) {
        this.context = context;
    }

    /**
     * migrateUser must run first, because addUserToCurrentReport, addUserToGangs and
     * updateDriverId all use the userId it stores.
     */
    public void migrate() {
        migrateUser();
        addUserToCurrentReport();
        addUserToGangs();
        updateDriverId();
    }

    /**
     * Missing preference keys yield empty strings, so an absent server id looks up, and may
     * create, an employee whose server id is empty.
     */
    private void migrateUser() {
        SharedPreferences sharedPreferences = context.getSharedPreferences("App.Preferences", Context.MODE_PRIVATE);
        String serverId = sharedPreferences.getString("App.UserId", "");
        String personnelNumber = sharedPreferences.getString("App.UserNumber", "");
        String firstname = sharedPreferences.getString("App.UserFirstName", "");
        String lastname = sharedPreferences.getString("App.UserLastName", "");

        // The id returned by commit becomes userId for the later steps, whether the editor updated
        // an existing row or inserted a new one.
        userId =  getEmployeeEditor(serverId)
                .setPersonnelNumber(personnelNumber)
                .setFirstname(firstname)
                .setLastname(lastname)
                .commit(context);

    }

    /**
     * If there is no current report, the user is linked to nothing here.
     */
    private void addUserToCurrentReport() {
        ReportParcelable report = ReportHelper.getReport(context);
        if (report == null) return;
        EmployeeEditor.addToReport(context, userId, report);
    }

    private void updateDriverId() {
        DriverUtil driverUtil = new DriverUtil(context);
        // The selection is replaced only when it holds SELF_ID. Any other stored driver id is kept.
        if (driverUtil.getSelectedDriverId() == DriverUtil.SELF_ID) {
            driverUtil.setSelectedDriverId(userId);
        }
    }

    private void addUserToGangs() {

        // Each gang returned by the query gets the user added once, and the cursor is closed only
        // after the loop ends.
        GangCursor gangs = GangQuery.all().execute(context);
        while (gangs.moveToNext()) {
            EmployeeEditor.addToGang(context, userId, gangs.getId());
        }

        gangs.close();
    }

    /**
     * Reuses the first employee whose server id matches. Otherwise it starts a new editor carrying
     * that server id. The finally block closes the cursor on both paths, after the editor has been
     * obtained.
     */
    private EmployeeEditor getEmployeeEditor(String serverId) {
        EmployeeCursor employees = EmployeeQuery.byServerId(serverId).execute(context);
        try {
            if (employees.moveToFirst()) {
                return employees.edit();
            } else {
                return EmployeeEditor.create()
                        .setServerId(serverId);
            }
        } finally {
            employees.close();
        }
    }
}
