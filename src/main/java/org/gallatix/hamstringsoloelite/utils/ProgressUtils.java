package org.gallatix.hamstringsoloelite.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Holds one progress dialog. Showing it again only changes the message, and dismissing it when
 * nothing is shown does nothing.
 */
public class ProgressUtils {

    private Context context;
    private ProgressDialog progressDialog;

    public ProgressUtils(Context context) {
        this.context = context;
    }

    public void showProgressDialog(String message) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(false);
        }
        progressDialog.setMessage(message);
        if (!progressDialog.isShowing()) progressDialog.show();
    }

    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
    }
}
