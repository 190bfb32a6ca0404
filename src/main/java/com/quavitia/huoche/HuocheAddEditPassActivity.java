/*
 * Shows the passengers passed in as a multiple-choice list, returns the ticked ones when the user
 * confirms, and adds the passengers that the add screen returns. passList, the adapter and the
 * ListView's checked positions all use the same indexes, so position i in each is the same
 * passenger. Leaving by the back button finishes with no result set.
 */
package com.quavitia.huoche;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.quavitia.core.view.KxTitleView;
import com.quavitia.dalritec.huoche.R;
import com.quavitia.model.KxUMActivity;
import com.quavitia.model.huoche.bean.HuochePassenger;

import java.util.ArrayList;

/**
 * Picks the order's passengers from those saved ("huoche_pass_list" in and out), or adds a new one
 * through HuocheAddPassActivity, which gets the saved ones to refuse a duplicate.
 */
public class HuocheAddEditPassActivity extends KxUMActivity {
	/**
	 * Request code for the add screen, checked in onActivityResult.
	 */
	private static final int REQUESTCODE_ADDPASS = 1000170;

	private ArrayList<HuochePassenger> passList;
	private ListView listView;
	private ArrayAdapter<HuochePassenger> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_huoche_add_edit_pass);
		// Without the extra the list starts empty, and the add button still works.
		passList = getIntent().getParcelableArrayListExtra("huoche_pass_list");
		if (passList == null)
			passList = new ArrayList<HuochePassenger>();

		KxTitleView titleView = (KxTitleView) findViewById(R.id.title_view);
		titleView.setBackgroundColor(0xFF2AA274);
		titleView.setBottomLineColor(0xFF2AA274);
		titleView.setTitleTextColor(0xFFFFFFFF);
		titleView.setTitle("选择乘车人");
		titleView.setLeftButtonBackgroundResource(R.drawable.btn_huoche_back_menu);
		titleView.setLeftButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleView.setRightButton2Text("确定");
		titleView.setRightButton2OnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<HuochePassenger> chosen = new ArrayList<HuochePassenger>();
				// Checked state is read by position against passList, so the returned order
				// follows the list, not the order of ticking. With no ticks, an empty list still
				// returns with RESULT_OK.
				for (int i = 0; i < passList.size(); i++) {
					if (listView.isItemChecked(i))
						chosen.add(passList.get(i));
				}
				Intent data = new Intent();
				data.putParcelableArrayListExtra("huoche_pass_list", chosen);
				setResult(RESULT_OK, data);
				finish();
			}
		});

		listView = (ListView) findViewById(R.id.passenger_list);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		// The adapter wraps passList itself, so rows added to it show after notifyDataSetChanged.
		adapter = new ArrayAdapter<HuochePassenger>(this, android.R.layout.simple_list_item_multiple_choice, passList) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// The stock row is a CheckedTextView that the ListView ticks; only its text and
				// colour are replaced.
				CheckedTextView v = (CheckedTextView) super.getView(position, convertView, parent);
				HuochePassenger p = getItem(position);
				v.setTextColor(0xFF333333);
				v.setText(p.getName() + "  " + p.getCardtypeString() + " " + p.getNumber());
				return v;
			}
		};
		listView.setAdapter(adapter);

		findViewById(R.id.add_passenger).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HuocheAddEditPassActivity.this, HuocheAddPassActivity.class);
				// The current list, including passengers added earlier on this screen, goes to the
				// add screen.
				intent.putParcelableArrayListExtra("huoche_pass_list", passList);
				startActivityForResult(intent, REQUESTCODE_ADDPASS);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUESTCODE_ADDPASS && resultCode == RESULT_OK && data != null) {
			HuochePassenger p = data.getParcelableExtra("huoche_passenger");
			if (p != null) {
				// shown unticked, like the others: the user's tick is what puts a passenger on the order
				passList.add(p);
				adapter.notifyDataSetChanged();
			}
		}
	}
}
