/*
 * Builds the provider's URI table once, in a static block. After the package string goes to init,
 * each addUri call binds one handler instance to the URIs it serves. Every handler switches on the
 * ContentUri ID, so it must be registered with each URI it has a case for. The class is abstract;
 * ProviderImpl supplies the database helper.
 */
package de.bradetor.mobil.zeit.data;

import de.bradetor.mobil.zeit.data.comchannel.ComChannelHandler;
import de.bradetor.mobil.zeit.data.contact.ContactHandler;
import de.bradetor.mobil.zeit.data.employee.EmployeeHandler;
import de.bradetor.mobil.zeit.data.gang.GangHandler;
import de.bradetor.mobil.zeit.data.image.ImageHandler;
import de.bradetor.mobil.zeit.data.loggedreport.LoggedReportHandler;
import de.bradetor.mobil.zeit.data.notification.NotificationHandler;
import de.bradetor.mobil.zeit.data.project.ProjectHandlerExtension;
import de.bradetor.mobil.zeit.data.report.ReportHandler;
import de.bradetor.mobil.zeit.data.reporttext.ReportTextHandler;

public abstract class Provider extends de.velvorio.ms.util.microwave.rt.Provider {
    static {
        // Same package string as ContentUri's init; it runs before any addUri call.
        init("de.bradetor.mobil.zeit.data");

        addUri(new ImageHandler(),
            ContentUri.IMAGES, ContentUri.IMAGE);

        addUri(new ReportHandler(),
            ContentUri.REPORTS, ContentUri.REPORT, ContentUri.REPORTS_BY_EMPLOYEE);

        addUri(new ReportTextHandler(),
            ContentUri.REPORTTEXTS, ContentUri.REPORTTEXT);

        addUri(new GangHandler(),
            ContentUri.GANGS, ContentUri.GANG, ContentUri.GANGS_BY_EMPLOYEE);

        addUri(new LoggedReportHandler(),
            ContentUri.LOGGEDREPORTS, ContentUri.LOGGEDREPORT);

        addUri(new ContactHandler(),
            ContentUri.CONTACTS, ContentUri.CONTACT);

        // These are exactly the two IDs ComChannelHandler has cases for.
        addUri(new ComChannelHandler(),
            ContentUri.COMCHANNELS, ContentUri.COMCHANNEL);

        addUri(new NotificationHandler(),
            ContentUri.NOTIFICATIONS, ContentUri.NOTIFICATION);

        // Projects use ProjectHandlerExtension, which also serves RECOMMENDED_PROJECTS.
        addUri(new ProjectHandlerExtension(),
            ContentUri.PROJECTS, ContentUri.PROJECT, ContentUri.RECOMMENDED_PROJECTS);

        // Employees have the most URIs, four, including lookups by report and by gang.
        addUri(new EmployeeHandler(),
            ContentUri.EMPLOYEES, ContentUri.EMPLOYEE, ContentUri.EMPLOYEES_BY_REPORT, ContentUri.EMPLOYEES_BY_GANG);
    }
}
