/*
 * Base screen for a search input that builds its own layout in code; each text change rebuilds the
 * result list through the subclass's setLikeList. Every ResultItem becomes one group (its title)
 * with one child (its text) in SclExpandableListAdapter, and all groups are expanded. Clicking a
 * child asks the subclass via onChildClicked. On true the activity returns the first
 * space-separated word of the child's name under RESULT, with the RESULT_TAG it was started with,
 * and finishes. The setContentView overloads do nothing, so only the built layout is shown.
 */
package com.dalritec.libs.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dalritec.libs.activity.adapter.SclExpandableListAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class SclInputSearchActivity extends Activity {
	public final static String RESULT = "result";
	/**
	 * Extra read from the launching Intent and echoed back unchanged in the result Intent.
	 */
	public final static String RESULT_TAG = "result_tag";
	
	protected RelativeLayout     mRlContentView;
	protected LinearLayout       mLlContentView;
	protected LinearLayout       mLlInputBackground;
	protected Button             mBBottomInputOperator;
	protected Button             mBInputOK;
	protected EditText           mEtInput;
	protected ExpandableListView mLvResultList;
	protected ImageButton        mIbInputTipImageButton;
	
	protected SclExpandableListAdapter mSclInputSearchListAdapter;
	protected List<ResultItem> mResultItems;
	
	/**
	 * Latest input text; starts as an empty string and is reused by onStart to refresh the list.
	 */
	protected String mCurrKey;
	protected String mResultTag;
	
	private void makeContentViews() {
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		mRlContentView = new RelativeLayout(this);
		mRlContentView.setLayoutParams(lp);
		
		RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		mLlContentView = new LinearLayout(this);
		mLlContentView.setLayoutParams(rp);
		mLlContentView.setOrientation(LinearLayout.VERTICAL);
		mLlContentView.setBackgroundColor(0xFFFEFEFE);
		mRlContentView.addView(mLlContentView, rp);
		
		rp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		mIbInputTipImageButton = new ImageButton(this);
		// Full-size image button over the content, added after it so it is drawn on top; it starts
		// invisible.
		mIbInputTipImageButton.setVisibility(View.INVISIBLE);
		mIbInputTipImageButton.setLayoutParams(rp);
		mRlContentView.addView(mIbInputTipImageButton, rp);
		
		// 60dp input row: the EditText takes the width left after the 80dp confirm button via
		// weight 1.
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp2px(this, 60.0F));
		llp.weight = 0.0F;
		mLlInputBackground = new LinearLayout(this);
		mLlInputBackground.setOrientation(LinearLayout.HORIZONTAL);
		mLlInputBackground.setLayoutParams(llp);
		mLlContentView.addView(mLlInputBackground, llp);
		
		mEtInput = new EditText(this);
		mEtInput.setSingleLine();
		llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		llp.topMargin = dp2px(this, 6.0F);
		llp.bottomMargin = dp2px(this, 6.0F);
		llp.leftMargin = dp2px(this, 6.0F);
		llp.rightMargin = dp2px(this, 6.0F);
		llp.weight = 1.0F;
		mEtInput.setLayoutParams(llp);
		mLlInputBackground.addView(mEtInput, llp);
		
		mBInputOK = new Button(this);
		mBInputOK.setText("确定");
		llp = new LinearLayout.LayoutParams(dp2px(this, 80.0F), LinearLayout.LayoutParams.MATCH_PARENT);
		llp.topMargin = dp2px(this, 6.0F);
		llp.bottomMargin = dp2px(this, 6.0F);
		llp.leftMargin = 0;
		llp.rightMargin = dp2px(this, 6.0F);
		llp.weight = 0.0F;
		mBInputOK.setLayoutParams(llp);
		mLlInputBackground.addView(mBInputOK, llp);
		
		// 80dp full-width button below the input row, created with empty text.
		mBBottomInputOperator = new Button(this);
		mBBottomInputOperator.setText("");
		llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp2px(this, 80.0F));
		llp.topMargin = 0;
		llp.bottomMargin = dp2px(this, 6.0F);
		llp.leftMargin = dp2px(this, 6.0F);
		llp.rightMargin = dp2px(this, 6.0F);
		llp.weight = 0.0F;
		mBBottomInputOperator.setLayoutParams(llp);
		mLlContentView.addView(mBBottomInputOperator, llp);
		
		mLvResultList = new ExpandableListView(this);
		llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		mLvResultList.setLayoutParams(llp);
		mLvResultList.setBackgroundColor(0x00000000);
		mLvResultList.setCacheColorHint(0x00000000);
		// No group indicator, since groups are kept expanded (see groupClickListener).
		mLvResultList.setGroupIndicator(null);
		mLvResultList.setChildDivider(new ColorDrawable(0xFFDFDFDF));
		mLlContentView.addView(mLvResultList, llp);
		
		mCurrKey = "";
	}
	
	/**
	 * Subclasses add matches for key into the given list, which has just been cleared; key may be
	 * empty.
	 */
	protected abstract void setLikeList(List<ResultItem> list, String key);
	
	/**
	 * All three overloads do nothing, so subclasses cannot replace the built layout; onCreate
	 * calls super.setContentView directly.
	 */
	@Override
	public void setContentView(int layoutResID) {
		
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
	}

	@Override
	public void setContentView(View view) {
		
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// 修改软件盘弹出支持
    	getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		makeContentViews();
		super.setContentView(mRlContentView);
		mResultItems = new ArrayList<ResultItem>();
		
    	// Null when the launching Intent has no RESULT_TAG extra; passed back as is.
    	mResultTag = getIntent().getStringExtra(RESULT_TAG);
		
		mSclInputSearchListAdapter = new SclExpandableListAdapter(this);
		mLvResultList.setAdapter(mSclInputSearchListAdapter);
		mEtInput.addTextChangedListener(inputWatcher);
		mLvResultList.setOnGroupClickListener(groupClickListener);
		mLvResultList.setOnChildClickListener(childClickListener);
    }
    
    @Override
    protected void onStart() {
    	super.onStart();
    	// Refreshes the list on every start; the first time the key is empty.
    	updateList(mCurrKey);
    }
	
	private void expandAllGroup() {
		for (int i = 0; i < mSclInputSearchListAdapter.getGroupCount(); i ++) {
			mLvResultList.expandGroup(i);
		}
	}
	
	protected void updateList(String key) {
		// Both the item list and the adapter are cleared before the subclass refills, so nothing
		// from the previous key stays.
		mResultItems.clear();
		mSclInputSearchListAdapter.clear();
		setLikeList(mResultItems, key);
		if (mResultItems == null) {
			mResultItems = new ArrayList<ResultItem>();
		}
		// Each item yields its own group and child; description is not carried into the adapter.
		for (ResultItem item : mResultItems) {
			SclExpandableListAdapter.GroupItem gi = new SclExpandableListAdapter.GroupItem();
			SclExpandableListAdapter.ChildItem ci = new SclExpandableListAdapter.ChildItem();
			gi.title = item.title;
			ci.name = item.text;
			mSclInputSearchListAdapter.add(gi, ci);
		}
		
		// Only keys with visible text are passed on for colouring: "  " collapses to "" and is
		// skipped, and isEmpty also rejects "null" in any case.
		if (!isEmpty(key.replaceAll(" ", ""))) {
			mSclInputSearchListAdapter.changeColorByInputString(key);
		}
		mSclInputSearchListAdapter.notifyDataSetChanged();
		// Called after notifyDataSetChanged so the new groups exist when expanded.
		expandAllGroup();
	}
	
	private boolean isEmpty(String text) {
		return text == null || "".equals(text.replaceAll(" ", "")) || "null".equals(text.toLowerCase());
	}
	
	private TextWatcher inputWatcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {
			mCurrKey = s.toString();
			updateList(mCurrKey);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
		
	};
	
	private ExpandableListView.OnGroupClickListener groupClickListener = new ExpandableListView.OnGroupClickListener() {

		@Override
		public boolean onGroupClick(ExpandableListView parent, View v,
				int groupPosition, long id) {
			// Returning true consumes the click, so groups are never collapsed by tapping.
			return true;
		}
		
	};
	
	private ExpandableListView.OnChildClickListener childClickListener = new ExpandableListView.OnChildClickListener() {
		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			SclExpandableListAdapter.ChildItem i = mSclInputSearchListAdapter.getChild(groupPosition, childPosition);
			// Only a true answer ends the screen; either way the click is consumed.
			if (onChildClicked(groupPosition, childPosition, i)) {
				Intent intent = new Intent();
				intent.putExtra(RESULT_TAG, mResultTag);
				// Keeps the part before the first space: "abc 123" returns "abc", and a name
				// without spaces is returned whole.
				String[] ns = i.name.split(" ");
				String name = ns.length > 0 ? ns[0] : i.name;
				intent.putExtra(RESULT, name);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
			return true;
		}
	};
	
	/**
	 * 重写此函数表示点击了对应的位置的item
	 * @param groupPosition
	 * @param childPosition
	 * @param i
	 * @return 若返回true,则调用setResult(Activity.RESULT_OK, intent);
	 */
	protected abstract boolean onChildClicked(int groupPosition, int childPosition, SclExpandableListAdapter.ChildItem i);
	
	private static int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Same rounding as the tab screen: 6dp at density 1.5 gives 9 + 0.5, stored as 9.
        return (int) (dpValue * scale + 0.5f);
    }
	
	/**
	 * One search match supplied by setLikeList; fields default to empty strings, and only title
	 * and text reach the list.
	 */
	public static class ResultItem {
		/**
		 * 标题
		 */
		public String title = "";
		/**
		 * 显示的内容
		 */
		public String text  = "";
		/**
		 * 描述
		 */
		public String description = "";
	}
}
