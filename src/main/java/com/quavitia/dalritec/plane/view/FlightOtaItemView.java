/*
 * Shows up to six Ota entries in a table of three rows with two OtaView cells each, all built once
 * in init. setOtas sets visibility from the list size. Rows that have no entries are GONE. An
 * unused cell in a shown row is INVISIBLE, so the filled cell keeps its half of the width. Each
 * shown cell receives its Ota in list order. setOtaClickListener gives one listener to all six
 * cells, and the listener receives the clicked cell as its View argument.
 */
package com.quavitia.dalritec.plane.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.quavitia.dalritec.plane.bean.Ota;
import com.quavitia.dalritec.plane.util.Tools;

import java.util.ArrayList;

public class FlightOtaItemView extends TableLayout {
	
	public FlightOtaItemView(Context context) {
		super(context);
		init(context);
	}

	public FlightOtaItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * Fixed at six cells, so list entries after the sixth are never shown.
	 */
	private OtaView otaView1, otaView2, otaView3, otaView4, otaView5, otaView6;
	
	/**
	 * The rows pair the cells in order: cells 1 and 2, then 3 and 4, then 5 and 6.
	 */
	private TableRow row1, row2, row3;
	
	/**
	 * A null or empty list changes nothing, so the table keeps its previous state. For example,
	 * three entries show rows 1 and 2, hide row 3, and fill cells 1 to 3, with cell 4 left
	 * INVISIBLE.
	 */
	public void setOtas(ArrayList<Ota> otas) {
		
		if(otas != null && otas.size() > 0) {
			switch(otas.size()) {
			case 0:
				row1.setVisibility(View.GONE);
				row2.setVisibility(View.GONE);
				row3.setVisibility(View.GONE);
				otaView1.setVisibility(View.INVISIBLE);
				otaView2.setVisibility(View.INVISIBLE);
				otaView3.setVisibility(View.INVISIBLE);
				otaView4.setVisibility(View.INVISIBLE);
				otaView5.setVisibility(View.INVISIBLE);
				otaView6.setVisibility(View.INVISIBLE);
			break;
			case 1:
				row1.setVisibility(View.VISIBLE);
				row2.setVisibility(View.GONE);
				row3.setVisibility(View.GONE);
				otaView1.setVisibility(View.VISIBLE);
				otaView2.setVisibility(View.INVISIBLE);
				otaView3.setVisibility(View.INVISIBLE);
				otaView4.setVisibility(View.INVISIBLE);
				otaView5.setVisibility(View.INVISIBLE);
				otaView6.setVisibility(View.INVISIBLE);
				otaView1.setOta(otas.get(0));
			break;
			case 2:
				row1.setVisibility(View.VISIBLE);
				row2.setVisibility(View.GONE);
				row3.setVisibility(View.GONE);
				otaView1.setVisibility(View.VISIBLE);
				otaView2.setVisibility(View.VISIBLE);
				otaView3.setVisibility(View.INVISIBLE);
				otaView4.setVisibility(View.INVISIBLE);
				otaView5.setVisibility(View.INVISIBLE);
				otaView6.setVisibility(View.INVISIBLE);
				otaView1.setOta(otas.get(0));
				otaView2.setOta(otas.get(1));
			break;
			case 3:
				row1.setVisibility(View.VISIBLE);
				row2.setVisibility(View.VISIBLE);
				row3.setVisibility(View.GONE);
				otaView1.setVisibility(View.VISIBLE);
				otaView2.setVisibility(View.VISIBLE);
				otaView3.setVisibility(View.VISIBLE);
				otaView4.setVisibility(View.INVISIBLE);
				otaView5.setVisibility(View.INVISIBLE);
				otaView6.setVisibility(View.INVISIBLE);
				otaView1.setOta(otas.get(0));
				otaView2.setOta(otas.get(1));
				otaView3.setOta(otas.get(2));
			break;
			case 4:
				row1.setVisibility(View.VISIBLE);
				row2.setVisibility(View.VISIBLE);
				row3.setVisibility(View.GONE);
				otaView1.setVisibility(View.VISIBLE);
				otaView2.setVisibility(View.VISIBLE);
				otaView3.setVisibility(View.VISIBLE);
				otaView4.setVisibility(View.VISIBLE);
				otaView5.setVisibility(View.INVISIBLE);
				otaView6.setVisibility(View.INVISIBLE);
				otaView1.setOta(otas.get(0));
				otaView2.setOta(otas.get(1));
				otaView3.setOta(otas.get(2));
				otaView4.setOta(otas.get(3));
			break;
			case 5:
				row1.setVisibility(View.VISIBLE);
				row2.setVisibility(View.VISIBLE);
				row3.setVisibility(View.VISIBLE);
				otaView1.setVisibility(View.VISIBLE);
				otaView2.setVisibility(View.VISIBLE);
				otaView3.setVisibility(View.VISIBLE);
				otaView4.setVisibility(View.VISIBLE);
				otaView5.setVisibility(View.VISIBLE);
				otaView6.setVisibility(View.INVISIBLE);
				otaView1.setOta(otas.get(0));
				otaView2.setOta(otas.get(1));
				otaView3.setOta(otas.get(2));
				otaView4.setOta(otas.get(3));
				otaView5.setOta(otas.get(4));
			break;
			// Handles six or more entries. Every row and cell is shown, and only the first six
			// entries are used.
			default:
				row1.setVisibility(View.VISIBLE);
				row2.setVisibility(View.VISIBLE);
				row3.setVisibility(View.VISIBLE);
				otaView1.setVisibility(View.VISIBLE);
				otaView2.setVisibility(View.VISIBLE);
				otaView3.setVisibility(View.VISIBLE);
				otaView4.setVisibility(View.VISIBLE);
				otaView5.setVisibility(View.VISIBLE);
				otaView6.setVisibility(View.VISIBLE);
				otaView1.setOta(otas.get(0));
				otaView2.setOta(otas.get(1));
				otaView3.setOta(otas.get(2));
				otaView4.setOta(otas.get(3));
				otaView5.setOta(otas.get(4));
				otaView6.setOta(otas.get(5));
			break;
			}
		}
		
	}
	
