/*
 * Lists saved route searches and returns the chosen one to the calling activity. A tap sends back
 * depart, arrive and date under DEPART, ARRIVE and DATE with RESULT_OK and closes the screen. A
 * long press asks for confirmation and then removes the entry through the adapter. The caller's
 * SHOW_DATE flag decides whether the adapter shows dates. The query callbacks are empty because
 * this screen runs no query.
 */
package com.quavitia.dalritec.plane;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.quavitia.dalritec.huoche.R;
import com.quavitia.dalritec.plane.adapter.SearchHistoryAdapter;
import com.quavitia.dalritec.plane.bean.SearchHistory;

public class FlightSearchHistoryActivity extends RootInputAnimActivity {
	public static final String DEPART = "depart";
	public static final String ARRIVE = "arrive";
	public static final String DATE = "date";
	public static final String SHOW_DATE = "show_date";
	
	private ListView histroylist;
	private SearchHistoryAdapter searchHistoryAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plane_search_history_activity);
		((Button) findViewById(R.id.back)).setOnClickListener(
			new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
				}
			}
		);
		histroylist = (ListView) findViewById(R.id.result_list);
		searchHistoryAdapter = new SearchHistoryAdapter(this);
		// Dates are shown unless the caller sends SHOW_DATE as false.
		searchHistoryAdapter.setShowDate(getIntent().getBooleanExtra(SHOW_DATE, true));
		histroylist.setAdapter(searchHistoryAdapter);
		histroylist.setOnItemClickListener(historyListItemClickListener);
		histroylist.setOnItemLongClickListener(historyListItemLongClickListener);
	}
	
	@Override
	protected void onQueryStart(String queryAction) {
		
	}
	
	@Override
	protected void onQueryError(String queryAction) {
		
	}

	@Override
	protected void onQueryEnd(String queryAction, String result) {
		
	}
	
	private AdapterView.OnItemClickListener historyListItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
			// The tapped row's entry is looked up by position from the adapter.
			SearchHistory sh = searchHistoryAdapter.getItem(pos);
			setFinishResult(sh);
		}
	};
	
	private AdapterView.OnItemLongClickListener historyListItemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> av, View v, final int pos, long id) {
			AlertDialog dlg = new AlertDialog.Builder(FlightSearchHistoryActivity.this).create();
			dlg.setMessage("是否删除此常用搜索信息？");
			dlg.setButton("删除", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Removal is done by the adapter; pressing cancel leaves the list untouched.
					searchHistoryAdapter.deleteItem(pos);
				}
			});
			dlg.setButton2("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

				}
			});
			dlg.show();
			// Returning true consumes the long press so the item click listener does not also fire
			// and close the screen.
			return true;
		}
	};
	
	/**
	 * A null entry leaves the screen open and sets no result.
	 */
	private void setFinishResult(SearchHistory sh) {
		if (sh != null) {
			Intent data = new Intent();
			data.putExtra(DEPART, sh.getDepart());
			data.putExtra(ARRIVE, sh.getArrive());
			data.putExtra(DATE, sh.getDate());
			// The caller reads these three extras only when the result code is RESULT_OK.
			setResult(RESULT_OK, data);
			finish();
		}
	}
	
}
