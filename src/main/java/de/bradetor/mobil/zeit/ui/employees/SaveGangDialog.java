/*
 * Asks the user for a gang title and saves it. When the title is not blank, the positive button
 * creates a gang through GangEditor, sends an event through the host activity, and links each
 * employee id from the "report_employees" argument to the new gang before dismissing. The positive
 * button gets no listener at build time. Its real handler is attached in the show listener, so a
 * blank title returns without closing the dialog.
 */
package de.bradetor.mobil.zeit.ui.employees;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import de.bradetor.mobil.zeit.R;
import de.bradetor.mobil.zeit.data.gang.GangEditor;
import de.bradetor.mobil.zeit.ui.ActionBarActivityGA;
import de.bradetor.mobil.zeit.util.ColorUtil;
import de.bradetor.mobil.zeit.util.EventCategory;

public class SaveGangDialog extends DialogFragment {

  public static final String TAG_SAVE_GANG_DIALOG = "fragment_tag_save_gang_dialog";
  private EditText etxGang;
  private AlertDialog gangDialog;
  private Context ctx;

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // Kept in a field because the click handler needs a Context for the commit, the string lookup
    // and each employee link.
    ctx = getActivity();
    final View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_save_gang, null);
    etxGang = (EditText) v.findViewById(R.id.etx_gang);

    final AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
    gangDialog = builder.setTitle(R.string.save_gang)
        .setView(v)
        .setPositiveButton(R.string.save, null) // Erzeugen und dann im onShow-Listener als Handler setzen
        .setNegativeButton(R.string.cancel, (dialog, which) -> dismiss())
        .create();

    // AlertDialog creates its buttons only when shown, so getButton is called here and not right
    // after create(). Any listener set through the builder would dismiss the dialog on every
    // click, even with an empty field.
    gangDialog.setOnShowListener(dialog -> {
      final Button b = gangDialog.getButton(DialogInterface.BUTTON_POSITIVE);
      if (b != null)
        b.setOnClickListener(v1 -> {
          //
          // Bediener hat sich vertippt..
          //
          if (etxGang.getText().toString().trim().isEmpty())
            return;

          // commit returns the new row id, which ties the selected employees to this gang below.
          // The event line after it casts the host to ActionBarActivityGA, so the dialog must run
          // inside such an activity.
          long newGangId = GangEditor.create()
                                     .setTitle(etxGang.getText().toString().trim())
                                     .commit(ctx);

          ((ActionBarActivityGA) getActivity()).sendEvent(EventCategory.EMPLOYEE, ctx.getString(R.string.ga_action_employees_saved));

          //
          // Mitarbeiter in der Gruppe hinzufügen
          //
          Bundle args = getArguments();
          // If the key is missing or the array is null, the gang is saved with no members and the
          // dialog still closes.
          if (args != null && args.containsKey("report_employees")) {
            long[] selectedEmployees = args.getLongArray("report_employees");
            if (selectedEmployees != null) {
              for (long employeeId : selectedEmployees) {
                GangEditor.addToEmployee(ctx, newGangId, employeeId);
              }
            }
          }

          dismiss();
        });
    });

    return gangDialog;
  }

  @Override
  public void onResume() {
    super.onResume();
    // onCreateDialog runs before onResume, so gangDialog is set by the time it is colorized here.
    ColorUtil.colorize(gangDialog);
  }
}
