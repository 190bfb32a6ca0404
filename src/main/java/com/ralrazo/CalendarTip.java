/*
 * Carries the tip text and the styled ranges to colour in it. @Keep stops the shrinker from
 * renaming these fields, whose names must match the data they are filled from.
 */
package com.ralrazo;

import android.support.annotation.Keep;

import java.io.Serializable;
import java.util.List;

/**
 * The tip shown above the calendar: its text and the coloured parts of it (index = first and
 * last character, both included).
 */
@Keep
public class CalendarTip implements Serializable {

    private String tips;
    private List<StyleBean> style;

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public List<StyleBean> getStyle() {
        return style;
    }

    @Keep
    public static class StyleBean implements Serializable {
        private String color;
        /**
         * For example, tips "abcdef" with index [1, 3] colours "bcd".
         */
        private int[] index;

        public String getColor() {
            return color;
        }

        public int[] getIndex() {
            return index;
        }
    }
}
