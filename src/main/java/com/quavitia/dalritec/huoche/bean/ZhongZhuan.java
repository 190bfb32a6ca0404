/*
 * Parses one transfer-route record from JSON text into totals, a route string and an ordered list
 * of legs, and can turn a leg back into JSON. The outer constructor reads the summary keys and
 * takes "routelist" as text. It parses that text as an array and hands each element's JSON text to
 * ZhongZhuanList, which parses it again by itself. Parse failures are caught and printed, keeping
 * whatever was filled in before the failure. Neither constructor sets mTickets or mPaiXu.
 */
package com.quavitia.dalritec.huoche.bean;

import android.util.Log;

import com.quavitia.dalritec.huoche.util.Tools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ZhongZhuan {

    public String totalPrice;
    public String totalTime;
    public String route;
    public List<ZhongZhuanList> zhongZhuanList;
    /**
     * Starts as an empty list, so it can be added to without a null check, even after the
     * no-argument constructor.
     */
    public List<YupiaoCheci.Ticket> mTickets = new ArrayList<YupiaoCheci.Ticket>();
    public int mPaiXu;

    public ZhongZhuan() {
    }

    /**
     * Only text accepted by Tools.isJsonString is parsed; otherwise every field, including
     * zhongZhuanList, stays null.
     */
    public ZhongZhuan(String mZhongZhuan) {
        if (Tools.isJsonString(mZhongZhuan)) {
            try {
                JSONTokener jsonParser = new JSONTokener(mZhongZhuan);
                JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
                if (jsonObj != null) {
                    // The keys are read exactly as the payload spells them ("totletime",
                    // "totleprice"); optString yields "" rather than null when a key is missing.
                    this.totalTime = jsonObj.optString("totletime");
                    this.totalPrice = jsonObj.optString("totleprice");
                    this.route = jsonObj.optString("route");

                    // The list is created before the route array is read, so a record whose
                    // "routelist" is missing or malformed still ends with an empty, non-null list
                    // once tokenizing "" throws and the exception is caught.
                    zhongZhuanList = new ArrayList<ZhongZhuan.ZhongZhuanList>();
                    // optString returns the array's JSON text, which is tokenized again; for
                    // {"routelist":[{"depart":"A"},{"depart":"B"}]} this yields two legs in array
                    // order.
                    String zhongZhuanListString = jsonObj.optString("routelist");
                    jsonParser = new JSONTokener(zhongZhuanListString);
                    JSONArray zhongzhuanArray = (JSONArray) jsonParser.nextValue();
                    if (zhongzhuanArray != null) {
                        for (int i = 0; i < zhongzhuanArray.length(); i++) {
                            ZhongZhuanList zhong_list = new ZhongZhuanList(zhongzhuanArray.optJSONObject(i).toString());
                            zhongZhuanList.add(zhong_list);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    public static class ZhongZhuanList {
        public String depert;
        public String arrive;
        public String fromstop;
        public String tostop;
        public String arrivetime;
        public String deperttime;
        public String price;
        public String traintype;
        public String time;
        public String number;

        public ZhongZhuanList() {
        }

        /**
         * A leg that fails to parse only prints its exception and leaves its fields null; the
         * exception is caught here, so it never reaches the outer constructor's loop.
         */
        public ZhongZhuanList(String mZhong) {
            if (Tools.isJsonString(mZhong)) {
                try {
                    JSONTokener jsonParser = new JSONTokener(mZhong);
                    JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
                    if (jsonObj != null) {
                        // The "depart" and "departtime" keys are stored in depert and deperttime;
                        // getJsonObject writes them back under the same keys, so a leg
                        // round-trips.
                        depert = jsonObj.optString("depart");
                        arrive = jsonObj.optString("arrive");
                        fromstop = jsonObj.optString("fromstop");
                        tostop = jsonObj.optString("tostop");
                        arrivetime = jsonObj.optString("arrivetime");
                        deperttime = jsonObj.optString("departtime");
                        price = jsonObj.optString("price");
                        traintype = jsonObj.optString("traintype");
                        time = jsonObj.optString("time");
                        number = jsonObj.optString("number");

                        if (Tools.DEBUG) {
                            Log.i("test", "depert = " + depert + " arrive = " + arrive + " fromstop = " + fromstop + " tostop = " + tostop +
                                    " arrivetime = " + arrivetime + " deperttime = " + deperttime + " price = " + price + " traintype = " + traintype +
                                    " time = " + time + " number = " + number);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }


        /**
         * Builds a fresh object with the same ten keys the constructor reads; JSONObject.put with
         * a null value stores nothing, so a leg made with the no-argument constructor gives only
         * the keys that were set.
         */
        public JSONObject getJsonObject() {
            JSONObject json = new JSONObject();
            try {
                json.put("depart", depert);
                json.put("arrive", arrive);
                json.put("fromstop", fromstop);
                json.put("tostop", tostop);
                json.put("arrivetime", arrivetime);
                json.put("departtime", deperttime);
                json.put("price", price);
                json.put("traintype", traintype);
                json.put("time", time);
                json.put("number", number);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }
    }


}
