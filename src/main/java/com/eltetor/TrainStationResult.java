/*
 * Serializable response holder that pairs a station list with a status code and a message.
 */
package com.eltetor;

import android.support.annotation.Keep;

import java.io.Serializable;
import java.util.List;

@Keep
public class TrainStationResult implements Serializable {

    public List<TrainStation> data;
    public int status;
    public String message;
}
