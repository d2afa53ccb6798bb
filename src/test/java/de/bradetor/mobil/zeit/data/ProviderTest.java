/*
 * Creates, updates, queries and deletes each entity through the editor and query classes, which
 * reach the database through the content provider declared in the manifest. The tests also check
 * defaults for unset enum columns, joined columns read from related rows, the order of recommended
 * projects, and which child rows and links disappear when a parent row is deleted. Cursors a test
 * still reads are tracked in open and closed after each test, while count closes its cursor at
 * once.
 */
package de.bradetor.mobil.zeit.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import de.bradetor.mobil.zeit.data.comchannel.*;
import de.bradetor.mobil.zeit.data.contact.*;
import de.bradetor.mobil.zeit.data.employee.*;
import de.bradetor.mobil.zeit.data.enums.*;
import de.bradetor.mobil.zeit.data.gang.*;
import de.bradetor.mobil.zeit.data.image.*;
import de.bradetor.mobil.zeit.data.loggedreport.*;
import de.bradetor.mobil.zeit.data.notification.*;
import de.bradetor.mobil.zeit.data.project.*;
import de.bradetor.mobil.zeit.data.report.*;
import de.bradetor.mobil.zeit.data.reporttext.*;
import de.velvorio.ms.util.microwave.rt.Query;
import de.velvorio.ms.util.microwave.rt.SafeCursor;

/** Each entity through the manifest's provider, on the asset database made from pdszeit.sql. */
@RunWith(RobolectricTestRunner.class)
public class ProviderTest {

	private final Context ctx = RuntimeEnvironment.getApplication();
	/**
	 * Cursors returned by first stay open for the test's assertions and are closed in
	 * closeCursors.
	 */
	private final List<Cursor> open = new ArrayList<>();

	@After
	public void closeCursors() {
		for (Cursor c : open) c.close();
	}

	private int count(Query<?> q) {
		SafeCursor c = q.execute(ctx);
		int n = c.getCount();
		c.close();
		return n;
	}

	/**
	 * Fails the test when the query has no row; otherwise the cursor is left on its first row.
	 */
	private <C extends SafeCursor> C first(Query<C> q) {
		C c = q.execute(ctx);
		open.add(c);
		assertTrue(c.moveToFirst());
		return c;
	}

	@Test
	public void projectsContactsAndChannels() {
		// Only the first project gets a last-used date; the second has only a modified date.
		long used = ProjectEditor.create().setServerId("P1").setTitle("Halle").setLastUsed(new Date(1000)).commit(ctx);
		long other = ProjectEditor.create().setServerId("P2").setTitle("Brücke").setLastModified(new Date(2000)).commit(ctx);
		first(ProjectQuery.byServerId("P1")).edit().setTitle("Halle 2").commit(ctx);
		ProjectCursor p = first(ProjectQuery.byId(used));
		assertEquals("Halle 2", p.getTitle());
		// Type was never set, so the stored default reads back as AUFTRAG.
		assertEquals(ProjectType.AUFTRAG, p.getType());
		ProjectCursor recommended = first(ProjectQuery.all().from(ContentUri.RECOMMENDED_PROJECTS));
		assertEquals(2, recommended.getCount());
		// Both projects are recommended, and the one with a last-used date comes first.
		assertEquals(used, recommended.getId());

		long contact = ContactEditor.create().setProjectServerId("P1").setName("Bauleiter").commit(ctx);
		ContactEditor.update(contact).setAddressCity("Köln").commit(ctx);
		assertEquals("Köln", first(ContactQuery.byProjectServerId("P1")).getAddressCity());
		long channel = ComChannelEditor.create().setContactId(contact).setData("0221 123").commit(ctx);
		ComChannelEditor.update(channel).setType(ComChannelType.MOBILE).commit(ctx);
		ComChannelCursor ch = first(ComChannelQuery.byContactId(contact));
		assertEquals("0221 123", ch.getData());
		assertEquals(ComChannelType.MOBILE, ch.getType());
		// Category was never set and defaults to OTHER.
		assertEquals(ComChannelCategory.OTHER, ch.getCategory());

		assertEquals(1, ContactEditor.delete(ctx, contact));
		// Deleting the contact also removed its channel, leaving no channel rows.
		assertEquals(0, count(ComChannelQuery.all()));
		assertEquals(1, ProjectEditor.delete(ctx, other));
		assertEquals(1, count(ProjectQuery.all()));
	}

