package org.gallatix.hamstringsoloelite.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.FrameLayout;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.gallatix.hamstringsoloelite.R;
import org.gallatix.hamstringsoloelite.db.DatabaseHelper;
import org.gallatix.hamstringsoloelite.db.SessionData;
import org.gallatix.hamstringsoloelite.db.SessionHeader;

public class CustomImageLoader extends BaseImageDownloader {
    public static final String CHART_URI_PREFIX = "chart://";
    public static final String CUT_CHAR = "--CUT--";
    /**
     * The one off-screen chart that every render draws into; volatile because loader threads use
     * it.
     */
    private volatile LineChart chart;
    private Context mContext;
    private DatabaseHelper dbHelper;
    /**
     * True while a render owns the chart; each return path in loadChart resets it, and the
     * exception handler in getStreamFromOtherSource resets it too.
     */
    private volatile boolean isLoading;

    public CustomImageLoader(Context context) {
        super(context);
        mContext = context;
        chart = new LineChart(mContext);
        dbHelper = DatabaseHelper.getInstance(context);
    }

    public static String generateChartUri(long rowID, int width, int heigth, long updatedAt) {
        return new StringBuilder(CHART_URI_PREFIX).append(rowID).append(CUT_CHAR).append(width).append(CUT_CHAR).append(heigth).append(CUT_CHAR).append(updatedAt).toString();
    }


    @Override
    protected InputStream getStreamFromOtherSource(String imageUri, Object extra) throws IOException {
        LogM.e("CustomImageLoader: " + imageUri);
        InputStream stream;
        // Non-chart URIs, and chart URIs that fail to parse or render, go to the base downloader.
        if (!StringUtils.isEmpty(imageUri) && imageUri.startsWith(CHART_URI_PREFIX)) {
            try {
                // split takes a regex, but "--CUT--" has no special characters, so it splits
                // literally.
                String[] uriData = imageUri.replace(CHART_URI_PREFIX, "").split(CUT_CHAR);
                // Four fields are expected; the fourth, the update time, is not used for
                // rendering.
                if (uriData.length == 4) {
                    stream = loadChart(Long.parseLong(uriData[0]), Integer.parseInt(uriData[1]), Integer.parseInt(uriData[2]));
                    if (stream != null) {
                        return stream;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Resets the flag in case the exception was thrown mid-render, so later renders do
                // not wait forever.
                isLoading = false;
            }
        }
        stream = super.getStreamFromOtherSource(imageUri, extra);
        return stream;
    }

    private synchronized InputStream loadChart(final long rowId, final int width, final int heigth) throws Exception {
        SessionHeader sh = dbHelper.getSessionHeader(rowId);
        // Returns null before isLoading is set, which sends the caller to the base downloader.
        if (sh == null) return null;
        // the single chart view is shared, so wait until the previous render is finished
        while (isLoading) {
            try {
                Thread.sleep(500);
            } catch (Exception e) {

            }
        }
        chart.clear();
        isLoading = true;
        chart.setDescription(null);
        chart.getAxisRight().setEnabled(false);
        chart.setDrawBorders(false);
        chart.getLegend().setEnabled(false);
        chart.setDescription("");
        chart.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // The chart is never attached to a window, so measure and layout are called here to give
        // it the requested pixel bounds.
        chart.measure(width, heigth);
        chart.layout(0, 0, width, heigth);
        List<SessionData> readings = dbHelper.getAllSessionData(sh.getRowId());
        if (readings == null || readings.size() == 0) {
            isLoading = false;
            return null;
        }
        ArrayList<String> xLabels = new ArrayList<>();
        ArrayList<Entry> entriesLeft = new ArrayList<>();
        ArrayList<Entry> entriesRight = new ArrayList<>();
        for (int i = 0; i < readings.size(); i++) {
            SessionData r = readings.get(i);
            // Labels are the recorded time divided by 1000, in seconds, with an "s" suffix.
            xLabels.add(StringUtils.format1PDouble(r.getRecordedTime() / 1000f) + "s");
            // Each entry's x is its position in the list, so both series line up with the same
            // labels.
            entriesLeft.add(new Entry((float) r.getLeftValue(), i));
            entriesRight.add(new Entry((float) r.getRightValue(), i));
        }
        ArrayList<LineDataSet> dataSets = new ArrayList<>();

        LineDataSet dataSetLeft = new LineDataSet(entriesLeft, "Left force (newtons)"); // add entries to dataset
        dataSetLeft.setColor(context.getResources().getColor(R.color.left_force));
        dataSets.add(dataSetLeft);

        LineDataSet dataSetRight = new LineDataSet(entriesRight, "Right force (newtons)"); // add entries to dataset
        dataSetRight.setColor(context.getResources().getColor(R.color.right_force));
        dataSets.add(dataSetRight);

        for (LineDataSet ds : dataSets) {
            ds.setDrawValues(false);
            ds.setDrawCircles(false);
            ds.setLineWidth(1);
        }
        LineData data = new LineData(xLabels, dataSets);
        // set data
        chart.setData(data);
        chart.invalidate();

        Bitmap bitmap = chart.getChartBitmap();
        if (bitmap == null) {
            isLoading = false;
            return null;
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);

        byte[] byteArray = stream.toByteArray();
        // Only the PNG byte array is returned, so the bitmap is recycled once its bytes are
        // copied.
        bitmap.recycle();
        isLoading = false;
        return new ByteArrayInputStream(byteArray);
    }
}
