package com.quavitia.hotel;

import com.quavitia.apps.WebViewActivity;

/** A web page opened from the hotel pages ("title", "load_url"). */
public class HotelWebViewActivity extends WebViewActivity {
}
