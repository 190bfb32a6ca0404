/*
 * Fetches the detail of one train order by its order id, and can also request that an order be
 * cancelled. Each request runs under its own action name. onQueryCompleled parses results only for
 * the detail action, and only when the API code is "10000" and "data" is a JSON object. The parsed
 * object is stored in detail, which getHuocheOrderDetail returns. If a later response fails these
 * checks, the previous detail stays in place.
 */
package com.quavitia.model.huoche;

import com.quavitia.core.KxActModel;
import com.quavitia.core.KxApplication;
import com.quavitia.core.query.GetMethod;
import com.quavitia.core.query.QueryResult;
import com.quavitia.model.huoche.bean.HuocheOrderDetail;
import com.quavitia.util.Tools;

import java.util.HashMap;

import org.json.JSONObject;

public class HuocheOrderDetailActModel extends KxActModel {

	public static final String HttpHuocheOrderDetailActModel_QueryAction = "HttpHuocheOrderDetailActModel_QueryAction";
	public static final String HttpCancelOrder_QueryAction = "HttpCancelOrder_QueryAction";
	private HuocheOrderDetail detail;
	
	public HuocheOrderDetailActModel(KxApplication app) {
		super(app);
	}
	
	/**
	 * 获取订单详情
	 */
	public void getOrderDetail(String  orderId) {
		// Ignores the call while a detail query is running, so a second order id sent during that
		// time is dropped.
		if (!isQuerying(HttpHuocheOrderDetailActModel_QueryAction)) {
			GetMethod getMethod = new GetMethod();
			getMethod.setAction(HttpHuocheOrderDetailActModel_QueryAction);
			getMethod.setUrl(getFullUrl("gettrainorderdetail"));
			HashMap<String,String>params = new HashMap<String, String>();
			params.put("appname",getAPPNAME());
			params.put("deviceid",getDEVICEID());
			params.put("orderid",orderId);
			getMethod.setParams(params);
			startQuery(getMethod);
		}
	}
	
	/**
	 * 取消请求订单详情
	 */
	public void cancelGetPassengerList() {
		// Cancels the detail query, exactly as cancelHttpHuocheOperation does.
		if(isQuerying(HttpHuocheOrderDetailActModel_QueryAction)) {
			cancelQuery(HttpHuocheOrderDetailActModel_QueryAction);
		}
	}
	
	/**
	 * 优先从缓存中获取数据
	 */
	public HuocheOrderDetail getHuocheOrderDetail() {
		// Makes no network call. It returns the last parsed detail, which is null until a detail
		// response passes the checks in onQueryCompleled.
		return detail;
	}
	
	
	@Override
	protected void onQueryCompleled(QueryResult queryResult) {
		super.onQueryCompleled(queryResult);
		
		// Results of every other action, including the cancel-order action, stop here after the
		// superclass has handled them.
		if (queryResult == null || !queryResult.getQuery().getAction().equals(HttpHuocheOrderDetailActModel_QueryAction)) return;
		String 	code = queryResult.getApiCode();

		// An empty code or any code other than "10000" leaves detail unchanged.
		if (Tools.isEmpty(code) || !code.equals("10000")) {
			return;
		}
			Object object = queryResult.getObjectWithJsonKey("data");
			if (object == null || !(object instanceof JSONObject)) return;
			JSONObject mJSONObject = (JSONObject)object;
			if (mJSONObject == null) return;
			detail = new HuocheOrderDetail(mJSONObject);
	}

	
	public void cancelHttpHuocheOperation() {
		if (isQuerying(HttpHuocheOrderDetailActModel_QueryAction)) {
			cancelQuery(HttpHuocheOrderDetailActModel_QueryAction);
		}			
	}
	public void cancelHttpOrderOperation() {
		if (isQuerying(HttpCancelOrder_QueryAction)) {
			cancelQuery(HttpCancelOrder_QueryAction);
		}			
	}
	
	
	/**
	 * 取消订单
	 * @param orderId
	 */
	public void cancelOrder(String orderId){
		
		// This guard is separate from the detail guard, so a cancel request can run while a detail
		// query is pending.
		if (!isQuerying(HttpCancelOrder_QueryAction)) {
			GetMethod getMethod = new GetMethod();
			getMethod.setAction(HttpCancelOrder_QueryAction);
			getMethod.setUrl(getFullUrl("trainOrderCancel"));
			HashMap<String,String>params = new HashMap<String, String>();
			params.put("appname",getAPPNAME());
			params.put("deviceid",getDEVICEID());
			params.put("orderid",orderId);
			getMethod.setParams(params);
			startQuery(getMethod);
		}
	}
	
	
}
