/*
 * Lets the user pick a city, either from a full indexed list or from a search panel, and returns
 * the chosen name to the activity that launched it. The launch intent supplies a header title and
 * a result tag. A letter index scrolls the full list to the matching section. Opening and closing
 * the search panel each start several animations at once, and each handler removes a click
 * listener that is only restored when the matching animation ends. Tapping a city that is not a
 * section title in either list passes its name to the database helper on a background thread and
 * finishes with RESULT_OK.
 */
package com.quavitia.dalritec.plane;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.quavitia.dalritec.huoche.R;
import com.quavitia.dalritec.plane.adapter.SelectCityAdapter;
import com.quavitia.dalritec.plane.adapter.SelectCityInputAdapter;
import com.quavitia.dalritec.plane.bean.City;
import com.quavitia.dalritec.plane.model.CitiesDatabaseHelper;
import com.quavitia.dalritec.plane.util.Tools;
import com.quavitia.dalritec.plane.view.CitiesTouchSelectView;
import com.quavitia.dalritec.plane.view.CitiesTouchSelectView.TouchSelectListener;
import com.quavitia.dalritec.plane.view.OpenSearchButton;

/**
 * The three query callbacks at the end are the only overrides of the base class apart from
 * onCreate, and all three are empty.
 */
public class SelectCityActivity extends RootInputAnimActivity {

  /**
   * The same key is read from the launch intent and written into the result intent, so whatever
   * tag the caller supplied comes back unchanged (null if none was given).
   */
  public static final String RESULT_TAG = "result_tag";
  /**
   * The result carries only the city's name string, not the City object.
   */
  public static final String RESULT_CITY = "result_city";
  public static final String TITLE = "title";

  private ListView citiesListView;
  private SelectCityAdapter selectCityAdapter;
  private ListView searchListView;
  private SelectCityInputAdapter selectCityInputAdapter;

  private OpenSearchButton openSearch;
  private Button deleteSearchInput;
  private Button searchOk;
  private FrameLayout searchLine;
  private RelativeLayout searchRoot;

  private EditText searchInput;

  private CitiesTouchSelectView citiesTouchSelectView;

  private String resultTag;

  private InputMethodManager imm;
  
