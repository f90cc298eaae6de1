/*
 * Grid adapter that draws one coloured image cell per entry of a byte array. Index 0 of the array
 * is not shown as a cell; it holds the 1-based number of the cell drawn blue. Entries 1 and up are
 * drawn red for 0, green for 1, gray otherwise. Cells reuse recycled ImageViews, each cellSize
 * pixels tall.
 */
package com.braladex.polyglotarticles.engine;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.braladex.polyglotarticles.R;

public class CellAdapter extends BaseAdapter {
    private Context context;
    private int cellSize;
    private byte[] cells;

    CellAdapter(Context context, int cellSize){
        this.context = context;
        this.cellSize = cellSize;
    }

    /**
     * Only stores the array; nothing in this method tells the attached view to redraw.
     */
    public void setCells(byte[] cells){
        this.cells = cells;
    }

    @Override
    public int getCount() {
        if(cells == null)
            return 0;

        // Index 0 is the marker, not a cell, so an array of length 5 shows 4 cells.
        return cells.length - 1;
    }

    @Override
    public Object getItem(int position) {
        if(cells != null && cells.length > position + 1)
            return cells[position + 1];
        else
            return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        if (convertView == null) {
            imageView = new ImageView(context);
            imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cellSize));
            imageView.setAdjustViewBounds(false);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            imageView = (ImageView) convertView;
        }
        // Position 0 maps to array index 1. If cells[0] is 3, the third cell is drawn blue
        // whatever its own value.
        int id = position + 1;
        int cellResId = R.drawable.cell_gray;
        if(cells[id] == 0)
            cellResId = R.drawable.cell_red;
        else if(cells[id] == 1)
            cellResId = R.drawable.cell_green;

        if(id == cells[0])
            cellResId = R.drawable.cell_blue;

        imageView.setImageResource(cellResId);
        return imageView;
    }
}
