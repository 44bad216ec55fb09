/*
 * Wraps an AlertDialog that has a single text field for adding or editing a note. A non-empty
 * incoming note is pre-filled with the cursor at its end, and the message and button then read
 * edit and save; otherwise they read add. The positive button hands the field's current text to
 * the listener, and cancel just closes the dialog. Once the dialog is shown, AlertUtils adjusts
 * its colours.
 */
package org.gallatix.hamstringsoloelite.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.gallatix.hamstringsoloelite.R;
import org.gallatix.hamstringsoloelite.utils.AlertUtils;
import org.gallatix.hamstringsoloelite.utils.StringUtils;

public class NoteEditDialog {

    private static final String TAG = "NoteEditDialog";
    /**
     * Built once in the constructor; show only displays it.
     */
    private AlertDialog dialog;

    public NoteEditDialog(Context context, String note, final OnEnterValueListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        ViewGroup layout = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.dialog_note, null);

        final EditText edt = (EditText) layout.findViewById(R.id.edt);

        boolean noteExists = !StringUtils.isEmpty(note);
        if (noteExists) {
            edt.setText(note);

            // Moves the cursor to the end of the pre-filled text so that typing adds to the note.
            edt.setSelection(edt.getText().length());
        }

        ((TextView) layout.findViewById(R.id.tvMessage)).setText(context.getString(noteExists ? R.string.edit_note : R.string.add_note));

        builder.setView(layout);
        // The title is left empty because the layout's tvMessage carries the add or edit wording.
        builder.setTitle("");

        builder.setPositiveButton(noteExists ? R.string.save : R.string.add, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    // The text is passed on exactly as typed, even when empty; nothing here
                    // validates it.
                    listener.onValue(edt.getText().toString());
                }
            }
        });

        // With a null listener, cancel only closes the dialog.
        builder.setNegativeButton(R.string.cancel, null);

        dialog = builder.create();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Refers to the outer field explicitly because the callback's dialog parameter
                // hides it.
                AlertUtils.changeDefaultColor(NoteEditDialog.this.dialog);
            }
        });
    }

    public void show() {
        if (dialog != null) {
            dialog.show();
        }
    }
}
