package org.gallatix.hamstringsoloelite.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import org.gallatix.hamstringsoloelite.R;
import org.gallatix.hamstringsoloelite.utils.AlertUtils;

/**
 * Picks a whole number between min and max, starting at value. Only the positive button reports
 * the number.
 */
public class NumberPickerDialog {

    public interface OnNumberSetListener {
        void onSet(int number);
    }

    private AlertDialog dialog;

    public NumberPickerDialog(Context context, String title, int min, int max, int value, final OnNumberSetListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        ViewGroup layout = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.dialog_number_picker, null);

        final NumberPicker numberPicker = (NumberPicker) layout.findViewById(R.id.numberPicker);
        numberPicker.setMinValue(min);
        numberPicker.setMaxValue(max);
        numberPicker.setValue(value);

        builder.setView(layout);
        builder.setTitle(title);

        builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Takes a value typed into the picker's field as well.
                numberPicker.clearFocus();
                listener.onSet(numberPicker.getValue());
            }
        });

        builder.setNegativeButton(R.string.cancel, null);

        dialog = builder.create();

        // Colours are changed on show, since AlertDialog creates its buttons only then.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                AlertUtils.changeDefaultColor(NumberPickerDialog.this.dialog);
            }
        });
    }

    public void show() {
        dialog.show();
    }
}
