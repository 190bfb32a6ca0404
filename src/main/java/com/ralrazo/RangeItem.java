/*
 * Serializable pair of yyyy-MM-dd strings giving the inclusive first and last day of a range.
 */
package com.ralrazo;

import android.support.annotation.Keep;

import java.io.Serializable;

@Keep
public class RangeItem implements Serializable {
    public String start;
    public String finish;
}
