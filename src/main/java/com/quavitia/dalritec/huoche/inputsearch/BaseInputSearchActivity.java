/*
 * Base screen for the input-search activities. On creation it gets the application and its train
 * database model, loads the hot-city names from resources and prepares an empty result list. It
 * then restyles the inherited input views with train-themed drawables and hides the OK and bottom
 * operator buttons. Subclasses read these protected fields once onCreate has run.
 */
package com.quavitia.dalritec.huoche.inputsearch;

import android.os.Bundle;
import android.view.View;

import com.quavitia.dalritec.huoche.HuocheTheApplication;
import com.quavitia.dalritec.huoche.R;
import com.quavitia.dalritec.huoche.model.HuoCheDatabaseModel;
import com.dalritec.libs.activity.SclInputSearchActivity;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseInputSearchActivity extends SclInputSearchActivity {
  // Application
  protected HuocheTheApplication mApplication;
  protected HuoCheDatabaseModel mDatabaseModel;
  
  // 热门城市
  protected String[] mRemenCity;
  
  // 搜索结果
  protected List<String> mResultNames;
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The parent is set up first; the views restyled below are fields inherited from it.
    super.onCreate(savedInstanceState);
    
    // Application, DatabaseModel
    mApplication = (HuocheTheApplication) getApplication();
    // The cast throws ClassCastException unless the app's Application object is a
    // HuocheTheApplication.
    mDatabaseModel = mApplication.getDatabaseModelHuoChe();
    
    // 热门城市
    mRemenCity = getResources().getStringArray(R.array.remen_city);

    // 搜索结果
    mResultNames = new ArrayList<String>();

    // Views
    mLlInputBackground.setBackgroundResource(R.drawable.huoche_topbg);
    mEtInput.setBackgroundResource(R.drawable.huoche_edittext_background);
    mLvResultList.setSelector(R.drawable.huoche_list_selector);
    mBInputOK.setVisibility(View.GONE);
    mBBottomInputOperator.setVisibility(View.GONE);
  }
}
