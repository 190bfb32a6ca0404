package com.quavitia.dalritec.plane.view;

/** The adapter type that the plane ViewPager takes (the support library's PagerAdapter). */
public abstract class PagerAdapter extends android.support.v4.view.PagerAdapter {
}
