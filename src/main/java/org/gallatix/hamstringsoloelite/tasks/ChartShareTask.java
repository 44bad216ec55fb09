/*
 * Builds a shareable PNG report around a chart and hands it to the system share chooser. The
 * constructor collects the text, the athlete and the athlete picture. onPreExecute runs on the UI
 * thread: it checks the output folder, shows the optional progress dialog and captures the chart
 * bitmap. doInBackground depends on that captured bitmap; it draws it with the text blocks onto a
 * taller white canvas and writes the file. Failures come back to the UI thread as toasts through
 * publishProgress, and onPostExecute shares the file when a Uri was returned.
 */
package org.gallatix.hamstringsoloelite.tasks;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.widget.Toast;

import com.github.mikephil.charting.charts.Chart;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.gallatix.hamstringsoloelite.MyApplication;
import org.gallatix.hamstringsoloelite.R;
import org.gallatix.hamstringsoloelite.db.Athlete;
import org.gallatix.hamstringsoloelite.utils.BitmapUtility;
import org.gallatix.hamstringsoloelite.utils.DateUtils;
import org.gallatix.hamstringsoloelite.utils.LogM;
import org.gallatix.hamstringsoloelite.utils.ProgressUtils;
import org.gallatix.hamstringsoloelite.utils.StringUtils;

/**
 * Renders the chart with a title, athlete block, summary and legend onto one white PNG, saves it
 * as params[0] + ".png" in the output folder, then opens a share chooser. Everything is laid out
 * top to bottom by advancing y, with a 20 px margin (PADDING) on each side.
 */
public class ChartShareTask extends AsyncTask<String, Bundle, Uri> {
    /**
     * These are title strings that callers can pass as chartTitle. Only PERCENTAGE_CHART is
     * compared in this class, and it changes the left legend colour in drawChartDetails.
     */
    public static final String SESSION_CHART = "Session Graph";
    public static final String PERCENTAGE_CHART = "Percentage Graph";
    public static final String STRENGTH_CHART = "Strength Graph";
    /**
     * This is static, so every task writes to the same folder directly under the external storage
     * root.
     */
    private static final File outputDirectory = new File(
            Environment.getExternalStorageDirectory(), "Saved Hamster charts");
    /**
     * This is the side of each legend square, and also the base for text sizes: the title is 20 ×
     * 1.5 = 30 px and legend text is 20 × 0.7 = 14 px.
     */
    private final int CHART_DETAIL_SIZE = 20;
    /**
     * Besides being the side margin, this is the per-line unit in the summary and sub-title height
     * estimates.
     */
    private final int PADDING = 20;
    private Context context;
    private Chart chart;
    private Athlete athlete;
    private boolean isDefaultAthleteBitmap;
    private String chartTitle;
    private String desc;
    private String note;
    private String summary;
    private String dataSubTitle;
    private String leftChartDetail;
    private String rightChartDetail;
    private Bitmap bitmapAthlete;
    /**
     * This is set on the UI thread in onPreExecute and read on the worker thread in
     * doInBackground.
     */
    private Bitmap chartBitmap;
    private boolean showProgress;
    /**
     * This is created only when showProgress is true, and every use is guarded by that flag.
     */
    private ProgressUtils progressUtils;

    public ChartShareTask(Context context, boolean showProgress, Athlete athlete,
                          Bitmap bitmapAthlete, String chartTitle, String summary,
                          String dataSubTitle, String leftChartDetail, String rightChartDetail,
                          String desc, String note, Chart chart) {
        this.context = context;
        this.chart = chart;
        this.athlete = athlete;
        this.chartTitle = chartTitle;
        this.summary = summary;
        this.dataSubTitle = dataSubTitle;
        this.leftChartDetail = leftChartDetail;
        this.rightChartDetail = rightChartDetail;
        this.desc = desc;
        this.note = note;
        // A null picture is replaced by the default drawable scaled to 100 × 100, which matches
        // the 100 px square that drawAthleteDetails reserves.
        isDefaultAthleteBitmap = bitmapAthlete == null;
        if (isDefaultAthleteBitmap) {
            this.bitmapAthlete = BitmapUtility.getResizedBitmap(BitmapFactory.decodeResource(
                    context.getResources(), R.drawable.default_athlete_ic), 100, 100);
        } else {
            this.bitmapAthlete = bitmapAthlete;
        }
        this.showProgress = showProgress;
        if (showProgress) {
            progressUtils = new ProgressUtils(context);
        }
    }

