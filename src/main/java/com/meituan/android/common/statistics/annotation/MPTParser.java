/*
 * Reads a screen object's class-level MPT annotation by reflection and sends one page-track event
 * for it. Objects that are null or lack the annotation are ignored without any error.
 */
package com.meituan.android.common.statistics.annotation;

import android.text.TextUtils;

import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.channel.Channel;

/**
 * Writes the page track of an object (a screen) whose class carries @MPT: its category names the
 * channel (the default channel when empty), and its pageName (else value, else the class's simple
 * name) is the page's cid.
 */
public final class MPTParser {
    private MPTParser() {
    }

    public static void parse(Object object) {
        if (object == null) {
            return;
        }
        MPT mpt = object.getClass().getAnnotation(MPT.class);
        if (mpt == null) {
            return;
        }
        // Example: an @MPT with empty pageName and empty value on a class OrderActivity yields the
        // cid "OrderActivity".
        String pageName = !TextUtils.isEmpty(mpt.pageName()) ? mpt.pageName()
                : !TextUtils.isEmpty(mpt.value()) ? mpt.value() : object.getClass().getSimpleName();
        Channel channel = TextUtils.isEmpty(mpt.category()) ? Statistics.getChannel() : Statistics.getChannel(mpt.category());
        channel.writePageTrack(pageName, null);
    }
}
