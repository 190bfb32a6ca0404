package com.quavitia.dalritec.huoche;

import android.app.Activity;

/**
 * Base of the train screens that are plain activities (About, the train-list base, weather): they
 * use only what Activity gives.
 */
public class MainRootActivity extends Activity {
}
