package org.gallatix.hamstringsoloelite.activity;

import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.ViewGroup;

import org.gallatix.hamstringsoloelite.LeftDrawerFragment;
import org.gallatix.hamstringsoloelite.R;

/**
 * Screen with a left drawer holding a LeftDrawerFragment; the subclass fills the drawer through
 * leftDrawerFragment.
 */
public class BaseSliderActivity extends BaseActivity {

    protected LeftDrawerFragment leftDrawerFragment;
    private DrawerLayout drawerLayout;

    /**
     * The screen's own layout goes into the drawer layout's content frame, ahead of the drawer,
     * so the activity's view lookups find the content's views first.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(R.layout.layout_slider_activity);
        getLayoutInflater().inflate(layoutResID, (ViewGroup) findViewById(R.id.flContent), true);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        leftDrawerFragment = (LeftDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.leftDrawer);
    }

    protected void openDrawer() {
        drawerLayout.openDrawer(GravityCompat.START);
    }

    protected void closeDrawer() {
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    /**
     * Returns true if the drawer was open and is now closing. Before setContentView (e.g. a back
     * from loadBundleExtras) there is no drawer.
     */
    protected boolean closeIfDrawerOpen() {
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            closeDrawer();
            return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        if (!closeIfDrawerOpen()) {
            super.onBackPressed();
        }
    }
}
