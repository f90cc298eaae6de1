/*
 * GridView that pads its left and right sides equally, so the columns sit centred in the width
 * left after dividing by the column count.
 */
package com.braladex.polyglotarticles.engine;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class StatisticGridView extends GridView {
    private int columns;

    public StatisticGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no known column count or no children yet, it measures normally with no extra
        // padding.
        if(columns == 0 || getChildCount() == 0){
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        // The width comes from the previous measure pass. With a width of 1003 and 4 columns, 1000
        // is usable and each side gets 1 pixel of padding.
        int width = getMeasuredWidth();
        int availableWidth = width / columns * columns;
        int sidePadding = (width - availableWidth) / 2;
        setPadding(sidePadding, 0, sidePadding, 0);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setNumColumns(int newCount) {
        // Records the count so that onMeasure can compute the padding.
        this.columns = newCount;
        super.setNumColumns(newCount);
    }
}
