// Small stand-in for MPAndroidChart v3 (com.github.mikephil.charting), which no registry here serves:
// only the members this app calls, plus the getters they imply.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

/** The data sets of one line chart; min and max are read from the sets on every call. */
public class LineData {
    /**
     * The caller's list is kept as given, so sets added to it later count at once. The library
     * caches min and max instead and needs notifyDataChanged to see them.
     */
    private final List<ILineDataSet> mDataSets;

    public LineData(List<ILineDataSet> dataSets) {
        mDataSets = dataSets == null ? new ArrayList<ILineDataSet>() : dataSets;
    }

    public List<ILineDataSet> getDataSets() {
        return mDataSets;
    }

    public int getDataSetCount() {
        return mDataSets.size();
    }

    public ILineDataSet getDataSetByIndex(int index) {
        return mDataSets.get(index);
    }

    public int getEntryCount() {
        int count = 0;
        for (ILineDataSet set : mDataSets)
            count += set.getEntryCount();
        return count;
    }

    public float getXMin() {
        float min = Float.MAX_VALUE;
        for (ILineDataSet set : mDataSets)
            min = Math.min(min, set.getXMin());
        return min;
    }

    public float getXMax() {
        float max = -Float.MAX_VALUE;
        for (ILineDataSet set : mDataSets)
            max = Math.max(max, set.getXMax());
        return max;
    }

    public float getYMin() {
        float min = Float.MAX_VALUE;
        for (ILineDataSet set : mDataSets)
            min = Math.min(min, set.getYMin());
        return min;
    }

    public float getYMax() {
        float max = -Float.MAX_VALUE;
        for (ILineDataSet set : mDataSets)
            max = Math.max(max, set.getYMax());
        return max;
    }

    /** Sets the formatter of the point labels of every data set. */
    public void setValueFormatter(ValueFormatter f) {
        for (ILineDataSet set : mDataSets)
            set.setValueFormatter(f);
    }

    public void setHighlightEnabled(boolean enabled) {
        for (ILineDataSet set : mDataSets)
            set.setHighlightEnabled(enabled);
    }

    /** True only while every data set allows highlighting. */
    public boolean isHighlightEnabled() {
        for (ILineDataSet set : mDataSets)
            if (!set.isHighlightEnabled())
                return false;
        return true;
    }
}
