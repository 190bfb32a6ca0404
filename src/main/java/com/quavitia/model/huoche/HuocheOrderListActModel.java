/*
 * Loads the train order list and starts cancel and delete requests for single orders, each under
 * its own action name. onQueryCompleled refills list for list results. For delete results it shows
 * a short Toast through the app context: one text when the API code is "10000" and another for any
 * other code. getHuocheOrder hands out the live list, so callers see it cleared and refilled in
 * place.
 */
package com.quavitia.model.huoche;

import android.widget.Toast;

import com.quavitia.core.KxActModel;
import com.quavitia.core.KxApplication;
import com.quavitia.core.query.GetMethod;
import com.quavitia.core.query.QueryResult;
import com.quavitia.model.huoche.bean.HuocheOrder;
import com.quavitia.util.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HuocheOrderListActModel extends KxActModel {

	public static final String HttpHuocheOrderListActModel_QueryAction = "HttpHuocheOrderListActModel_QueryAction";
	/**
	 * Has the same string value as HuocheOrderDetailActModel.HttpCancelOrder_QueryAction.
	 */
	public static final String HttpCancelOrder_QueryAction = "HttpCancelOrder_QueryAction";
	public static final String HttpDeleteOrder_QueryAction = "HuocheOrderListActModel_HttpDeleteOrder_QueryAction";

	/**
	 * Never reassigned; every update is a clear followed by adds on this same instance.
	 */
	private ArrayList<HuocheOrder> list = new ArrayList<HuocheOrder>();

	public HuocheOrderListActModel(KxApplication app) {
		super(app);
	}

	/**
	 * 获取订单列表
	 */
	public void getOrderList() {
		if (!isQuerying(HttpHuocheOrderListActModel_QueryAction)) {
			GetMethod getMethod = new GetMethod();
			getMethod.setAction(HttpHuocheOrderListActModel_QueryAction);
			getMethod.setUrl(getFullUrl("getTrainOrderlist"));
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("appname", getAPPNAME());
			params.put("deviceid", getDEVICEID());
			getMethod.setParams(params);
			startQuery(getMethod);
		}
	}

	public void cancelHttpHuocheOperation() {
		if (isQuerying(HttpHuocheOrderListActModel_QueryAction)) {
			cancelQuery(HttpHuocheOrderListActModel_QueryAction);
		}
	}

	/**
	 * 取消订单
	 * 
	 * @param orderId
	 */
	public void cancelOrder(String orderId) {

		if (!isQuerying(HttpCancelOrder_QueryAction)) {
			GetMethod getMethod = new GetMethod();
			getMethod.setAction(HttpCancelOrder_QueryAction);
			getMethod.setUrl(getFullUrl("trainOrderCancel"));
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("appname", getAPPNAME());
			params.put("deviceid", getDEVICEID());
			params.put("orderid", orderId);
			getMethod.setParams(params);
			startQuery(getMethod);
		}
	}

	/**
	 * 删除订单
	 * 
	 * @param orderid
	 */
	public void httpToDeleteOrder(String orderid) {
		if (!isQuerying(HttpDeleteOrder_QueryAction)) {
			GetMethod getMethod = new GetMethod();
			getMethod.setAction(HttpDeleteOrder_QueryAction);
			getMethod.setUrl(getFullUrl("trainorderdelete"));
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("appname", getAPPNAME());
			params.put("deviceid", getDEVICEID());
			params.put("orderid", orderid);
			getMethod.setParams(params);
			startQuery(getMethod);
		}
	}

	/**
	 * Returns the field itself, so any change a caller makes also changes the model's list.
	 */
	public List<HuocheOrder> getHuocheOrder() {
		return this.list;
	}

	@Override
	protected void onQueryCompleled(QueryResult queryResult) {
		super.onQueryCompleled(queryResult);

		if (queryResult != null
				&& queryResult.getQuery().getAction()
						.equals(HttpHuocheOrderListActModel_QueryAction)) {
			String code = queryResult.getApiCode();

			// A failed or empty code returns before the clear, so the previously loaded orders
			// remain.
			if (Tools.isEmpty(code) || !code.equals("10000")) {
				return;
			}
			Object object = queryResult.getObjectWithJsonKey("data");
			if (object == null || !(object instanceof JSONArray)){ return;}
		
			// The clear runs only after the code and type checks pass, so a valid but empty array
			// leaves the list empty.
			if (list != null && list.size() > 0)
				list.clear();
			JSONArray arr = (JSONArray) object;
			if (arr == null) { return;}
				
				if (arr.length() > 0) {

					JSONObject obj;
					HuocheOrder order;

					// Adds one HuocheOrder per array element, in the server's order.
					for (int i = 0; i < arr.length(); i++) {
						obj = arr.optJSONObject(i);
						order = new HuocheOrder(obj);
						list.add(order);
					}
				}
		} else if (queryResult != null
				&& queryResult.getQuery().getAction()
						.equals(HttpDeleteOrder_QueryAction)) {
			String code = queryResult.getApiCode();
			if (Tools.isEmpty(code) || !code.equals("10000")) {
				// Shown for an empty code too; a delete result never changes list.
				Toast.makeText(app, "订单删除失败", Toast.LENGTH_SHORT).show();
				return;
			}
			Toast.makeText(app, "订单删除成功", Toast.LENGTH_SHORT).show();

		}
	}

}
