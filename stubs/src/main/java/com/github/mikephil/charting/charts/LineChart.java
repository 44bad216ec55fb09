// A small stand-in for the chart library's API as this app uses it, written for this project.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;
import java.util.Locale;

/**
 * Draws each data set as a line over the x labels, with optional right-axis labels, border and
 * legend.
 */
public class LineChart extends Chart {

    private final YAxis axisRight = new YAxis();
    private boolean drawBorders;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setDrawBorders(boolean enabled) {
        this.drawBorders = enabled;
    }

    @Override
    protected void drawChart(Canvas canvas) {
        List<String> xLabels = data.getXVals();
        List<LineDataSet> dataSets = data.getDataSets();
        float pad = 8 * density;
        float gap = 4 * density;
        float textHeight = textPaint.descent() - textPaint.ascent();
        float left = pad;
        float top = pad;
        float right = getWidth() - pad;
        float bottom = getHeight() - pad;

        // The legend takes one row below the chart, at the left.
        if (legend.isEnabled()) {
            float baseline = bottom - textPaint.descent();
            float middle = baseline + (textPaint.ascent() + textPaint.descent()) / 2f;
            float swatch = 8 * density;
            float x = left;
            textPaint.setTextAlign(Paint.Align.LEFT);
            textPaint.setColor(Color.BLACK);
            linePaint.setStyle(Paint.Style.FILL);
            for (LineDataSet set : dataSets) {
                linePaint.setColor(set.getColor());
                canvas.drawRect(x, middle - swatch / 2f, x + swatch, middle + swatch / 2f, linePaint);
                x += swatch + gap;
                String label = set.getLabel() == null ? "" : set.getLabel();
                canvas.drawText(label, x, baseline, textPaint);
                x += textPaint.measureText(label) + 2 * gap;
            }
            bottom -= textHeight + gap;
        }

        // y range over all values, widened by a tenth on each side
        float yMin = Float.MAX_VALUE;
        float yMax = -Float.MAX_VALUE;
        for (LineDataSet set : dataSets) {
            for (Entry e : set.getYVals()) {
                yMin = Math.min(yMin, e.getVal());
                yMax = Math.max(yMax, e.getVal());
            }
        }
        float range = yMax > yMin ? yMax - yMin : Math.max(Math.abs(yMax), 1f);
        yMin -= range / 10f;
        yMax += range / 10f;

        // Right-axis labels: five evenly spaced values, the widest one sets the space kept free.
        boolean axisLabels = axisRight.isEnabled() && axisRight.isDrawLabelsEnabled();
        // This stub draws labels for the right axis only and no grid lines, while the library's
        // LineChart by default also draws a left axis and grid lines.
        String[] axisTexts = new String[5];
        if (axisLabels) {
            float widest = 0;
            for (int i = 0; i < axisTexts.length; i++) {
                axisTexts[i] = String.format(Locale.US, "%.1f", yMin + i * (yMax - yMin) / 4f);
                widest = Math.max(widest, textPaint.measureText(axisTexts[i]));
            }
            right -= widest + gap;
        }

        // The x labels get a row below the lines only if the lines keep at least a row's height.
        boolean xLabelRow = bottom - top - textHeight - gap >= textHeight;
        // The x labels go below the lines here; in the library's LineChart the x axis sits at the
        // top by default.
        if (xLabelRow) {
            bottom -= textHeight + gap;
        }
        if (right <= left || bottom <= top) {
            return;
        }

        float xMax = Math.max(xLabels.size() - 1, 1);
        float xScale = (right - left) / xMax;
        float yScale = (bottom - top) / (yMax - yMin);

        if (drawBorders) {
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setStrokeWidth(density);
            linePaint.setColor(Color.BLACK);
            canvas.drawRect(left, top, right, bottom, linePaint);
        }

        if (xLabelRow) {
            // A label is skipped when it would overlap the one drawn before it.
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setColor(Color.BLACK);
            float baseline = bottom + gap - textPaint.ascent();
            float lastEnd = -Float.MAX_VALUE;
            for (int i = 0; i < xLabels.size(); i++) {
                String label = xLabels.get(i);
                float half = textPaint.measureText(label) / 2f;
                float x = Math.max(half, Math.min(getWidth() - half, left + i * xScale));
                if (x - half >= lastEnd + gap) {
                    canvas.drawText(label, x, baseline, textPaint);
                    lastEnd = x + half;
                }
            }
        }

        if (axisLabels) {
            textPaint.setTextAlign(Paint.Align.LEFT);
            textPaint.setColor(Color.BLACK);
            float centre = (textPaint.ascent() + textPaint.descent()) / 2f;
            for (int i = 0; i < axisTexts.length; i++) {
                float y = bottom - i * (bottom - top) / 4f;
                canvas.drawText(axisTexts[i], right + gap, y - centre, textPaint);
            }
        }

        for (LineDataSet set : dataSets) {
            List<Entry> entries = set.getYVals();
            Path path = new Path();
            for (int i = 0; i < entries.size(); i++) {
                Entry e = entries.get(i);
                float x = left + e.getXIndex() * xScale;
                float y = bottom - (e.getVal() - yMin) * yScale;
                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setStrokeWidth(set.getLineWidth() * density);
            linePaint.setColor(set.getColor());
            canvas.drawPath(path, linePaint);

            // circles as small dots, values as small text above the points
            linePaint.setStyle(Paint.Style.FILL);
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setColor(set.getColor());
            for (Entry e : entries) {
                float x = left + e.getXIndex() * xScale;
                float y = bottom - (e.getVal() - yMin) * yScale;
                if (set.isDrawCirclesEnabled()) {
                    canvas.drawCircle(x, y, 2 * density, linePaint);
                }
                if (set.isDrawValuesEnabled()) {
                    canvas.drawText(String.format(Locale.US, "%.1f", e.getVal()), x, y - gap, textPaint);
                }
            }
        }

        // The description sits at the top right of the lines.
        if (description != null && description.length() > 0) {
            textPaint.setTextAlign(Paint.Align.RIGHT);
            textPaint.setColor(Color.BLACK);
            canvas.drawText(description, right, top - textPaint.ascent(), textPaint);
        }
    }
}
