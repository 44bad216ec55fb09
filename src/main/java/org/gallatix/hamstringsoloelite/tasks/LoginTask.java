/*
 * Checks an email and hashed password against AppUser records on Parse, then checks the user's
 * customer admin, and stores both locally when each is active and not deleted. The result is a
 * status code: 1 on success, 405 when either record is inactive or deleted, the ParseException
 * code when a query fails or finds no match, and null on any other error.
 */
package org.gallatix.hamstringsoloelite.tasks;

import android.content.Context;

import com.parse.ParseException;
import com.parse.ParseQuery;

import org.gallatix.hamstringsoloelite.db.AppUser;
import org.gallatix.hamstringsoloelite.db.CustomerAdmin;
import org.gallatix.hamstringsoloelite.db.DatabaseHelper;
import org.gallatix.hamstringsoloelite.parse.AppUserParse;
import org.gallatix.hamstringsoloelite.parse.CustomerAdminParse;
import org.gallatix.hamstringsoloelite.utils.SecurityUtils;

public class LoginTask extends WorkerThread<Integer> {
    private String email;
    private String password;

    /**
     * Set only on success, for the finish callback or subclasses to read.
     */
    protected AppUser appUser;
    protected CustomerAdmin customerAdmin;

    public LoginTask(Context context, String email, String password) {
        super(context);

        this.email = email;
        // Only the SHA-1 hash is kept; the query compares it with the stored Password field.
        this.password = SecurityUtils.makeSHA1Hash(password);
    }

    @Override
    public Integer onWorkInBackground() {
        Integer errorCodeResult;

        try {
            ParseQuery<AppUserParse> query = AppUserParse.getQuery();
            query.whereEqualTo("Email", email);
            query.whereEqualTo("Password", password);
            query.whereEqualTo("Deleted", false);

            AppUserParse appUserParse = query.getFirst();
            // An inactive or deleted user returns 405 without querying the customer admin.
            if (appUserParse.isActive() && !appUserParse.isDeleted()) {
                ParseQuery<CustomerAdminParse> queryCustomerAdmin = CustomerAdminParse.getQuery();
                queryCustomerAdmin.whereEqualTo("Deleted", false);
                queryCustomerAdmin.whereEqualTo("objectId", appUserParse.getIdCustomerAdmin());

                CustomerAdminParse customerAdminParse = queryCustomerAdmin.getFirst();
                if (customerAdminParse.isActive() && !customerAdminParse.isDeleted()) {
                    DatabaseHelper dbHelper = DatabaseHelper.getInstance(getContext());

                    // Both rows are written with STATUS_COMPLETE, and the returned objects are
                    // kept in the fields.
                    appUser = dbHelper.insertOrUpdateAppUser(new AppUser(appUserParse), DatabaseHelper.STATUS_COMPLETE);
                    customerAdmin = dbHelper.insertOrUpdateCustomerAdmin(new CustomerAdmin(customerAdminParse), DatabaseHelper.STATUS_COMPLETE);

                    errorCodeResult = 1;
                } else {
                    errorCodeResult = 405;
                }
            } else {
                errorCodeResult = 405;
            }

        } catch (ParseException e) {
            e.printStackTrace();
            errorCodeResult = e.getCode();
        } catch (Exception e) {
            e.printStackTrace();
            errorCodeResult = null;
        }

        return errorCodeResult;
    }

    @Override
    protected synchronized void onWorkFinished(Integer result) {
        super.onWorkFinished(result);
    }
}
