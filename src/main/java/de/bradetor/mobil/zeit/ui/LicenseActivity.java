/*
 * Shows the license screen. It loads the end-user agreement from the app assets into a web view
 * and shows HTML license texts for two libraries, each followed by the shared Apache license text.
 * A button opens the online changelog in an external viewer. Up navigation leads to the settings
 * screen.
 */
package de.bradetor.mobil.zeit.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.app.NavUtils;

import de.bradetor.mobil.zeit.R;
import de.bradetor.mobil.zeit.util.AppUpdateHelper;

public class LicenseActivity extends ActionBarActivityGA
{
	private ActionBar	actionBar;

	public static Intent newIntent(Context ctx)
	{
		return new Intent(ctx, LicenseActivity.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_licenses);
		TextView txtLib2 = (TextView) findViewById(R.id.txt_lib_2);
		TextView txtLib3 = (TextView) findViewById(R.id.txt_lib_3);
		TextView txtLicense2 = (TextView) findViewById(R.id.txt_license_2);
		TextView txtLicense3 = (TextView) findViewById(R.id.txt_license_3);
		
		Button btnChangelog = (Button) findViewById(R.id.btn_changelog);
		WebView ww = (WebView) findViewById(R.id.ww_privacy);
		
		btnChangelog.setOnClickListener( v -> {
			final Intent intent = new Intent(Intent.ACTION_VIEW);
			// The installed version name is appended as the URL fragment, so the link points at an
			// anchor named after this version.
			intent.setData(Uri.parse("http://www.vendor.example/cms/produkte/zeit/changelog-app-android.html#" + AppUpdateHelper.getVersionName(v.getContext())));
			startActivity(intent);
		});
		ww.loadUrl("file:///android_asset/eula.html");

		// Each library's license string is joined with the common Apache text before HTML parsing,
		// so both parts render as one formatted block.
		txtLicense2.setText(Html.fromHtml(getResources().getString(R.string.lib_2_license) + getResources().getString(R.string.lib_apache_license)));
		txtLicense3.setText(Html.fromHtml(getResources().getString(R.string.lib_3_license) + getResources().getString(R.string.lib_apache_license)));

		// Link movement is needed for links inside the parsed HTML spans to react to taps; without
		// it they are drawn but not clickable.
		for (TextView text : new TextView[] { txtLib2, txtLib3, txtLicense2, txtLicense3 })
		{
			text.setMovementMethod(LinkMovementMethod.getInstance());
		}
		
		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
				// The parent is given explicitly, so Up leads to settings no matter which screen
				// opened this one.
				NavUtils.navigateUpTo(this, SettingsActivity.newIntent(this));
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
}
