/*
 * Base activity that reports every screen start as an analytics event named after the concrete
 * subclass. Subclasses can send categorized events, and each of these is also left as a breadcrumb
 * with the crash manager.
 */
package de.bradetor.mobil.zeit.ui;

import androidx.appcompat.app.AppCompatActivity;

import de.velvorio.ms.util.trampolin.Trampolin;
import de.bradetor.mobil.commons.utils.PDSCrashManager;
import de.bradetor.mobil.zeit.gears.tracker.GoogleAnalyticsUtil;
import de.bradetor.mobil.zeit.util.EventCategory;

public class ActionBarActivityGA extends AppCompatActivity
{
	@Override
	public void onStart()
	{
		super.onStart();
		GoogleAnalyticsUtil.sendEvent(this, "Screen geöffnet", getClass().getSimpleName());
	}
	
	public void sendEvent(EventCategory category, String msg)
	{
		GoogleAnalyticsUtil.sendEvent(this, category.toString(), msg);

		// The crash manager is looked up in the app-wide scope on each call rather than kept in a
		// field.
		PDSCrashManager cm = Trampolin.getAppScope().getInstance(PDSCrashManager.class);
		cm.leaveBreadcrumb(category.toString() + ": " + msg);
	}
}
