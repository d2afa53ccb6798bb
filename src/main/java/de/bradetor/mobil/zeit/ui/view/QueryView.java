/*
 * Shows a summary of the saved project search text and type filter from shared preferences, or
 * hides itself when neither is set. Nothing is shown until init is called, and init must run again
 * after those preferences change.
 */
package de.bradetor.mobil.zeit.ui.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import de.bradetor.mobil.zeit.data.enums.ProjectType;
import de.bradetor.mobil.zeit.data.project.ProjectHelper;
import de.bradetor.mobil.zeit.util.C;

public class QueryView extends TextView {
	public static final String TEXT = "Suche %1$s%2$s";
	private String query, filter;

	public QueryView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public QueryView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public QueryView(Context context) {
		super(context);
	}

	public void init() {
		SharedPreferences prefs = getContext().getSharedPreferences(C.PREFS, 0);
		String filter = prefs.getString(C.PROJECT_FILTER, "");
		String string = filter.isEmpty() ? "" : "\"" + filter + "\"";
		String typeText = "";

		int filterTypeInt = getContext().getSharedPreferences(C.PREFS, 0).getInt(C.PROJECT_FILTER_TYPE, 0);
		// Type id 0 means no type filter; the leading space is added only after a quoted text.
		if (filterTypeInt > 0) {
			ProjectType filterType = ProjectType.getById(filterTypeInt);
			typeText = (string.isEmpty() ? "" : " ") + "in " + ProjectHelper.getProjectTypesPlural(getContext(), filterType);
		}

		String text = String.format(TEXT, string, typeText);
		// With both parts empty the format yields exactly "Suche ", and the view is hidden.
		if (text.equals("Suche "))
			setVisibility(View.GONE);
		else {
			setText(text);
			setVisibility(View.VISIBLE);
		}
	}
}
