package com.quavitia.huoche;

import com.quavitia.dalritec.huoche.AboutQuavitiaActivity;

/** The user center's "about us" page: the train app's about page under the name the user center opens. */
public class TrainAboutUsActivity extends AboutQuavitiaActivity {
}
