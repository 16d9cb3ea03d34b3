// Small stand-in for MPAndroidChart v3 (com.github.mikephil.charting), which no registry here serves:
// only the members this app calls, plus the getters they imply.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

/**
 * Draws every data set of its LineData as a line with a circle at each point, scaled to the
 * data's min and max, over the visible x window (see setVisibleXRangeMaximum and moveViewToX).
 * Axis labels come from each axis' ValueFormatter, point labels from each set's.
 */
public class LineChart extends View {
    /**
     * Unlike MPAndroidChart's LineChart, this view handles no touch, so it can't be dragged or
     * pinch-zoomed, and it draws no legend.
     */
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    /**
     * Held so callers can disable it, but never drawn; the library draws an enabled description at
     * the bottom right.
     */
    private final Description mDescription = new Description();
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData mData;
    private float mVisibleXRangeMaximum = Float.NaN;
    private float mViewX = Float.NaN;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float density = getResources().getDisplayMetrics().density;
        mLinePaint.setStrokeWidth(2 * density);
        mTextPaint.setColor(Color.DKGRAY);
        mTextPaint.setTextSize(10 * density);
    }

    public void setData(LineData data) {
        mData = data;
        invalidate();
    }

    public LineData getData() {
        return mData;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public Description getDescription() {
        return mDescription;
    }

    /** At most this many x units are shown at once. */
    public void setVisibleXRangeMaximum(float maxXRange) {
        mVisibleXRangeMaximum = maxXRange;
    }

    /** Scrolls so that the left edge of the visible window is at xValue (kept inside the data). */
    public void moveViewToX(float xValue) {
        mViewX = xValue;
        invalidate();
    }

    /** Min and max are read from the data on each draw, so there is nothing to recompute. */
    public void notifyDataSetChanged() {
    }

    private boolean hasData() {
        return mData != null && mData.getEntryCount() > 0;
    }

    public float getVisibleXRange() {
        if (!hasData())
            return 0f;
        float full = mData.getXMax() - mData.getXMin();
        return Float.isNaN(mVisibleXRangeMaximum) ? full : Math.min(full, mVisibleXRangeMaximum);
    }

    public float getLowestVisibleX() {
        if (!hasData())
            return 0f;
        float low = Float.isNaN(mViewX) ? mData.getXMin() : mViewX;
        low = Math.min(low, mData.getXMax() - getVisibleXRange());
        return Math.max(low, mData.getXMin());
    }

    public float getHighestVisibleX() {
        return getLowestVisibleX() + getVisibleXRange();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        if (w == 0 || h == 0)
            return;
        float d = getResources().getDisplayMetrics().density;
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        if (!hasData()) {
            canvas.drawText("No chart data available.", w / 2f, h / 2f, mTextPaint);
            return;
        }
        float left = 40 * d, top = 16 * d, right = w - (mAxisRight.isEnabled() ? 40 : 10) * d, bottom = h - 24 * d;
        float lowX = getLowestVisibleX(), highX = getHighestVisibleX();
        if (highX - lowX <= 0f) {
            lowX -= 0.5f;
            highX += 0.5f;
        }
        float yMin = mData.getYMin(), yMax = mData.getYMax();
        if (yMax - yMin <= 0f) {
            yMin -= 1f;
            yMax += 1f;
        }
        yMax += (yMax - yMin) * 0.1f;
        float sx = (right - left) / (highX - lowX), sy = (bottom - top) / (yMax - yMin);

        mLinePaint.setColor(Color.GRAY);
        canvas.drawLine(left, bottom, right, bottom, mLinePaint);
        // X labels are drawn below the plot, whereas the library's XAxis places them on top unless
        // its position is changed.
        if (mXAxis.isEnabled()) {
            float step = labelStep(mXAxis, highX - lowX, 6);
            float first = (float) Math.ceil(lowX / step) * step;
            for (float v = first, i = 1; v <= highX + step / 1000f; v = first + i++ * step)
                canvas.drawText(mXAxis.getValueFormatter().getAxisLabel(v, mXAxis),
                        left + (v - lowX) * sx, bottom + 14 * d, mTextPaint);
        }
        float yStep = labelStep(mAxisLeft, yMax - yMin, 5);
        float yFirst = (float) Math.ceil(yMin / yStep) * yStep;
        for (float v = yFirst, i = 1; v <= yMax; v = yFirst + i++ * yStep) {
            float y = bottom - (v - yMin) * sy + 4 * d;
            if (mAxisLeft.isEnabled()) {
                mTextPaint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(mAxisLeft.getValueFormatter().getAxisLabel(v, mAxisLeft), left - 4 * d, y, mTextPaint);
            }
            if (mAxisRight.isEnabled()) {
                mTextPaint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(mAxisRight.getValueFormatter().getAxisLabel(v, mAxisRight), right + 4 * d, y, mTextPaint);
            }
        }

        mTextPaint.setTextAlign(Paint.Align.CENTER);
        canvas.save();
        canvas.clipRect(left, 0, right, bottom);
        for (ILineDataSet set : mData.getDataSets()) {
            Path path = new Path();
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float px = left + (e.getX() - lowX) * sx, py = bottom - (e.getY() - yMin) * sy;
                if (i == 0)
                    path.moveTo(px, py);
                else
                    path.lineTo(px, py);
            }
            mLinePaint.setStyle(Paint.Style.STROKE);
            mLinePaint.setColor(set.getColor());
            canvas.drawPath(path, mLinePaint);
            mLinePaint.setStyle(Paint.Style.FILL);
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float px = left + (e.getX() - lowX) * sx, py = bottom - (e.getY() - yMin) * sy;
                mLinePaint.setColor(set.getCircleColor(i));
                canvas.drawCircle(px, py, 4 * d, mLinePaint);
                if (set.isDrawValuesEnabled())
                    canvas.drawText(set.getValueFormatter().getPointLabel(e), px, py - 7 * d, mTextPaint);
            }
        }
        canvas.restore();
    }

    /** About count labels over range at a 1, 2 or 5 step, never closer than the axis granularity. */
    private static float labelStep(AxisBase axis, float range, int count) {
        float raw = range / count;
        if (!(raw > 0f))
            return 1f;
        float magnitude = (float) Math.pow(10, Math.floor(Math.log10(raw)));
        float n = raw / magnitude;
        float step = (n <= 1f ? 1f : n <= 2f ? 2f : n <= 5f ? 5f : 10f) * magnitude;
        if (axis.isGranularityEnabled() && step < axis.getGranularity())
            step = axis.getGranularity();
        return step;
    }
}
