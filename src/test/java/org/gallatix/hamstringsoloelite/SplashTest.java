package org.gallatix.hamstringsoloelite;

import org.gallatix.hamstringsoloelite.activity.LoginActivity;
import org.gallatix.hamstringsoloelite.activity.MainActivity;
import org.gallatix.hamstringsoloelite.db.CustomerAdmin;
import org.gallatix.hamstringsoloelite.db.DatabaseHelper;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The launcher routes to Login, to Main, or logs an inactive account out. */
public class SplashTest extends AppHarness {

    @Test
    public void nobodyLoggedInLeadsToLogin() throws Exception {
        assertEquals(LoginActivity.class, follow(startApp()).getClass());
    }

    @Test
    public void activeUserLeadsToMainAndInactiveAdminIsLoggedOut() throws Exception {
        Account account = newAccount();
        assertEquals(MainActivity.class, logIn(account).getClass());
        assertEquals(MainActivity.class, follow(startApp()).getClass());

        // A sync brings the news that the customer admin was deactivated.
        DatabaseHelper db = db();
        CustomerAdmin admin = db.getCustomerAdmin();
        admin.setActive(false);
        db.insertOrUpdateCustomerAdmin(admin, 102);
        assertEquals(LoginActivity.class, follow(startApp()).getClass());
        assertNull(db.getLoginDetail());
    }
}
