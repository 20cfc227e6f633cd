/*
 * SimpleCursorAdapter that paints its rows in two alternating background colours and greys out the
 * one row marked with setRef. Each row view is also scaled once by Scaler, and a tag records that
 * this is done so recycled views are not scaled again.
 */
package com.calrotec.sysven.etc;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;

/**
 * Adaptador de cursor alternant colors a les línies
 */
public class CursorAdapter extends SimpleCursorAdapter {
    /** Colors alterns de les files */
    private static final int COLOR_FILA_PARELLA = 0xFFF0F0F0;
    private static final int COLOR_FILA_SENAR = 0xFFD2E4FC;

    /**
     * Cursor position of the highlighted row. Null means no row is highlighted.
     */
    private Integer pos = null;
    /** Seqüència de colors de les files */
    private int[] colors = new int[] { COLOR_FILA_PARELLA, COLOR_FILA_SENAR };

    private int layout;
    private Context context;

    public CursorAdapter(Context context, int layout, Cursor c,
                             String[] from, int[] to) {
        super(context, layout, c, from, to);
        this.context = context;
        this.layout = layout;
    }

    @Override
   	public View getView(int position, View view, ViewGroup parent) {
   		// super.getView moves the cursor to position, and the highlight check below relies on
   		// that.
   		View v = super.getView(position, view, parent);
   		if (v == null) {
   			LayoutInflater l = LayoutInflater.from(context);
   			v = l.inflate(layout, parent, false);
   		}
   		if (!"Escalat".equals(v.getTag())) {
   			Scaler.scaleLayout(context, v, false);
   			v.setTag("Escalat");
   		}
       // Example: position 3 gives 3 % 2 = 1, the second colour. Position 4 gives the first.
       int colorPos = position % colors.length;
       if (this.pos != null && this.getCursor().getPosition() == this.pos) {
           v.setBackgroundColor(Color.GRAY);
       } else {
           v.setBackgroundColor(colors[colorPos]);
       }
   	    return v;
   	}

    /**
     * This only records the row. The grey shows when row views are next requested.
     */
    public void setRef(int pos) {
        this.pos = pos;
    }
}
