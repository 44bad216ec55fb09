// A small stand-in for the chart library's API as this app uses it, written for this project.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.LineData;

/**
 * A view that draws its data, or the no-data text when there is none.
 */
public abstract class Chart extends View {

    protected LineData data;
    protected String description;
    protected String noDataText = "No chart data available.";
    protected final Legend legend = new Legend();
    protected final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final float density;

    public Chart(Context context) {
        this(context, null);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        textPaint.setTextSize(10 * density);
    }

    public void setData(LineData data) {
        this.data = data;
    }

    public void clear() {
        data = null;
        invalidate();
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setNoDataText(String text) {
        this.noDataText = text;
    }

    public Legend getLegend() {
        return legend;
    }

    /**
     * Only redraws; the data appears at once.
     */
    public void animateX(int durationMillis) {
        invalidate();
    }

    /**
     * Draws the chart at its current size into a new bitmap, on the calling thread. The view need
     * not be attached, only laid out.
     */
    public Bitmap getChartBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // draw() paints a background the view has; without one the picture gets a white one.
        if (getBackground() == null) {
            canvas.drawColor(Color.WHITE);
        }
        draw(canvas);
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.getYValCount() == 0) {
            if (noDataText != null && noDataText.length() > 0) {
                textPaint.setColor(Color.DKGRAY);
                textPaint.setTextAlign(Paint.Align.CENTER);
                float baseline = getHeight() / 2f - (textPaint.ascent() + textPaint.descent()) / 2f;
                canvas.drawText(noDataText, getWidth() / 2f, baseline, textPaint);
            }
        } else {
            drawChart(canvas);
        }
    }

    /**
     * Draws the data, which has at least one entry.
     */
    protected abstract void drawChart(Canvas canvas);
}
