/*
 * Runs process-wide setup once in onCreate: it obtains the database helper, starts Parse, then
 * configures the global image loader. The static helpers pick color resources by API level and map
 * a sync status code to an icon.
 */
package org.gallatix.hamstringsoloelite;

import android.app.Application;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import org.gallatix.hamstringsoloelite.db.DatabaseHelper;
import org.gallatix.hamstringsoloelite.parse.ParseHelper;
import org.gallatix.hamstringsoloelite.utils.CustomImageLoader;

public class MyApplication extends Application {


    @Override
    public void onCreate() {
        super.onCreate();
        // The returned instance is discarded; the call just obtains the shared helper with the
        // application as its context before anything else.
        DatabaseHelper.getInstance(this);
        ParseHelper.getInstance(this).initParse();

        // The loader must be initialised here, before any screen displays an image through it.
        initImageLoader(getApplicationContext());
    }

    public static void initImageLoader(Context context) {
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        // NORM_PRIORITY is 5, so loader threads run at priority 3 and yield to UI work.
        config.threadPriority(Thread.NORM_PRIORITY - 2);
        config.denyCacheImageMultipleSizesInMemory();
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        // The disk cache limit is 52,428,800 bytes.
        config.diskCacheSize(50 * 1024 * 1024); // 50 MiB
        config.tasksProcessingOrder(QueueProcessingType.FIFO);
        config.imageDownloader(new CustomImageLoader(context));
        config.writeDebugLogs();

        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config.build());
    }

    public static final int getColor(Context context, int id) {
        final int version = Build.VERSION.SDK_INT;
        // From API 23 ContextCompat resolves the color, and older versions use the Resources call
        // that API 23 deprecated.
        if (version >= 23) {
            return ContextCompat.getColor(context, id);
        } else {
            return context.getResources().getColor(id);
        }
    }

    public static final ColorStateList getColorStateList(Context context, int id) {
        final int version = Build.VERSION.SDK_INT;
        if (version >= 23) {
            return ContextCompat.getColorStateList(context, id);
        } else {
            return context.getResources().getColorStateList(id);
        }
    }

    /**
     * Any status other than pending or error maps to the complete icon, including unknown codes.
     */
    public static int findSyncStatusIcon(int status) {
        int img;
        if(status == DatabaseHelper.STATUS_PENDING) {
            img = R.drawable.ic_sync_pending;
        } else  if(status == DatabaseHelper.STATUS_ERROR) {
            img = R.drawable.ic_sync_error;
        } else {
            img = R.drawable.ic_sync_complete;
        }

        return img;
    }
}