    @Override
    protected void onPreExecute() {
        // mkdir creates only the last folder level. If it fails, the user gets a toast and the
        // task is cancelled.
        if (!outputDirectory.exists()) {
            if (!outputDirectory.mkdir()) {
                Toast.makeText(context, "Error saving chart: failed to create output folder!",
                        Toast.LENGTH_LONG).show();
                // After cancellation, onCancelled runs in place of onPostExecute, so no share
                // chooser opens.
                cancel(true);
            }
        }
        if (showProgress) {
            progressUtils.showProgressDialog("Compressing chart image...");
        }
        // The chart is captured here, before the background step starts.
        chartBitmap = chart.getChartBitmap();
    }

    /**
     * Errors go through publishProgress so that onProgressUpdate shows the toast on the UI thread.
     * The Bundle key must match the "message" key read there.
     */
    private void reportError(final String message) {
        Bundle progress = new Bundle();
        progress.putString("message", "Error saving chart: " + message);
        publishProgress(progress);
    }

    @Override
    protected Uri doInBackground(String... params) {
        Uri uri;
        // The first parameter is the file name without its extension; ".png" is appended when
        // saving.
        String filename = params[0];

        // The canvas keeps the chart's width. Its height adds a fixed 385 px for every block above
        // and below the chart; this space is not measured from the text.
        Bitmap bitmap = Bitmap.createBitmap(chartBitmap.getWidth(), chartBitmap.getHeight() + 385, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // ARGB_8888 bitmaps start fully transparent, so the canvas is filled with white first.
        canvas.drawColor(Color.WHITE);
        int x = 0;
        int y = 0;

        Paint paint = new Paint();

        //draw title
        y += PADDING;
        // For a title 22 px high, the first rule falls at y = 22 + 20 + 10 = 52, the second at 55,
        // and the athlete block starts at 66.
        if (!StringUtils.isEmpty(chartTitle)) {
            // the separator position is taken from the title height only
            y = drawChartTitle(canvas, x, y);

            //draw line
            y = y + PADDING + 10;
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setColor(Color.LTGRAY);
            paint.setStrokeWidth(1);
            canvas.drawLine(PADDING, y, canvas.getWidth() - PADDING, y, paint);
            y += 3;
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setColor(Color.LTGRAY);
            paint.setStrokeWidth(1);
            canvas.drawLine(PADDING, y, canvas.getWidth() - PADDING, y, paint);
            y += 11;
        }
        //draw athlete details
        int height = drawAthleteDetails(canvas, x, y);
        y = y + height + 10;
        //draw line
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(Color.LTGRAY);
        paint.setStrokeWidth(1);
        canvas.drawLine(PADDING, y, canvas.getWidth() - PADDING, y, paint);
        y += 11;

        // An empty summary skips both the text and its rule.
        if (!StringUtils.isEmpty(summary)) {
            // A three-line summary returns 54, so y moves 54 + 10 + 10 = 74 down to the rule.
            height = drawChartSummary(canvas, x, y);

            y = y + height + 10;
            //draw line
            y += 10;
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setColor(Color.LTGRAY);
            paint.setStrokeWidth(1);
            canvas.drawLine(PADDING, y, canvas.getWidth() - PADDING, y, paint);
            y += 11;
        }

        //draw chart

        y += 10;
        // The chart is drawn at x = 0 with no side margin, because it fills the canvas width.
        canvas.drawBitmap(chartBitmap, x, y, paint);

        y = y + chartBitmap.getHeight() + 10;

        //draw line
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(Color.LTGRAY);
        paint.setStrokeWidth(1);
        canvas.drawLine(PADDING, y, canvas.getWidth() - PADDING, y, paint);
        y += 11;


        //draw chart data sub title
        if (!StringUtils.isEmpty(dataSubTitle)) {
            // The sub-title reports 18 for one line and 36 for more, so y advances 28 or 46.
            y += drawDataSubTitle(canvas, x, y) + 10;
        }
        //draw chart details
        drawChartDetails(canvas, x, y);

        //write to storage
        if (!outputDirectory.isDirectory()) {
            outputDirectory.mkdir();
        }
        // An existing file with the same name is overwritten.
        File outFile = new File(outputDirectory, filename + ".png");

        try {
            OutputStream out = new FileOutputStream(outFile);
            // PNG is lossless, so the quality value of 100 has no effect.
            boolean compressed = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            if (!compressed) {
                reportError("failed to open output file!");
                return null;
            }
            // A file Uri pointing straight at the saved image is what onPostExecute attaches.
            uri = Uri.fromFile(outFile);
        } catch (IOException e) {
            reportError("failed to open output file!");
            return null;
        }
        return uri;
    }

    /**
     * The summary is parsed as HTML and wrapped to the canvas width minus both margins. It is
     * drawn through a translate to (x + 20, y), and save and restore keep that offset from
     * reaching later drawing. The raw-string bounds are used only for the log line.
     */
    private int drawChartSummary(Canvas canvas, int x, int y) {
        TextPaint textPaint = new TextPaint();
        textPaint.setTextSize(18f);
        Rect bounds = new Rect();
        textPaint.getTextBounds(summary, 0, summary.length(), bounds);

        StaticLayout sl = new StaticLayout(
                Html.fromHtml(summary),
                textPaint,
                canvas.getWidth() - PADDING - PADDING,
                Layout.Alignment.ALIGN_NORMAL, 1.0f, 1.0f, true);

        canvas.save();
        canvas.translate(x + PADDING, y);
        sl.draw(canvas);
        canvas.restore();
        LogM.e("sl count: " + sl.getLineCount() + ":" + bounds.height());
        // The height is estimated from the line count, not measured: round(20 * 0.9) = 18 a line.
        return Math.round(sl.getLineCount() * PADDING * 0.9f);
    }

    /**
     * This works like drawChartSummary, except the reported height is capped at two lines: one
     * line gives round(18.0) = 18, and any more gives 36.
     */
    private int drawDataSubTitle(Canvas canvas, int x, int y) {
        //draw data sub title

        TextPaint textPaint = new TextPaint();
        textPaint.setTextSize(18f);
        Rect bounds = new Rect();
        textPaint.getTextBounds(dataSubTitle, 0, dataSubTitle.length(), bounds);

        StaticLayout sl = new StaticLayout(
                Html.fromHtml(dataSubTitle),
                textPaint,
                canvas.getWidth() - PADDING - PADDING,
                Layout.Alignment.ALIGN_NORMAL, 1.0f, 1.0f, true);

        canvas.save();
        canvas.translate(x + PADDING, y);
        sl.draw(canvas);
        canvas.restore();
        LogM.e("sl count: " + sl.getLineCount() + ":" + bounds.height());
        return Math.round((sl.getLineCount() > 1 ? 2 : 1) * PADDING * 0.9f);
    }

    /**
     * The title is drawn in bold 30 px and centred. For a canvas 1080 px wide and a title 300 px
     * wide, it starts at 540 − 150 = 390. The baseline sits at y plus the text height, so the
     * glyph tops land near y.
     */
    private int drawChartTitle(Canvas canvas, int x, int y) {
        int size = CHART_DETAIL_SIZE;

        //draw title
        Paint paint = new Paint();
        paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        paint.setTextSize(size * 1.5f);
        paint.setColor(Color.BLACK);

        Rect bounds = new Rect();
        paint.getTextBounds(chartTitle, 0, chartTitle.length(), bounds);
        canvas.drawText(chartTitle, canvas.getWidth() / 2 - bounds.width() / 2, y + bounds.height(), paint);
        return bounds.height();
    }

    @Override
    protected void onProgressUpdate(Bundle... values) {
        // This reads the key written by reportError and shows it as a long toast.
        final String message = values[0].getString("message");
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * The picture is drawn at (20, y), and the HTML text starts at x = 140 and wraps to the canvas
     * width minus 20 minus 140. The method returns the fixed picture size rather than the text
     * height.
     */
    private int drawAthleteDetails(Canvas canvas, int x, int y) {
        int size = 100;
        x += PADDING;

        //draw athlete image
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        canvas.drawBitmap(bitmapAthlete, x, y, paint);
        x += size + PADDING;
        paint.setShader(null);

        //draw athlete text details
        paint.setColor(Color.BLACK);

        canvas.save();
        // This stays true only when phone, email and address are all empty. In that case the
        // three-line text is shifted 10 px lower beside the picture.
        boolean needExtraPadding = true;
        StringBuilder sb = new StringBuilder();
        sb.append("<p>");

        sb.append("<strong><big>" + athlete.getName() + "</big></strong>");
        sb.append("<br/>");
        sb.append("<strong>DOB: </strong>" + DateUtils.getDisplayDate(athlete.getDOB()));
        sb.append("<br/>");
        // Each measurement goes through format1PDouble and has its unit appended as text: kg, m or
        // %.
        sb.append("<strong>Weight: </strong>" + StringUtils.format1PDouble(athlete.getWeight()) + " kg, <strong>Height: </strong>" + StringUtils.format1PDouble(athlete.getHeight()) + " m, "
                + "<strong>BodyFat: </strong>" + StringUtils.format1PDouble(athlete.getBodyFat()) + " %<strong>&nbsp;</strong>");
        StringBuilder sbSub = new StringBuilder();
        if (!StringUtils.isEmpty(athlete.getPhone())) {
            needExtraPadding = false;
            sbSub.append("<strong>Phone: </strong>: " + athlete.getPhone());
        }
        if (!StringUtils.isEmpty(athlete.getEmail())) {
            needExtraPadding = false;
            // A comma is added only between contact items that are present, so there is never a
            // leading comma.
            if (sbSub.length() > 0)
                sbSub.append(", ");
            sbSub.append("<strong>Email: </strong>: " + athlete.getEmail());
        }
        if (!StringUtils.isEmpty(athlete.getAddress())) {
            needExtraPadding = false;
            if (sbSub.length() > 0)
                sbSub.append(", ");
            sbSub.append("<strong>Address: </strong>: " + athlete.getAddress());
        }
        // The contact line is added only when at least one contact field is present.
        if (sbSub.length() > 0) {
            sb.append("<br/>");
            sb.append(sbSub.toString());
        }

        sb.append("</p>");
        TextPaint textPaint = new TextPaint();
        textPaint.setTextSize(16f);
        StaticLayout sl = new StaticLayout(
                Html.fromHtml(sb.toString()),
                textPaint,
                canvas.getWidth() - PADDING - x,
                Layout.Alignment.ALIGN_NORMAL, 1.0f, 1.0f, true);
        canvas.translate(x, y + (needExtraPadding ? 10 : 0));
        sl.draw(canvas);
        canvas.restore();
        return size;
    }

    /**
     * The left and right squares are stacked 30 px apart (20 + 10), with their labels 5 px to the
     * right. desc is right-aligned on the first row.
     */
    private void drawChartDetails(Canvas canvas, int x, int y) {
        int size = CHART_DETAIL_SIZE;
        int startY = y;
        x += PADDING;
        Paint paint = new Paint();

        if (!StringUtils.isEmpty(leftChartDetail)) {
            // On the percentage chart with only a left detail, the single square uses the primary
            // colour instead of the left-force colour.
            if (chartTitle.equals(PERCENTAGE_CHART) && StringUtils.isEmpty(rightChartDetail)) {
                paint.setColor(MyApplication.getColor(context, (R.color.colorPrimary)));
            } else {
                paint.setColor(MyApplication.getColor(context, R.color.left_force));
            }
            canvas.drawRect(x, y, x + size, y + size, paint);
            y += size + 10;
        }
        if (!StringUtils.isEmpty(rightChartDetail)) {
            paint.setColor(MyApplication.getColor(context, R.color.right_force));
            canvas.drawRect(x, y, x + size, y + size, paint);
        }
        paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        paint.setTextSize(size * 0.7f);
        paint.setColor(Color.BLACK);
        x += size + 5;
        // y is reset so that each label lines up with its own square.
        y = startY;

        // text baselines are vertically centred on the legend squares
        Rect bounds = new Rect();
        if (!StringUtils.isEmpty(leftChartDetail)) {
            // Only the first character is measured. If it is 10 px tall, the baseline is y + 10 +
            // 5 = y + 15. The isEmpty guard ensures there is a first character.
            paint.getTextBounds(leftChartDetail, 0, 1, bounds);
            canvas.drawText(leftChartDetail, x, y + size / 2 + bounds.height() / 2, paint);
            y += size + 10;
        }
        if (!StringUtils.isEmpty(rightChartDetail)) {
            Rect bounds2 = new Rect();
            paint.getTextBounds(rightChartDetail, 0, 1, bounds2);
            canvas.drawText(rightChartDetail, x, y + size / 2 + bounds2.height() / 2, paint);
        }
        if (!StringUtils.isEmpty(desc)) {
            Rect bounds2 = new Rect();
            paint.getTextBounds(desc, 0, desc.length(), bounds2);
            // desc ends 20 px from the right edge and sits on the first legend row, whichever
            // squares are drawn.
            x = canvas.getWidth() - PADDING - bounds2.width();
            y = startY;
            canvas.drawText(desc, x, y + size / 2 + bounds2.height() / 2, paint);
        }
    }

    /**
     * This dismisses the dialog when cancellation replaces onPostExecute.
     */
    @Override
    protected void onCancelled() {
        if (showProgress) {
            progressUtils.dismissProgressDialog();
        }
    }

    @Override
    protected void onPostExecute(Uri uri) {
        if (showProgress) {
            progressUtils.dismissProgressDialog();
        }
        // A null Uri means the error was already toasted, so nothing is shared.
        if (uri != null) {
            //share chart image
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/png");
            share.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name) + " - " + (StringUtils.isEmpty(chartTitle) ? "Chart" : chartTitle));
            // The body names the chart and the athlete. The note line appears only when a note was
            // given, with "Chart" used when the title is empty.
            share.putExtra(Intent.EXTRA_TEXT, "Hello,\n\nPlease find attached the " + (StringUtils.isEmpty(chartTitle) ? "Chart" : chartTitle) + " for " + athlete.getName() + ".\n\n" + (StringUtils.isEmpty(note) ? "" : "Note: " + note) + "\n\nThe Hamstring Solo Team");
            share.putExtra(Intent.EXTRA_STREAM, uri);
            context.startActivity(Intent.createChooser(share, "Send Hamster chart"));
        }
    }
}