  /**
   * Pixel height of the header dimension. It sets the search root's height and, once the panel is
   * closed, its top margin, so the closed panel sits exactly one header below its open spot.
   */
  private int height = 0;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Kept so the search handlers can show and hide the soft keyboard.
    imm =  (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
    resultTag = getIntent().getStringExtra(RESULT_TAG);
    // Read before the layout is inflated because only the animation end callbacks use it.
    height = getResources().getDimensionPixelSize(R.dimen.plane_header);
    setContentView(R.layout.plane_select_city_activity);
    ((TextView)findViewById(R.id.headertitle)).setText(getIntent().getStringExtra(TITLE));
    
    ((Button)findViewById(R.id.back)).setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        SelectCityActivity.this.finish();
      }
    });

    citiesListView = (ListView) findViewById(R.id.result_list);
    selectCityAdapter = new SelectCityAdapter(this);
    citiesListView.setAdapter(selectCityAdapter);
    citiesListView.setOnItemClickListener(citiesListItemClickListener);

    searchListView = (ListView) findViewById(R.id.search_list);
    selectCityInputAdapter = new SelectCityInputAdapter(this);
    searchListView.setAdapter(selectCityInputAdapter);
    searchListView.setOnItemClickListener(citiesInputListItemClickListener);

    searchRoot = (RelativeLayout) findViewById(R.id.search_root);

    openSearch = (OpenSearchButton) findViewById(R.id.open_search);
    openSearch.setOnClickListener(openSearchClickListener);

    deleteSearchInput = (Button) findViewById(R.id.delete_search_input);
    deleteSearchInput.setOnClickListener(deleteSearchInputClickListener);

    searchOk = (Button) findViewById(R.id.search_ok);
    searchOk.setOnClickListener(searchOkClickListener);

    searchLine = (FrameLayout) findViewById(R.id.line);
    searchInput = (EditText) findViewById(R.id.search_input);
    searchInput.addTextChangedListener(searchInputTextWatcher);

    citiesTouchSelectView = (CitiesTouchSelectView) findViewById(R.id.touch_select);
    citiesTouchSelectView.setTouchSelectListener(touchSelectListener);
    
    // When the activity is recreated from saved state it closes at once instead of rebuilding the
    // search panel, so the caller gets the default cancelled result.
    if(savedInstanceState != null){
      SelectCityActivity.this.finish();
    }
  }

  /**
   * Null items and section title rows are ignored, so only a real city ends the screen.
   */
  private void setFinishResult(City city) {
    if (city != null && !city.isTitle()) {
      Intent intent = new Intent();
      intent.putExtra(RESULT_TAG, resultTag);
      intent.putExtra(RESULT_CITY, city.getName());
      SelectCityActivity.this.setResult(Activity.RESULT_OK, intent);
      SelectCityActivity.this.finish();
    }
  }

  private TextWatcher searchInputTextWatcher = new TextWatcher() {

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
      // The clearing calls setText("") in the open, close and delete handlers also land here,
      // taking the empty branch.
      final String input = s.toString();
      if (Tools.isEmpty(input)) {
        // INVISIBLE rather than GONE keeps the delete button's space, so the input field does not
        // shift as text appears.
        deleteSearchInput.setVisibility(View.INVISIBLE);
        selectCityInputAdapter.showRecentCities();
      } else {
        deleteSearchInput.setVisibility(View.VISIBLE);
        selectCityInputAdapter.updateItemsWithInput(input);
      }
    }
  };

  private OnClickListener openSearchClickListener = new OnClickListener() {

    @Override
    public void onClick(View v) {
      // Cancels any animation still running from a previous open or close, so the new ones start
      // from a settled state.
      searchListView.clearAnimation();
      searchOk.clearAnimation();
      searchRoot.clearAnimation();
      searchInput.setText("");
      // Stops repeated taps from restarting the sequence mid-animation; the close handler's
      // scale-out callback restores the listener.
      openSearch.setOnClickListener(null);

      // The list becomes VISIBLE and loads recent cities only when this fade ends, not when it
      // starts.
      AlphaAnimation searchListAnim = new AlphaAnimation(0f, 1.0f);
      searchListAnim.setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime));
      searchListAnim.setInterpolator(new DecelerateInterpolator());
      searchListAnim.setAnimationListener(new AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
          selectCityInputAdapter.showRecentCities();
          searchListView.setVisibility(View.VISIBLE);
        }
      });
      searchListView.startAnimation(searchListAnim);

      // This fade uses the long duration. Its end restores the confirm button's listener, so
      // closing cannot begin before this fade has finished.
      AlphaAnimation searchOkInputAnim = new AlphaAnimation(0f, 1.0f);
      searchOkInputAnim.setDuration(getResources().getInteger(android.R.integer.config_longAnimTime));
      searchOkInputAnim.setInterpolator(new AccelerateInterpolator());
      searchOkInputAnim.setAnimationListener(new AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
          searchLine.setVisibility(View.VISIBLE);
          searchOk.setVisibility(View.VISIBLE);
          searchOk.setOnClickListener(searchOkClickListener);
        }
      });
      searchOk.startAnimation(searchOkInputAnim);
      
      // Shows the keyboard alongside the animations; it is hidden again in the close handler.
      imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
      
      openSearch.startScaleInAnimation(SelectCityActivity.this,
        new Runnable() {

          @Override
          public void run() {
            // The swap from button to input is posted to the input's queue, so it runs on a later
            // UI pass after the scale-in callback returns.
            searchInput.post(new Runnable() {

              @Override
              public void run() {
                openSearch.setVisibility(View.INVISIBLE);
                searchInput.setVisibility(View.VISIBLE);
                searchInput.requestFocus();                
              }
            });
          }
        });

      // Slides the search root up by one times its own height. Example: a closed panel with height
      // 96 px and a top margin of 96 moves up 96 px to margin 0.
      TranslateAnimation anim =
        new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
          Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1);
      anim.setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime));
      anim.setInterpolator(new DecelerateInterpolator());
      anim.setFillEnabled(true);
      anim.setAnimationListener(new AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
          // New params with no top margin fix the panel at the position the slide ended at, so the
          // move stays after the animation is dropped.
          LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, height);
          searchRoot.setLayoutParams(lp);
        }
      });
      searchRoot.startAnimation(anim);

    }
  };

  /**
   * Reverses the open sequence: the list and confirm button fade out, the panel slides down and
   * the keyboard is hidden.
   */
  private OnClickListener searchOkClickListener = new OnClickListener() {

    @Override
    public void onClick(View v) {
      searchListView.clearAnimation();
      searchOk.clearAnimation();
      searchRoot.clearAnimation();
      searchInput.setText("");
      // Restored only by the open handler's confirm-button fade, so each close needs a completed
      // open before it.
      searchOk.setOnClickListener(null);

      AlphaAnimation searchListAnim = new AlphaAnimation(1.0f, 0f);
      searchListAnim.setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime));
      searchListAnim.setInterpolator(new DecelerateInterpolator());
      searchListAnim.setAnimationListener(new AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
          // Hidden as the fade starts; the search adapter is emptied once the fade ends.
          searchListView.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
          selectCityInputAdapter.clear();
        }
      });
      searchListView.startAnimation(searchListAnim);

      // The short duration lets the confirm button and divider vanish faster than the list.
      AlphaAnimation searchOkInputAnim = new AlphaAnimation(1.0f, 0f);
      searchOkInputAnim.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
      searchOkInputAnim.setInterpolator(new AccelerateInterpolator());
      searchOkInputAnim.setAnimationListener(new AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
          searchLine.setVisibility(View.INVISIBLE);
          searchOk.setVisibility(View.INVISIBLE);

        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
        }
      });
      searchOk.startAnimation(searchOkInputAnim);

      // The input is hidden and the button shown at once, before the scale-out runs.
      searchInput.setVisibility(View.INVISIBLE);
      openSearch.setVisibility(View.VISIBLE);
      imm.hideSoftInputFromWindow(searchInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
      // The open listener comes back only after the scale-out completes, so the panel cannot be
      // reopened partway through closing.
      openSearch.startScaleOutAnimation(SelectCityActivity.this, new Runnable() {

        @Override
        public void run() {
          openSearch.setOnClickListener(openSearchClickListener);
        }
      });
      
      // Slides the panel down by its own height, the reverse of the open slide.
      TranslateAnimation anim =
        new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
          Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1f);
      anim.setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime));
      anim.setInterpolator(new DecelerateInterpolator());
      anim.setFillEnabled(true);
      anim.setAnimationListener(new AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
          // Setting topMargin to height makes the downward slide permanent. Example: with height
          // 96, the open panel at margin 0 ends at margin 96.
          LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, height);
          lp.topMargin = height;
          searchRoot.setLayoutParams(lp);
        }
      });
      
      searchRoot.startAnimation(anim);
    }
  };

  private OnClickListener deleteSearchInputClickListener = new OnClickListener() {

    @Override
    public void onClick(View v) {
      // Clearing the text fires the watcher, which hides this button and shows recent cities
      // again.
      searchInput.setText("");
    }
  };

  private TouchSelectListener touchSelectListener = new TouchSelectListener() {

    @Override
    public void onTouchSelected(String letter) {
      // The index gives the letter's title row position in the full list. Negative or out-of-range
      // positions are ignored, so a letter with no section leaves the list where it is.
      int position = selectCityAdapter.getTitlePosition(letter);
      if (position >= 0 && position < selectCityAdapter.getCount()) {
        citiesListView.setSelection(position);
      }
    }
  };

  private OnItemClickListener citiesListItemClickListener = new OnItemClickListener() {

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      // Title rows are headers, so tapping one does nothing.
      final City city = selectCityAdapter.getItem(position);
      if (city == null || city.isTitle()) {
        return;
      }
      // The database write runs on a new thread so the UI thread is not blocked. The helper is
      // opened, updated and closed within that thread, and the empty second argument is passed as
      // is.
      new Thread(new Runnable() {

        @Override
        public void run() {
          CitiesDatabaseHelper citiesDatabaseHelper =
            CitiesDatabaseHelper.getCitiesDatabaseHelper(SelectCityActivity.this);
          citiesDatabaseHelper.open();
          citiesDatabaseHelper.updateRecentCities(city.getName(), "");
          citiesDatabaseHelper.close();
        }
      }).start();
      // The result is set and the activity finishes right away, without waiting for the database
      // thread.
      setFinishResult(city);
    }
  };

  private OnItemClickListener citiesInputListItemClickListener = new OnItemClickListener() {

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      // Same handling as the full list, but the position is looked up in the search adapter, whose
      // items are recent cities or input matches.
      final City city = selectCityInputAdapter.getItem(position);
      if (city == null || city.isTitle()) {
        return;
      }
      new Thread(new Runnable() {

        @Override
        public void run() {
          CitiesDatabaseHelper citiesDatabaseHelper =
            CitiesDatabaseHelper.getCitiesDatabaseHelper(SelectCityActivity.this);
          citiesDatabaseHelper.open();
          citiesDatabaseHelper.updateRecentCities(city.getName(), "");
          citiesDatabaseHelper.close();
        }
      }).start();
      setFinishResult(city);
    }
  };

  /**
   * The base class's query hooks do nothing here, since this screen starts no queries through
   * them.
   */
  @Override
  protected void onQueryStart(String queryAction) {
  }


  @Override
  protected void onQueryEnd(String queryAction, String result) {
  }


  @Override
  protected void onQueryError(String queryAction) {
  }
}
