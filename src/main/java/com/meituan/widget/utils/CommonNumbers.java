/*
 * Named integer constants 0 through 10 and the float one half, held in a class that cannot be
 * instantiated.
 */
package com.meituan.widget.utils;

public final class CommonNumbers {
    private CommonNumbers() {
    }

    public static final int NUMBER_ZERO = 0;

    public static final int NUMBER_ONE = 1;

    public static final int NUMBER_TWO = 2;

    public static final int NUMBER_THREE = 3;

    public static final int NUMBER_FOUR = 4;

    public static final int NUMBER_FIVE = 5;

    public static final int NUMBER_SIX = 6;

    public static final int NUMBER_SEVEN = 7;

    public static final int NUMBER_EIGHT = 8;

    public static final int NUMBER_NINE = 9;

    public static final int NUMBER_TEN = 10;

    /**
     * Float division gives 0.5, where integer 1/2 would give 0.
     */
    public static final float NUMBER_HALF = 1f / 2;
}
