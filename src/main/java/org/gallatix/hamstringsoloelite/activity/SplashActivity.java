package org.gallatix.hamstringsoloelite.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

import org.gallatix.hamstringsoloelite.NetworkChangeReceiver;
import org.gallatix.hamstringsoloelite.R;
import org.gallatix.hamstringsoloelite.db.CustomerAdmin;
import org.gallatix.hamstringsoloelite.parse.ParsePushHelper;

/**
 * This file is for splash activity
 */
public class SplashActivity extends BaseActivity {
    private final long WAIT_TIME = 1500;
    private LinearLayout llProgress;
    private Handler handler = new Handler();
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            goToNext();
        }
    };
    private long startTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);


        llProgress = (LinearLayout) findViewById(R.id.llProgress);
        llProgress.setVisibility(View.GONE);

        //Schedule moving to the next screen
        handler.postDelayed(runnable, WAIT_TIME);

        //Save start time
        startTime = System.currentTimeMillis();
    }

    @Override
    protected void onStop() {
        super.onStop();
        //Left before the wait time: the next screen is not opened behind the user's back
        handler.removeCallbacks(runnable);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        //Back again: wait out the rest of the time
        checkAndGoNext();
    }


    private void checkAndGoNext() {
        //Get the difference
        long diff = System.currentTimeMillis() - startTime;
        if (diff >= WAIT_TIME)
            goToNext();
        else {
            handler.postDelayed(runnable, WAIT_TIME - diff);
        }
    }

    private void goToNext() {
        //Notify NetworkChangeReceiver
        Intent intent = new Intent(this, NetworkChangeReceiver.class);
        sendBroadcast(intent);

        if (isLogin()) {
            //Before opening MainActivity, check if account is disabled
            CustomerAdmin customerAdmin = dbHelper.getCustomerAdmin();
            if (appUser.isActive() && customerAdmin.isActive() &&
                    !appUser.isDeleted() && !customerAdmin.isDeleted()) {
                //Account is not disabled
                //Now subscribe to this customer admin channel
                ParsePushHelper.subscribeChannel(appUser.getIdCustomerAdmin());
                //Now go to MainActivity
                startActivity(new Intent(this, MainActivity.class));
                finish();
            } else {
                //Account is disabled
                //Log out user and show login screen
                logOut();
                startActivity(new Intent(this, LoginActivity.class));
                finish();
            }
        } else {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }
    }
}