	/**
	 * Attaches the same listener to all six cells, hidden ones included.
	 */
	public void setOtaClickListener(OnClickListener listener) {
		otaView1.setOnClickListener(listener);
		otaView2.setOnClickListener(listener);
		otaView3.setOnClickListener(listener);
		otaView4.setOnClickListener(listener);
		otaView5.setOnClickListener(listener);
		otaView6.setOnClickListener(listener);
	}
	
	private void init(Context context) {
		
		// Stretching every column splits each row evenly between its two cells.
		setStretchAllColumns(true);
		
		// A shared 45 dp height for every cell, converted to pixels once.
		int height = Tools.dp2px(context, 45);
		
		otaView1 = new OtaView(context);
		otaView1.setHeight(height);
		
		otaView2 = new OtaView(context);
		otaView2.setHeight(height);
		
		otaView3 = new OtaView(context);
		otaView3.setHeight(height);
		
		otaView4 = new OtaView(context);
		otaView4.setHeight(height);
		
		otaView5 = new OtaView(context);
		otaView5.setHeight(height);
		
		otaView6 = new OtaView(context);
		otaView6.setHeight(height);
		
		row1 = new TableRow(context);
		row1.addView(otaView1);
		row1.addView(otaView2);
		
		row2 = new TableRow(context);
		row2.addView(otaView3);
		row2.addView(otaView4);
		
		row3 = new TableRow(context);
		row3.addView(otaView5);
		row3.addView(otaView6);
		
		// The rows are added in this order, and that order is the top-to-bottom order on screen.
		addView(row1);
		addView(row2);
		addView(row3);
		
	}

}