	@Test
	public void employeesGangsReportsAndImages() {
		long anna = EmployeeEditor.create().setServerId("E1").setFirstname("Anna").setLastname("Berg").commit(ctx);
		long ben = EmployeeEditor.create().setServerId("E2").setFirstname("Ben").commit(ctx);
		EmployeeEditor.update(anna).setLastname("Berger").commit(ctx);
		assertEquals("Berger", first(EmployeeQuery.byServerId("E1")).getLastname());

		long gang = GangEditor.create().setTitle("Kolonne").commit(ctx);
		GangEditor.update(gang).setTitle("Kolonne 1").commit(ctx);
		EmployeeEditor.addToGang(ctx, anna, gang);
		// Adding the same link twice still counts Anna once: the gang has two members, Anna and
		// Ben.
		EmployeeEditor.addToGang(ctx, anna, gang);
		GangEditor.addToEmployee(ctx, gang, ben);
		assertEquals(2, count(EmployeeQuery.byGangId(gang)));
		assertEquals("Kolonne 1", first(GangQuery.byEmployeeId(ben)).getTitle());
		GangEditor.deleteFromEmployee(ctx, gang, ben);
		assertEquals(0, count(GangQuery.byEmployeeId(ben)));

		long text = ReportTextEditor.create().setServerId("T1").setTitle("Beginn").commit(ctx);
		ReportTextEditor.update(text).setType(ReportType.DRIVE).commit(ctx);
		assertEquals(ReportType.DRIVE, first(ReportTextQuery.byServerId("T1")).getType());

		long report = ReportEditor.create().setReportTextServerId("T1").setDate(new Date(5000)).commit(ctx);
		ReportEditor.update(report).setSyncState(SyncState.NEED_TO_SYNC).commit(ctx);
		// Employee-report links can be added from either side; both calls land in the same link
		// set, which byReportId counts as 2.
		EmployeeEditor.addToReport(ctx, anna, report);
		ReportEditor.addToEmployee(ctx, report, ben);
		assertEquals(2, count(EmployeeQuery.byReportId(report)));
		assertEquals(SyncState.NEED_TO_SYNC, first(ReportQuery.byEmployeeId(ben)).getSyncState());
		EmployeeEditor.deleteFromReport(ctx, ben, report);
		assertEquals(1, count(EmployeeQuery.byReportId(report)));

		long image = ImageEditor.create().setReportId(report).setDate(new Date(6000)).commit(ctx);
		ImageEditor.update(image).setCaption("Wand").commit(ctx);
		assertEquals("Wand", first(ImageQuery.byReportId(report)).getCaption());

		// Deleting the report also drops its employee links and its images, as the zero counts
		// below show.
		assertEquals(1, ReportEditor.delete(ctx, report));
		assertEquals(0, count(ReportQuery.byEmployeeId(anna)));
		assertEquals(0, count(ImageQuery.all()));
		assertEquals(1, EmployeeEditor.delete(ctx, anna));
		// Deleting Anna also removes her gang link; Ben had already left the gang.
		assertEquals(0, count(EmployeeQuery.byGangId(gang)));
		assertEquals(1, GangEditor.delete(ctx, gang));
		assertEquals(1, ReportTextEditor.delete(ctx, text));
		// Ben is the one employee left.
		assertEquals(1, count(EmployeeQuery.all()));
	}

	@Test
	public void notificationsAndLoggedReports() {
		ProjectEditor.create().setServerId("P9").setTitle("Schule").setAddressCity("Bonn").commit(ctx);
		ReportTextEditor.create().setServerId("T9").setTitle("Pause").setType(ReportType.PAUSE).commit(ctx);
		// The notification refers to its project and report text only by server id; its cursor
		// reads their title, city and type through that link.
		long n = NotificationEditor.create().setProjectServerId("P9").setReportTextServerId("T9")
				.setTimeBased(true).setBegin(new Date(60000)).setEnd(new Date(120000)).commit(ctx);
		NotificationEditor.update(n).setLocationBased(true).commit(ctx);
		NotificationCursor c = first(NotificationQuery.byProjectServerId("P9"));
		assertEquals("Schule", c.getProjectTitle());
		assertEquals("Bonn", c.getProjectAddressCity());
		assertEquals(ReportType.PAUSE, c.getReportTextType());
		assertTrue(c.isLocationBased() && c.isTimeBased());
		assertEquals(120000, c.getEnd().getTime());
		assertEquals(1, NotificationEditor.delete(ctx, n));
		assertEquals(0, count(NotificationQuery.all()));

		long log = LoggedReportEditor.create().setReportText("Pause").setReportType(ReportType.PAUSE)
				.setEmployees("Anna Berg").setEmployeeCount(1).setDate(new Date(7000)).commit(ctx);
		LoggedReportEditor.update(log).setNotes("Regen").commit(ctx);
		LoggedReportCursor l = first(LoggedReportQuery.byId(log));
		assertEquals("Regen", l.getNotes());
		// Project type was never set on the logged report and reads back as AUFTRAG.
		assertEquals(ProjectType.AUFTRAG, l.getProjectType());
		assertEquals(1, LoggedReportEditor.delete(ctx, log));
		assertEquals(0, count(LoggedReportQuery.all()));
	}
}
