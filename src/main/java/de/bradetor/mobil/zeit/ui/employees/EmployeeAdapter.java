/*
 * Cursor adapter for employee lists with two modes. In single-select mode, tapping a name reports
 * the employee to the manager. In multi-select mode, each checkbox adds the employee to or removes
 * them from the current report, both in storage and in the manager's list of ids, then refreshes
 * the report button. It also indexes sections by the lastname column for fast scrolling.
 */
package de.bradetor.mobil.zeit.ui.employees;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.view.View;
import android.widget.AlphabetIndexer;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SectionIndexer;
import android.widget.TextView;

import de.velvorio.ms.util.microwave.rt.ResourceCursorAdapter;
import de.bradetor.mobil.zeit.R;
import de.bradetor.mobil.zeit.data.employee.Employee;
import de.bradetor.mobil.zeit.data.report.ReportEditor;
import de.bradetor.mobil.zeit.data.report.ReportHelper;
import de.bradetor.mobil.zeit.util.Capabilities;

import java.util.LinkedList;

public class EmployeeAdapter extends ResourceCursorAdapter<Employee> implements SectionIndexer
{
	private Context						ctx;
	private AlphabetIndexer				alphaIndexer;
	private boolean						singleSelect;
	private final String				userId;
	private EmployeeManager				manager;
	private final long					driverId;
	
	// Selektiere den Mitarbeiter
	private CompoundButton.OnCheckedChangeListener	onCheckboxChanged	= new CompoundButton.OnCheckedChangeListener()
	{
		@Override
		public void onCheckedChanged(CompoundButton btn, boolean isChecked)
		{
			long employeeId = getIdByView(btn);
			
			if (isChecked)
			{
				ReportEditor.addToEmployee(ctx, ReportHelper.getReportId(ctx), employeeId);
				manager.getReportEmployees().add(employeeId);
				
				manager.updateReportButton();
			}
			else
			{
				ReportEditor.deleteFromEmployee(ctx, ReportHelper.getReportId(ctx), employeeId);
				// remove is called with a long, which is boxed to Long and matches remove(Object),
				// so the id is removed by value and not by index.
				manager.getReportEmployees().remove(employeeId);
				
				manager.updateReportButton();
			}
		}
	};
	
	public interface EmployeeManager
	{
		void employeeSelected(final Employee employee);
		
		void updateReportButton();
		
		LinkedList<Long> getReportEmployees();
	}
	
	public EmployeeAdapter(Context ctx, EmployeeManager manager, long driverId, boolean singleSelect)
	{
		super(ctx, (singleSelect ? R.layout.employee_entry : R.layout.employee_entry_w_checkbox));
		this.ctx = ctx;
		this.manager = manager;
		this.driverId = driverId;
		// Placeholder indexer without a cursor until swapCursor supplies one; its sections are a
		// space followed by A to Z.
		this.alphaIndexer = new AlphabetIndexer(null, 0, " ABCDEFGHIJKLMNOPQRSTUVWXYZ");
		this.singleSelect = singleSelect;
		
		SharedPreferences pref = ctx.getSharedPreferences("App.Preferences", Context.MODE_PRIVATE);
		userId = pref.getString("App.UserId", "");
	}
	
	public EmployeeAdapter(Context ctx, EmployeeManager manager, long driverId)
	{
		this(ctx, manager, driverId, false);
	}
	
	@Override
	public void bindView(final View view, final Context context, final Employee employee)
	{
		final String empName = String.format("%s, %s", employee.getLastname(), employee.getFirstname());
		
		if (!singleSelect)
		{
			final CheckBox chkbox = (CheckBox) view.findViewById(R.id.checkbox);
			// In der Mitarbeiterauswahl ist der eigene Eintrag ohne neue Mitarbeiter-Keys nicht änderbar
			if( !(manager instanceof EmployeesActivity) ||
					Capabilities.NEW_EMPLOYEE_KEYS.isSupported() || 
					!userId.equals(employee.getServerId()) )
			{
				// The checkbox is disabled only when the manager is an EmployeesActivity, new
				// employee keys are unsupported, and the row's server id equals the logged-in user
				// id.
				chkbox.setEnabled(true);
			}
			else
			{
				chkbox.setEnabled(false);
			}

			chkbox.setText(driverId == employee.getId() ? empName + " (Fahrer)" : empName);
			// The listener is removed before setChecked because a recycled view still has it
			// attached; otherwise restoring the state would fire onCheckboxChanged and add the
			// employee to or delete them from the report again.
			chkbox.setOnCheckedChangeListener(null);
			chkbox.setChecked(manager.getReportEmployees().contains(employee.getId()));
			chkbox.setOnCheckedChangeListener(onCheckboxChanged);
		}
		else
		{
			final TextView txtEmpName = (TextView) view.findViewById(R.id.text_name);
			txtEmpName.setText(empName);
			txtEmpName.setOnClickListener((view1) -> manager.employeeSelected(getItemByView(view1)));
		}
	}
	
	@Override
	public Object[] getSections()
	{
		return alphaIndexer.getSections();
	}
	
	@Override
	public int getPositionForSection(int section)
	{
		return alphaIndexer.getPositionForSection(section);
	}
	
	@Override
	public int getSectionForPosition(int position)
	{
		return alphaIndexer.getSectionForPosition(position);
	}
	
	@Override
	public Cursor swapCursor(Cursor cursor)
	{
		if (cursor != null)
		{
			// A null cursor keeps the previous indexer.
			alphaIndexer = new AlphabetIndexer(cursor, cursor.getColumnIndex("lastname"), " ABCDEFGHIJKLMNOPQRSTUVWXYZ");
		}
		return super.swapCursor(cursor);
	}
}
