package org.gallatix.hamstringsoloelite.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.EditText;

import org.gallatix.hamstringsoloelite.R;
import org.gallatix.hamstringsoloelite.db.AppUser;
import org.gallatix.hamstringsoloelite.db.DatabaseHelper;
import org.gallatix.hamstringsoloelite.utils.AlertUtils;
import org.gallatix.hamstringsoloelite.utils.SecurityUtils;

/**
 * Asks the logged-in user for the password before a destructive action. The entry is hashed and
 * compared with the hash stored for the user at login; a wrong one shows an error and confirms
 * nothing.
 */
public class ConfirmPasswordDialog {

    public interface OnConfirmPasswordListener {
        void onConfirm();

        void onCancel();
    }

    private AlertDialog dialog;

    public ConfirmPasswordDialog(final Context context, final OnConfirmPasswordListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        ViewGroup layout = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.dialog_confirm_password, null);

        final EditText edtPassword = (EditText) layout.findViewById(R.id.edtPassword);

        builder.setView(layout);
        builder.setTitle(R.string.confirm_password);

        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppUser appUser = DatabaseHelper.getInstance(context).getLoginDetail();
                String hash = SecurityUtils.makeSHA1Hash(edtPassword.getText().toString());
                if (hash.equals(appUser.getPassword())) {
                    listener.onConfirm();
                } else {
                    AlertUtils.showErrorAlert(context, context.getString(R.string.e_incorrect_password));
                }
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onCancel();
            }
        });

        dialog = builder.create();

        // Colours are changed on show, since AlertDialog creates its buttons only then.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                AlertUtils.changeDefaultColor(ConfirmPasswordDialog.this.dialog);
            }
        });
    }

    public void show() {
        dialog.show();
    }
}
