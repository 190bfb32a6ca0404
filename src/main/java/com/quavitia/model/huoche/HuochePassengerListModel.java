/*
 * Runs two queries: the registered passengers and the stop timetable of one train. Passenger
 * results refill list in place. Timetable results become a new list of HuocheTimetable rows, each
 * tagged 1, 2 or 0 by comparing its station with the train's departure and arrival, and the list
 * goes to the onTimetablesFinish listener. The timetable step reads the huoche field, set by
 * setHuoche or httpHuocheTimetable, so that field must hold the requested train when the result
 * arrives. firstPos records the row index that matched the departure.
 */
package com.quavitia.model.huoche;

import com.quavitia.core.KxActModel;
import com.quavitia.core.KxApplication;
import com.quavitia.core.query.GetMethod;
import com.quavitia.core.query.QueryResult;
import com.quavitia.model.huoche.bean.Huoche;
import com.quavitia.model.huoche.bean.HuochePassenger;
import com.quavitia.model.huoche.bean.HuocheTimetable;
import com.quavitia.util.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HuochePassengerListModel extends KxActModel {

	public static final String HuochePassengerListModel_QueryAction = "HuochePassengerListModel.queryaction";
	public static final String HttpHuocheTimetable_QueryAction = "HuochePassengerListModel.HttpHuocheTimetable_QueryAction";
	/**
	 * If no listener is set, the timetable is built but not delivered.
	 */
	private onTimetablesFinish mOnTimetablesFinish;
	private Huoche huoche;
	/**
	 * Stays 0 when no row matches the departure, and is overwritten on each timetable result.
	 */
	private int firstPos = 0 ;
	private ArrayList<HuochePassenger> list = new ArrayList<HuochePassenger>();

	public HuochePassengerListModel(KxApplication app) {
		super(app);
	}

	public void setOnTimetableFinishClickListener(onTimetablesFinish onTimetableFinishClickListener) {
		this.mOnTimetablesFinish = onTimetableFinishClickListener;
	}
	 
	/**
	 * 获取乘客列表
	 */
	public void getPassengerList() {
		if (!isQuerying(HuochePassengerListModel_QueryAction)) {
			GetMethod getMethod = new GetMethod();
			getMethod.setAction(HuochePassengerListModel_QueryAction);
			getMethod.setUrl(getFullUrl("getTrainPassengerList"));
			HashMap<String,String>params = new HashMap<String, String>();
			params.put("appname",getAPPNAME());
			params.put("deviceid",getDEVICEID());
			getMethod.setParams(params);
			startQuery(getMethod);
		}
	}
	
	/**
	 * 取消请求乘客列表
	 */
	public void cancelGetPassengerList() {
		if(isQuerying(HuochePassengerListModel_QueryAction)) {
			cancelQuery(HuochePassengerListModel_QueryAction);
		}
	}
	
	/**
	 * 优先从缓存中获取数据
	 */
	public ArrayList<HuochePassenger> getPassList() {
		return list;
	}
	
	public void setHuoche(Huoche huoche) {
		this.huoche = huoche;
	}
	public Huoche getHuoChe() {
		return huoche;
	}
	/**
	 * 获取火车时刻表
	 */
	public void httpHuocheTimetable(Huoche huoche){
		if (!isQuerying(HttpHuocheTimetable_QueryAction)) { 
			// A null train sends no request and leaves the huoche field unchanged.
			if (huoche != null) {
				this.huoche = huoche;
				GetMethod get = new GetMethod();
				get.setAction(HttpHuocheTimetable_QueryAction);
				get.setUrl(getFullUrl("getTrainDetail"));
				HashMap<String,String>params = new HashMap<String, String>();
				params.put("appname",getAPPNAME());
				params.put("deviceid",getDEVICEID());
				// The train's name is sent as the "number" parameter.
				params.put("number", huoche.getName());
				get.setParams(params);
				startQuery(get);
			}
		}
	}
	
	public void cancelHttpHuocheTimetable(){
		if (isQuerying(HttpHuocheTimetable_QueryAction)) {
			cancelQuery(HttpHuocheTimetable_QueryAction);
		}			
	}
	
	
	@Override
	protected void onQueryCompleled(QueryResult queryResult) {
		super.onQueryCompleled(queryResult);
		if (queryResult == null) return ;
		
		if (queryResult != null && queryResult.getQuery().getAction().equals(HuochePassengerListModel_QueryAction)) {	
			String 	code = queryResult.getApiCode();

			if (Tools.isEmpty(code) || !code.equals("10000")) {
				// Only "10001" clears the cached passengers; any other non-"10000" code keeps
				// them.
				if (!Tools.isEmpty(code) && code.equals("10001")){
					if(list != null && list.size()> 0) list.clear();
				}
				return;
			}
			Object object = queryResult.getObjectWithJsonKey("data");
			if (object == null || !(object instanceof JSONArray)){ return;}
		
			// The clear runs after the checks pass, so an empty data array results in an empty
			// list.
			if (list != null && list.size() > 0)
				list.clear();
			JSONArray arr = (JSONArray) object;
			if (arr == null) { return;}
				
				if (arr.length() > 0) {
					
					JSONObject obj;
					HuochePassenger pass;

					for (int i = 0; i < arr.length(); i++) {
						obj = arr.optJSONObject(i);
						pass = new HuochePassenger(obj);
						list.add(pass);
					}
				}
		} else if (queryResult != null && queryResult.getQuery().getAction().equals(HttpHuocheTimetable_QueryAction)) {
			
			String code = queryResult.getApiCode();
			if ("10000".equals(code)) {
				 // Uses the huoche field, which httpHuocheTimetable sets to the train it
				 // requests. If it is null, the result is dropped and the listener is
				 // not called.
				 if (huoche != null) {
					 Object object = queryResult.getObjectWithJsonKey("data");
					 if (object != null && object instanceof JSONArray) {
						 ArrayList<HuocheTimetable> timetables = new ArrayList<HuocheTimetable>();
						 JSONArray arr = (JSONArray)object;
						 for (int i = 0; i < arr.length(); i++) {
							 JSONObject obj = arr.optJSONObject(i);
							 HuocheTimetable ht = new HuocheTimetable(obj);
							 // 1: 出发站, 2: 到达站, 0: 途经站
							 if (ht.getDepart().contains(huoche.getDepart())) {
								 firstPos = i;
								 ht.setType(1);						 
							} else if (ht.getDepart().equals(huoche.getArrive())) {
								ht.setType(2);	
							}
							 else
								 ht.setType(0);
							 
							 timetables.add(ht);
						 }
						 // Called once per accepted response, even when the array is empty.
						 if (mOnTimetablesFinish != null)
							 mOnTimetablesFinish.onTimetaableFinish(timetables);
					}
				}
				 
			}
				
		}
	}
	
	/**
	 * Receives the typed timetable built in onQueryCompleled.
	 */
	public interface onTimetablesFinish {
		public void onTimetaableFinish(List<HuocheTimetable> list);
	}
	
}
