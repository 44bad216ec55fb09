package org.gallatix.hamstringsoloelite.utils;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Button;
import android.widget.Toast;

import org.gallatix.hamstringsoloelite.MyApplication;
import org.gallatix.hamstringsoloelite.R;

public class AlertUtils {

    public static void showErrorAlert(Context context, String message) {
        showAlert(context, "Error", message);
    }

    public static void showSimpleAlert(Context context, String message) {
        showAlert(context, null, message);
    }

    public static void showInfoAlert(Context context, String message) {
        showAlert(context, "Info", message);
    }

    public static void showSuccessAlert(Context context, String message) {
        showAlert(context, "Success", message);
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * OK runs the listener; Cancel only closes the dialog.
     */
    public static void showConfirmAlert(Context context, String title, String message, DialogInterface.OnClickListener onOk) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.ok, onOk);
        builder.setNegativeButton(android.R.string.cancel, null);
        show(builder);
    }

    /**
     * Offers to open the app's store page, the same link the new-version notification opens.
     */
    public static void showUpdateAppDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Update available");
        builder.setMessage("A new version is available. Please update it now.");
        builder.setPositiveButton("Update", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
        builder.setNegativeButton("Later", null);
        show(builder);
    }

    /**
     * Gives the dialog's buttons the app colour. Buttons exist only once the dialog is shown.
     */
    public static void changeDefaultColor(AlertDialog dialog) {
        int color = MyApplication.getColor(dialog.getContext(), R.color.colorPrimary);
        int[] buttons = {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL};
        for (int which : buttons) {
            Button button = dialog.getButton(which);
            if (button != null) button.setTextColor(color);
        }
    }

    private static void showAlert(Context context, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title != null) builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.ok, null);
        show(builder);
    }

    static void show(AlertDialog.Builder builder) {
        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                changeDefaultColor(dialog);
            }
        });
        dialog.show();
    }
}
