/*
 * Sends passenger operations as a POST carrying a task string and the passenger's fields, and
 * fetches the passenger list under the action name defined in HuochePassengerListModel. For
 * operation results, any code other than "10000" goes to the error listener. A "10000" result sets
 * isAdd and parses "data" into passenger. Passenger list results refill list with the same rules
 * as HuochePassengerListModel, including the clear on "10001".
 */
package com.quavitia.model.huoche;

import com.quavitia.core.KxActModel;
import com.quavitia.core.KxApplication;
import com.quavitia.core.query.GetMethod;
import com.quavitia.core.query.PostMethod;
import com.quavitia.core.query.QueryResult;
import com.quavitia.model.huoche.bean.HuochePassenger;
import com.quavitia.util.Tools;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class HuochePassengerOperationModel extends KxActModel {

	public static final String HttpHuocheOperation_QueryAction = "HuochePassengerOperationModel.HttpHuocheOperation_QueryAction";
	private ArrayList<HuochePassenger> list = new ArrayList<HuochePassenger>();
	private OnQueryErrorStringListener mOnQueryErrorStringListener;
	/**
	 * Becomes true on the first operation result with code "10000", whatever the task was, and
	 * nothing here resets it.
	 */
	private boolean isAdd = false;
	private HuochePassenger passenger;
	
	public HuochePassengerOperationModel(KxApplication app) {
		super(app);
	}
	
	
	/**
	 * 按传入的task操作乘车人
	 * @param task
	 */
	public void operationPassenger(String task, HuochePassenger passenger){
		if (!isQuerying(HttpHuocheOperation_QueryAction)) {
			PostMethod method = new PostMethod();
			method.setAction(HttpHuocheOperation_QueryAction);
			method.setUrl(getFullUrl("trainPassengerOper"));
			HashMap<String, String>params = new HashMap<String, String>();
			params.put("appname", getAPPNAME());
			params.put("deviceid", getDEVICEID());
			params.put("task", task);
			params.put("name", passenger.getName());
			params.put("cardtype", ""+passenger.getCardType());//证件类型
			params.put("cardnum", passenger.getNumber());
			params.put("sid", passenger.getSid());
			method.setKeyValueParams(params);
			startQuery(method);
			
		}
	}
	
	public void setOnQueryErrorStringLisgener(OnQueryErrorStringListener onQueryErrorStringListener) {
		this.mOnQueryErrorStringListener = onQueryErrorStringListener;
	}
	
	/**
	 * 获取该注册用户乘车人
	 */
	public void getPassengerList() {
		// Reuses HuochePassengerListModel's action constant, so its results reach the second
		// branch of onQueryCompleled.
		if (!isQuerying(HuochePassengerListModel.HuochePassengerListModel_QueryAction)) {
			GetMethod method = new GetMethod();
			method.setAction(HuochePassengerListModel.HuochePassengerListModel_QueryAction);
			method.setUrl(getFullUrl("getTrainPassengerList"));
			HashMap<String, String>params = new HashMap<String, String>();
			params.put("appname", getAPPNAME());
			params.put("deviceid", getDEVICEID());
			method.setParams(params);
			startQuery(method);
		}
	}
	
	/**
	 * 取消查询
	 */
	public void cancelHttpHuocheOperation() {
		// Cancels only the operation query; this method does not cancel the passenger list query.
		if (isQuerying(HttpHuocheOperation_QueryAction)) {
			cancelQuery(HttpHuocheOperation_QueryAction);
		}			
	}
	
	/**
	 * 缓存中获取数据 
	 */
	public ArrayList<HuochePassenger> getPassList(){
		return list;
	}
	
	
	/**
	 * 获取最新的乘车人信息
	 */
	public HuochePassenger getHuochePassenger() {
		// Returns the passenger parsed from the last accepted operation result, or null before
		// any.
		return passenger;
	}
	
	/**
	 * 是否添加了乘车人
	 */
	public boolean isAdd() {
		return isAdd;
	}
	
	
	@Override
	protected void onQueryCompleled(QueryResult queryResult) {
		super.onQueryCompleled(queryResult);
		if (queryResult == null) return ;
		
	
		if (queryResult != null && queryResult.getQuery().getAction().equals(HttpHuocheOperation_QueryAction)) {
			
			String code = queryResult.getApiCode();
			if(Tools.isEmpty(code) || !code.equals("10000")) {
				if (mOnQueryErrorStringListener != null) {
					// The raw code is forwarded, so the listener may receive null or an empty
					// string.
					mOnQueryErrorStringListener.onQueryErrotString(code);
				}
				return;
			}
			
			// Set before "data" is checked, so it stays true even when no passenger is parsed and
			// passenger keeps its older value.
			isAdd = true;
			
			Object mObject = queryResult.getObjectWithJsonKey("data");
			if (mObject == null || !(mObject instanceof JSONObject)) return;
			JSONObject mJSONObject = (JSONObject)mObject;
			if (mJSONObject == null) return;
			
			passenger = new HuochePassenger(mJSONObject);
				
		} else if (queryResult != null && queryResult.getQuery().getAction().equals(HuochePassengerListModel.HuochePassengerListModel_QueryAction)) {	
		
			String code = queryResult.getApiCode();
			if (Tools.isEmpty(code) || !code.equals("10000")) {
				// Only "10001" clears the cached passengers; other failing codes keep them.
				if (!Tools.isEmpty(code) && code.equals("10001")){
					if(list != null && list.size()> 0) list.clear();
				}
				return;
			}
			Object object = queryResult.getObjectWithJsonKey("data");
			if (object == null || !(object instanceof JSONArray)){ return;}
			// The clear happens only after the code and type checks pass.
			if (list != null && list.size() > 0) list.clear();
			
			JSONArray arr = (JSONArray) object;
			if (arr == null) return;
			JSONObject obj;
			HuochePassenger pass;
			for (int i = 0; i < arr.length(); i++) {
				obj = arr.optJSONObject(i);
				pass = new HuochePassenger(obj);
				list.add(pass);
			}
		} 
	}
	
	/**
	 * 错误信息回调接口
	 * 
	 */
	public interface OnQueryErrorStringListener {
		/**
		 * Called with the API code of a failed operation result.
		 */
		public void onQueryErrotString(String error);
	}
	
	
}
