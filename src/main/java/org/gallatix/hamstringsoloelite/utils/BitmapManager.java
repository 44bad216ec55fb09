package org.gallatix.hamstringsoloelite.utils;

import android.content.Context;
import android.widget.ImageView;

import org.gallatix.hamstringsoloelite.db.SessionHeader;

/**
 * Loads chart previews. The image loader renders them through the chart:// downloader and caches
 * them under a key made of the session, the view size and the update time.
 */
public class BitmapManager {

    private static BitmapManager instance;

    public static synchronized BitmapManager getInstance(Context context) {
        if (instance == null) instance = new BitmapManager();
        return instance;
    }

    public void loadChart(Context context, SessionHeader session, ImageView imageView) {
        DisplayImageUtils.displayChart(imageView, session);
    }
}
