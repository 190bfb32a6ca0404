/*
 * Adapts a mixed list for a station picker. String entries render as letter headers, and
 * TrainStationSuggest entries render as display text with a colored highlight. Every other entry
 * is cast to TrainStation and shows its name. The row type is chosen from each element's runtime
 * class, and the three types keep recycled rows separate per layout.
 */
package com.eltetor;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavitia.dalritec.huoche.R;

import java.util.List;

public class TrainStationListAdapter extends TrafficBaseListAdapter<Object> {

    /**
     * Must equal the number of type constants below, since recycled views are grouped by these
     * values.
     */
    private static final int VIEW_TYPE_COUNT = 3;

    private static final int TITLE = 0;
    private static final int STATION = 1;
    private static final int STATION_SUGGEST = 2;

    private LayoutInflater mInflater;

    public TrainStationListAdapter(Context context, List<Object> list) {
        super(context, list);
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position) instanceof String ? TITLE
                : (getItem(position) instanceof TrainStationSuggest ? STATION_SUGGEST : STATION);
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids do not tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Header rows are inflated fresh each time. For an empty header string, convertView is
        // returned exactly as it was passed in.
        if (getItemViewType(position) == TITLE) {//城市列表首字母
            String str = (String) getItem(position);
            if (!TextUtils.isEmpty(str)) {
                convertView = mInflater.inflate(R.layout.trip_train_citylist_letter_title_item, parent, false);
                TextView textView = (TextView) convertView.findViewById(R.id.citylist_letter_textview);
                textView.setText((String) getItem(position));
            }
        } else if (getItemViewType(position) == STATION_SUGGEST) {
            TrainStationSuggest pair = (TrainStationSuggest) getItem(position);
            // A recycled view arrives only for the same view type, so it already has this row
            // layout.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.trip_train_citylist_item, parent, false);
            }
            TextView textView = (TextView) convertView.findViewById(R.id.city_list_textview);
            Spannable suggestText = getSuggestText(pair);
            textView.setText(suggestText == null ? "" : suggestText);
        } else {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.trip_train_citylist_item, parent, false);
            }
            TextView textView = (TextView) convertView.findViewById(R.id.city_list_textview);
            textView.setText(((TrainStation) getItem(position)).getStationName());
        }

        return convertView;
    }

    /**
     * Returns null when the suggestion or its display text is empty, and the caller then shows "".
     */
    private Spannable getSuggestText(TrainStationSuggest trainStationSuggest) {
        Spannable spannable = null;
        if (trainStationSuggest != null && !TextUtils.isEmpty(trainStationSuggest.getDisplay())) {
            spannable = new SpannableString(trainStationSuggest.getDisplay());
            if (trainStationSuggest.getHightLight() != null) {
                TrainStationSuggest.HightLight hightLight = trainStationSuggest.getHightLight();
                // The span is applied only if it fits inside the text. Example: on a 4-character
                // display, start 0 with length 2 colors characters 0–1, while start 2 with length
                // 3 ends at 5 and is skipped.
                if (hightLight.getStart() >= 0
                        && hightLight.getStart() + hightLight.getLength() <= trainStationSuggest.getDisplay().length()) {
                    ForegroundColorSpan span =
                            new ForegroundColorSpan(getColor(R.color.trip_train_theme_color));
                    spannable.setSpan(span, hightLight.getStart(),
                            hightLight.getStart() + hightLight.getLength(),
                            Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                }
            }
        }
        return spannable;
    }
}
