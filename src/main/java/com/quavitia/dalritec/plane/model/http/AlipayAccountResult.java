/*
 * Parses an Alipay login reply. The access token is read from the reply root, and the person's
 * name, ID number, mobile and address parts are read from its "data" object.
 */
package com.quavitia.dalritec.plane.model.http;

/**
 * 包装从支付宝登录返回过来的数据.
 * 
 */
public class AlipayAccountResult extends BaseResult {
	private String name;
	private String cardNumber;
	private String mobile;
	private String province;
	private String city;
	private String area;
	private String adderss;

	private String accessToken;

	public AlipayAccountResult(String json) {
		super(json);

		// When the root or data object is missing, the matching fields stay null. When an object
		// is present, absent keys read as empty strings through optString.
		if (mJsonRootObject != null) {
			accessToken = mJsonRootObject.optString("access_token");
		}
		if (mDataObject != null) {
			name = mDataObject.optString("real_name");
			cardNumber = mDataObject.optString("cert_no");
			mobile = mDataObject.optString("mobile");
			province = mDataObject.optString("province");
			city = mDataObject.optString("city");
			area = mDataObject.optString("area");
			// The JSON key is spelled "adderss", matching the field and its getter.
			adderss = mDataObject.optString("adderss");
		}
	}

	public String getName() {
		return name;
	}

	public String getCardNumber() {
		return cardNumber;
	}

	public String getMobile() {
		return mobile;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getArea() {
		return area;
	}

	public String getAdderss() {
		return adderss;
	}

	public String getAccessToken() {
		return accessToken;
	}
}
