/*
 * Checks runtime permissions and requests all missing ones in one call. It returns true when
 * nothing needs asking (no permissions given, below Android 6.0, or all granted) and false when a
 * request was started; the answer arrives in the activity's onRequestPermissionsResult with
 * request code 1109.
 */
package org.gallatix.hamstringsoloelite.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;

public class PermissionsUtils {
    public static boolean checkPermissions(Activity mActivity, String... checkPermissons) {
        if (checkPermissons != null && checkPermissons.length != 0) {
            // Below API 23 permissions are granted at install, so there is nothing to check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ArrayList<String> needToAllowPermissionList = new ArrayList<>();
                for (String permission : checkPermissons) {
                    if (mActivity.checkSelfPermission(permission) == PackageManager.PERMISSION_DENIED) {
                        needToAllowPermissionList.add(permission);
                    }
                }
                if (needToAllowPermissionList.size() > 0) {
                    String[] needToAllowPermissions = new String[needToAllowPermissionList.size()];
                    needToAllowPermissionList.toArray(needToAllowPermissions);
                    // The request is asynchronous; false tells the caller to wait for the result
                    // callback before going on.
                    mActivity.requestPermissions(needToAllowPermissions, 1109);
                    return false;
                } else {
                    return true;
                }
            } else {
                return true;
            }
        } else {
            return true;
        }
    }
}
