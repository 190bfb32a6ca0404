/*
 * Serializable response holder that pairs station suggestions with a status code and a message.
 */
package com.eltetor;

import android.support.annotation.Keep;

import java.io.Serializable;
import java.util.List;

@Keep
public class TrainStationSuggestResult implements Serializable {
    public List<TrainStationSuggest> data;
    public int status;
    public String message;
}
