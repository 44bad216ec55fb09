/*
 * Static wrappers around the Universal Image Loader singleton for team pictures, athlete pictures
 * and session charts. Each kind has its own DisplayImageOptions, built on first use, with one
 * placeholder drawable for the loading, empty and failed states and with memory and disk caching
 * on. Empty team or athlete image strings bypass the loader and set the placeholder directly.
 * Charts are requested through a chart URI from CustomImageLoader.generateChartUri. The
 * ImageLoader singleton must be initialized before any of these calls.
 */
package org.gallatix.hamstringsoloelite.utils;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import org.gallatix.hamstringsoloelite.R;
import org.gallatix.hamstringsoloelite.db.SessionHeader;

public class DisplayImageUtils {

    private static ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Options are built once and reused; null means not built yet.
     */
    private static DisplayImageOptions teamProfileImageOptions;
    private static DisplayImageOptions athleteProfileImageOptions;
    private static DisplayImageOptions chartImageOptions;

    public static void displayTeamImage(ImageView imageView, String image) {
        if (teamProfileImageOptions == null) {
            teamProfileImageOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.default_folder_ic)
                    .showImageForEmptyUri(R.drawable.default_folder_ic)
                    .showImageOnFail(R.drawable.default_folder_ic)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
        }
        // Setting the placeholder directly for an empty string skips a loader request and replaces
        // whatever a reused ImageView showed before.
        if (StringUtils.isEmpty(image)) {
            imageView.setImageResource(R.drawable.default_folder_ic);
        } else {
            imageLoader.displayImage(image, imageView, teamProfileImageOptions);
        }
    }

    public static void displayAthleteImage(ImageView imageView, String image) {
        if (athleteProfileImageOptions == null) {
            athleteProfileImageOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.default_athlete_ic)
                    .showImageForEmptyUri(R.drawable.default_athlete_ic)
                    .showImageOnFail(R.drawable.default_athlete_ic)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
        }
        if (StringUtils.isEmpty(image)) {
            imageView.setImageResource(R.drawable.default_athlete_ic);
        } else {
            imageLoader.displayImage(image, imageView, athleteProfileImageOptions);
        }
    }

    /**
     * Shares the athlete options with displayAthleteImage, so whichever runs first builds them;
     * the bitmap goes to the listener instead of a view.
     */
    public static void loadAthleteBitmap(String image, ImageLoadingListener listener) {
        if (athleteProfileImageOptions == null) {
            athleteProfileImageOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.default_athlete_ic)
                    .showImageForEmptyUri(R.drawable.default_athlete_ic)
                    .showImageOnFail(R.drawable.default_athlete_ic)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
        }
        // Unlike the display methods, an empty string is passed on to the loader here.
        imageLoader.loadImage(image, athleteProfileImageOptions, listener);
    }

    public static void displayChart(final ImageView imageView, SessionHeader sessionHeader) {
        if (chartImageOptions == null) {
            chartImageOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.transperent)
                    .showImageForEmptyUri(R.drawable.transperent)
                    .showImageOnFail(R.drawable.transperent)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
        }
        // A null header shows the transparent drawable.
        if (sessionHeader == null) {
            imageView.setImageResource(R.drawable.transperent);
        } else {

            // The URI carries the view's current width and height, which are 0 until the view has
            // been laid out; the update time makes an edited session load a new image instead of
            // the cached one.
            String imageUri = CustomImageLoader.generateChartUri(sessionHeader.getRowId(), imageView.getWidth(), imageView.getHeight(), sessionHeader.getUpdatedAtCustom());
            imageLoader.displayImage(imageUri, imageView, chartImageOptions, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    // Failures are only logged; the options already show the transparent drawable.
                    LogM.e("onLoadingFailed- " + failReason.toString());
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {

                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });
        }
    }

    public static void clearCache() {
        // Clearing both caches means every image and chart is fetched or rendered again on the
        // next request.
        imageLoader.clearDiskCache();
        imageLoader.clearMemoryCache();
    }
}
