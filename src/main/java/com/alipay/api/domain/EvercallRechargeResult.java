/*
 * Holds one record from a phone top-up reconciliation reply: five string fields, each bound by
 * @ApiField to its snake_case wire key. The getters and setters are plain with no checks, so any
 * field may be null if the reply omitted its key.
 */
package com.alipay.api.domain;

import com.alipay.api.AlipayObject;
import com.alipay.api.internal.mapping.ApiField;

/**
 * 话费充值对账接口返回的对账结果
 */
public class EvercallRechargeResult extends AlipayObject {

	/**
	 * Fixed id for Java serialization; changing it makes instances serialized under the old value
	 * fail to deserialize.
	 */
	private static final long serialVersionUID = 5636747927495192345L;

	/**
	 * 商户网站本身支付宝充值记录号
	 */
	@ApiField("merchant_order_no")
	private String merchantOrderNo;

	/**
	 * 手机号
	 */
	@ApiField("mobile_no")
	private String mobileNo;

	/**
	 * 支付宝充值记录号
	 */
	@ApiField("recharge_order_no")
	private String rechargeOrderNo;

	/**
	 * 充值状态码
	 */
	@ApiField("return_code")
	private String returnCode;

	/**
	 * 支付宝用户的唯一标识
	 */
	@ApiField("user_id")
	private String userId;


	public String getMerchantOrderNo() {
		return this.merchantOrderNo;
	}
	public void setMerchantOrderNo(String merchantOrderNo) {
		this.merchantOrderNo = merchantOrderNo;
	}

	public String getMobileNo() {
		return this.mobileNo;
	}
	public void setMobileNo(String mobileNo) {
		this.mobileNo = mobileNo;
	}

	public String getRechargeOrderNo() {
		return this.rechargeOrderNo;
	}
	public void setRechargeOrderNo(String rechargeOrderNo) {
		this.rechargeOrderNo = rechargeOrderNo;
	}

	public String getReturnCode() {
		return this.returnCode;
	}
	public void setReturnCode(String returnCode) {
		this.returnCode = returnCode;
	}

	public String getUserId() {
		return this.userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}

}
