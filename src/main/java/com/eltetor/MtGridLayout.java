/*
 * Rebuilds its whole child tree on every setter call. layoutCells removes all views, asks the
 * adapter for each cell, and packs the cells into horizontal rows of columnCount weighted cells,
 * with top and left margins converted from dp. Each setter simply produces a fresh layout, so
 * setters may run in any order and the last call wins.
 */
package com.eltetor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Lays the adapter's cells out in rows of columnCount equal columns, with columnSpace and
 * rowSpace (dp) between them. Each cell's tag is its Integer index, and a tap on it goes to the
 * item click listener.
 */
public class MtGridLayout extends LinearLayout {

    private int columnCount = 1;
    private int columnSpace;
    private int rowSpace;
    private View.OnClickListener onItemClickListener;
    private TrafficBasicGridLayoutAdapter<?> adapter;

    public MtGridLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public MtGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setColumnCount(int columnCount) {
        // Counts below 1 are raised to 1, so the modulo in layoutCells never divides by zero.
        this.columnCount = Math.max(1, columnCount);
        layoutCells();
    }

    public void setColumnSpace(int columnSpace) {
        this.columnSpace = columnSpace;
        layoutCells();
    }

    public void setRowSpace(int rowSpace) {
        this.rowSpace = rowSpace;
        layoutCells();
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        this.onItemClickListener = listener;
        layoutCells();
    }

    public void setAdapter(TrafficBasicGridLayoutAdapter<?> adapter) {
        this.adapter = adapter;
        layoutCells();
    }

    private int dp(int value) {
        // Rounds to the nearest pixel: 5dp at density 1.5 is 7.5, and adding 0.5 before truncation
        // gives 8.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    private void layoutCells() {
        removeAllViews();
        if (adapter == null) {
            return;
        }
        int count = adapter.getCount();
        LinearLayout row = null;
        for (int i = 0; i < count; i++) {
            // Index i lands at column i % columnCount; with 3 columns, item 4 is the second cell
            // of the second row, and a new row starts whenever the column is 0.
            int column = i % columnCount;
            if (column == 0) {
                row = new LinearLayout(getContext());
                row.setOrientation(HORIZONTAL);
                LayoutParams rowParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                rowParams.topMargin = i == 0 ? 0 : dp(rowSpace);
                addView(row, rowParams);
            }
            View cell = adapter.getView(i);
            // The tag is the adapter index, so one shared click listener can tell cells apart by
            // getTag.
            cell.setTag(i);
            if (onItemClickListener != null) {
                cell.setOnClickListener(onItemClickListener);
            }
            row.addView(cell, cellParams(column));
        }
        // fill the last row so that every column keeps the same width
        if (row != null) {
            // With 7 items and 3 columns the last row holds 1 cell, so two invisible spacers are
            // added; because each has weight 1, the real cell keeps a third of the width.
            for (int column = row.getChildCount(); column < columnCount; column++) {
                View blank = new View(getContext());
                blank.setVisibility(INVISIBLE);
                row.addView(blank, cellParams(column));
            }
        }
    }

    private LayoutParams cellParams(int column) {
        // Width 0 with weight 1 splits a row evenly; the first column gets no left margin, so gaps
        // fall only between cells.
        LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        params.leftMargin = column == 0 ? 0 : dp(columnSpace);
        return params;
    }
}
